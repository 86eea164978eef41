/*
 * Launches the main activity under Robolectric against the test server from AppTestCase and checks
 * four things: the five tab pages switched by swipe and by tap, the double-back exit, the daily
 * update check, and the refresh of a logged-in user's details. startMain builds each activity
 * through setup() and idles before handing it over. selectedTab reads the tab bar and also checks
 * how it looks, so every tab assertion verifies the label colours too. server.requests() keeps
 * growing across launches within a test, so request counts are compared before and after each
 * launch.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.fragment.MyFragment;
import com.obrinex.axentclub.axentapp.widget.TabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.fragment.ProductCategoryFragment;
import app.fragment.ResourceTabFragment;
import app.fragment.StoreInfoFragment;
import app.fragment.WebViewFragment;
import app.util.AppPreferences;
import app.util.UserSession;

public class MainTest extends AppTestCase {

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Counts recorded request lines that contain path anywhere, so a fragment such as check-update
     * matches however the rest of the line reads.
     */
    private static long requestsTo(List<String> requests, String path) {
        return requests.stream().filter(r -> r.contains(path)).count();
    }

    /** The tab shown as selected: the one that is disabled, in the selected colour. */
    private static int selectedTab(LinearLayout tabs) {
        // The result stays -1 when no tab is disabled. A second disabled tab fails the assertion
        // below, so at most one tab can count as selected.
        int selected = -1;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TabView tab = (TabView) tabs.getChildAt(i);
            // Child 1 of each TabView is taken as its label.
            TextView label = (TextView) tab.getChildAt(1);
            // Enabled tabs must use cl_black and the disabled one cl_tab_selected. A mismatch
            // fails here, before any index is returned.
            int colour = tab.getContext().getColor(tab.isEnabled() ? R.color.cl_black : R.color.cl_tab_selected);
            assertEquals(colour, label.getCurrentTextColor());
            if (!tab.isEnabled()) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    private static void pressBack(MainActivity main) {
        // Only the down event must be consumed. The up event's return value is ignored, but it is
        // still sent so the key press is complete.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A finger dragged from right to left across most of the pager. */
    private static void swipeLeft(ViewPager pager) {
        // Every event shares downTime t, and event times advance 10 ms per move, so the gesture
        // has a real duration.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // For a width of 1000, the finger goes down at x 900. Ten moves of 80 reach 820, 740 and
        // so on down to 100, and it lifts at 900 - 800 = 100 at t + 110.
        float from = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
                    from - step * pager.getWidth() * 0.08f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP,
                from - pager.getWidth() * 0.8f, y, 0));
        // Idling a second of looper time lets the page settle before getCurrentItem is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void fiveTabsSwitchByTapAndBySwipe() {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.view_pager);
        LinearLayout tabs = main.findViewById(R.id.tab);
        // Page classes in tab order. The loop below checks only that a fragment of each class is
        // attached, not the order of the fragments.
        List<Class<?>> pages = Arrays.asList(ProductCategoryFragment.class, WebViewFragment.class,
                StoreInfoFragment.class, ResourceTabFragment.class, MyFragment.class);
        assertEquals(5, tabs.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(pages.get(i), main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> pages.contains(f.getClass())).map(Object::getClass)
                    .filter(pages.get(i)::equals).findFirst().orElse(null));
        }
        assertEquals(0, selectedTab(tabs));
        TextView title = main.findViewById(R.id.title_text);

        // One swipe moves to page 1, and the title bar is hidden on that page.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, selectedTab(tabs));
        assertEquals(View.GONE, title.getVisibility());

        // Tapping the fifth tab jumps straight from page 1 to page 4, where the title shows
        // tab_my.
        tabs.getChildAt(4).performClick();
        idle();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(4, selectedTab(tabs));
        assertEquals(main.getString(R.string.tab_my), title.getText());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsOnceOnlyWarns() {
        MainActivity main = startMain();
        // The first press only shows tip_exit.
        pressBack(main);
        assertEquals(main.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // and only warns. ShadowToast.reset makes sure the toast checked is the new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ShadowToast.reset();
        pressBack(main);
        assertEquals(main.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 1500 ms later is inside the window, so this third press finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateCheckRunsOnceADayAndShowsTheOfferedVersion() {
        MainActivity main = startMain();
        // The dialog appears only after the check-update reply arrives, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.find_new_version), shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(" 1.1.0"));
        assertEquals(1, requestsTo(server.requests(), "check-update"));

        // A second launch on the same day sends no new request.
        startMain();
        assertEquals(1, requestsTo(server.requests(), "check-update"));

        // a day later
        long last = AppPreferences.getInstance().getLong("last_check_update_time");
        // Moving the stored time back by 24 * 3600 = 86400 makes the last check old enough, so the
        // third launch sends the second request.
        AppPreferences.getInstance().putLong("last_check_update_time", last - 24 * 3600);
        startMain();
        waitFor(() -> requestsTo(server.requests(), "check-update") == 2);
    }

    @Test
    public void loggedInUsersInfoIsRefreshedFromTheServer() {
        // Login stores the server's nickname locally. The test keeps a copy and overwrites the
        // local value with stale, so only a fresh fetch can restore it.
        loginAs("13800000001", "demo1234");
        String serverName = UserSession.getNickname();
        UserSession.setNickname("stale");
        // Requests made before the launch are skipped, so the check below sees only those the
        // launch itself made.
        int before = server.requests().size();

        startMain();
        waitFor(() -> serverName.equals(UserSession.getNickname()));
        assertTrue(server.requests().subList(before, server.requests().size()).contains("GET /user"));
    }
}
