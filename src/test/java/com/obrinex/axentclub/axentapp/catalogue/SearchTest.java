/*
 * Checks the search screens under Robolectric: a word typed in ProductSearchActivity, or read from
 * a scanned code, becomes the search_text of a ProductSearchResultActivity intent. That result
 * list shows the matches two to a row, loads them 50 at a time and re-sorts them by a chosen
 * order. The search history under the input is checked for its cap, its order, its persistence
 * across instances and its clearing. Robolectric records started screens instead of launching
 * them, so next returns the intent a step asked for, and the test starts it with start when it
 * needs the next screen.
 */
package com.obrinex.axentclub.axentapp.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.MainActivity;
import com.obrinex.axentclub.axentapp.activity.ProductDetailActivity;
import com.obrinex.axentclub.axentapp.activity.ProductSearchActivity;
import com.obrinex.axentclub.axentapp.activity.ProductSearchResultActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPreferences;

/** ProductSearchActivity and ProductSearchResultActivity. */
public class SearchTest extends CatalogueTestCase {

    /** Types the word and presses the keyboard's search key; returns the result screen it asked for. */
    private static Intent search(ProductSearchActivity activity, String word) {
        // Pressing the IME search action runs the keyboard's search path. An empty word starts
        // nothing, so the returned intent is then null, as anEmptyWordSearchesNothing expects.
        EditText input = activity.findViewById(R.id.etInput);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return next(activity);
    }

    private static List<String> history(ProductSearchActivity activity) {
        ListView list = activity.findViewById(R.id.lvHistory);
        List<String> words = new ArrayList<>();
        // Reads every item of the list's adapter, including entries that are not on screen.
        for (int i = 0; i < rows(list).getCount(); i++) {
            words.add((String) rows(list).getItem(i));
        }
        return words;
    }

    private static ProductSearchResultActivity results(Intent intent) {
        ProductSearchResultActivity activity = start(ProductSearchResultActivity.class, intent);
        // Waits for the first rows, so no assertion sees the list before the first page has
        // arrived.
        waitFor(() -> !productRows(list(activity).getRefreshableView()).isEmpty());
        return activity;
    }

    private static PullToRefreshListView list(ProductSearchResultActivity activity) {
        return activity.findViewById(R.id.pullToRefreshListView);
    }

    @Test
    public void wordFromTheProductsTabShowsTheServersMatchesThatOpenTheirPage() {
        MainActivity main = start(MainActivity.class, new Intent());
        // The search icon only asks for ProductSearchActivity; starting that activity from the
        // same intent keeps any extras the tap put in it.
        main.findViewById(R.id.iv_search).performClick();
        ProductSearchActivity activity = start(ProductSearchActivity.class, next(main));

        ProductSearchResultActivity result = results(search(activity, "white"));
        ListView rows = list(result).getRefreshableView();
        assertEquals(List.of("Aurora smart toilet|Breeze smart toilet", "Halo counter basin"), productRows(rows));
        assertEquals("Results for \"white\"", text(result, R.id.tvHint));

        // getView builds row 1 afresh; its first cell holds Halo counter basin, which opens
        // product group 201.
        rows(rows).getView(1, null, rows).findViewById(R.id.productItem1).performClick();
        Intent detail = next(result);
        assertEquals(ProductDetailActivity.class.getName(), screen(detail));
        assertEquals("201", detail.getStringExtra("product_group_id"));
    }

    @Test
    public void resultsArePagedAndSortable() {
        // Sixty more copies of group 203 make more than one page: the first request returns 50
        // groups, which fill 25 rows at two per row.
        server.addGroupCopies(203, 60);
        ProductSearchResultActivity result = results(new Intent().putExtra("search_text", "stream"));
        ListView rows = list(result).getRefreshableView();
        assertEquals(25, productRows(rows).size());

        // Pulling up asks for offset 50 with limit 50, and the remaining groups take the list to
        // 31 rows.
        list(result).pullUpToRefresh();
        waitFor(() -> productRows(rows).size() == 31);
        assertEquals(1, requestCount("q=stream&order=&offset=50&limit=50"));

        // tvGallery opens the order chooser for a result and sends the current order; the chosen
        // order comes back under the same select_family key.
        result.findViewById(R.id.tvGallery).performClick();
        Intent sort = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals("Default order", sort.getStringExtra("select_family"));
        shadowOf(result).receiveResult(sort, Activity.RESULT_OK, new Intent().putExtra("select_family", "Price descending"));
        // The new order is requested first. The list then drops back to the 25 rows of a fresh
        // first page, requested from start-of-pagination.
        waitFor(() -> requestCount("order=price-descend") == 1);
        waitFor(() -> productRows(rows).size() == 25);
        assertEquals(1, requestCount("q=stream&order=price-descend&offset=start-of-pagination"));
    }

    @Test
    public void anEmptyWordSearchesNothing() {
        ProductSearchActivity activity = start(ProductSearchActivity.class, new Intent());
        assertNull(search(activity, ""));
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());
        assertEquals(0, history(activity).size());
    }

    @Test
    public void historyKeepsTheLast30WordsNewestFirstAndCanBeCleared() {
        ProductSearchActivity activity = start(ProductSearchActivity.class, new Intent());
        // Trace: 31 searches leave word31 down to word2, and word1 is dropped at the cap of 30.
        // Searching word5 again moves it to the front instead of adding a copy, so the size stays
        // 30 and word2 is still last; a duplicate would have pushed word2 out.
        for (int i = 1; i <= 31; i++) {
            search(activity, "word" + i);
        }
        search(activity, "word5");
        List<String> words = history(activity);
        assertEquals(30, words.size());
        assertEquals(List.of("word5", "word31", "word30"), words.subList(0, 3));
        assertEquals("word1, the oldest, went", "word2", words.get(29));

        // tvSubTitle leaves the screen. A new instance shows the same list, so the history is
        // stored in the search_history preference, which clearing sets to an empty string.
        activity.findViewById(R.id.tvSubTitle).performClick();
        ProductSearchActivity again = start(ProductSearchActivity.class, new Intent());
        assertEquals(words, history(again));

        again.findViewById(R.id.btnClear).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.lvHistory).getVisibility());
        assertEquals("", AppPreferences.getInstance().getString("search_history"));
    }

    @Test
    public void theScannedTextIsSearched() {
        ProductSearchActivity activity = start(ProductSearchActivity.class, new Intent());
        // Both permissions are granted first, so the scan icon starts the scanner instead of
        // asking for them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.ivScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanKitActivity.class.getName(), screen(scan.intent));

        HmsScan code = new HmsScan("Aurora smart toilet", HmsScanBase.QRCODE_SCAN_TYPE);
        // The scan comes back as an HmsScan under ScanUtil.RESULT. Its text is cut to 12
        // characters before it is searched and saved to the history: "Aurora" (6), a space (1) and
        // "smart" (5).
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, code));
        Intent result = next(activity);
        assertEquals(ProductSearchResultActivity.class.getName(), screen(result));
        assertEquals("the first 12 characters", "Aurora smart", result.getStringExtra("search_text"));
        assertEquals("Aurora smart", history(activity).get(0));
    }
}
