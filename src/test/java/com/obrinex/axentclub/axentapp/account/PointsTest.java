/*
 * Tests the points screens against the test server after logging in as a demo user. The first test
 * opens the points screen from the main screen and waits for the total to load. It then checks how
 * many rows the list shows as each filter button is clicked. The second test opens the point store
 * and waits for the user-points request to reach the server. It then checks that the store's web
 * view loads the mall page from the same server.
 */
package com.obrinex.axentclub.axentapp.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.PointStoreActivity;
import com.obrinex.axentclub.axentapp.activity.UserPointActivity;

import org.junit.Test;

public class PointsTest extends AppTestCase {

    @Test
    public void totalAndTabs() {
        loginAs("13800000001", "demo1234");
        UserPointActivity points = MainScreen.open(new MainScreen().tap(R.id.tv_points), UserPointActivity.class);
        TextView total = points.findViewById(R.id.tv_point);
        // The total is filled in after a request completes, so the test polls with waitFor rather
        // than reading the text at once.
        waitFor(() -> "240".equals(total.getText().toString()));
        ListView list = points.findViewById(R.id.lv_user_point);
        // The demo user has three entries in all. The earned filter shows 2 and the spent filter
        // shows 1, so 2 + 1 = 3, and clicking "all" brings the same list back to 3.
        assertEquals(3, list.getAdapter().getCount());
        points.findViewById(R.id.btn_earned_point).performClick();
        assertEquals(2, list.getAdapter().getCount());
        points.findViewById(R.id.btn_spent_point).performClick();
        assertEquals(1, list.getAdapter().getCount());
        points.findViewById(R.id.btn_all_point).performClick();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void pointStoreLoadsTheMall() {
        loginAs("13800000001", "demo1234");
        PointStoreActivity store = MainScreen.open(new MainScreen().tap(R.id.tv_point_store), PointStoreActivity.class);
        // The store asks for the user's points before it loads the page, so this wait comes before
        // the URL check.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /user/point?")));
        // The pull-to-refresh wrapper holds the real WebView. Only that inner view has a shadow
        // that records the last loaded URL.
        WebView web = ((PullToRefreshWebView) store.findViewById(R.id.webView)).getRefreshableView();
        waitFor(() -> (server.url() + "pages/point-mall.html").equals(shadowOf(web).getLastLoadedUrl()));
    }
}
