/*
 * Starts ProductSubCategoryActivity with the extras CategoryFragment sends and checks its
 * sub-category tabs, its product groups two to a row, paging by pull-up and pull-down, and
 * re-sorting through GalleryFamilyActivity. open waits for the first rows before returning. list
 * and groups read the same pull-to-refresh list, so each later wait polls the rows the activity
 * itself has built. Counting requests by their query text shows which page and which order each
 * load asked for.
 */
package com.obrinex.axentclub.axentapp.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.GalleryFamilyActivity;
import com.obrinex.axentclub.axentapp.activity.ProductDetailActivity;
import com.obrinex.axentclub.axentapp.activity.ProductSubCategoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** ProductSubCategoryActivity, as CategoryFragment starts it. */
public class SubCategoryTest extends CatalogueTestCase {

    private static ProductSubCategoryActivity open(String categoryId, String subCategoryCode) {
        Intent intent = new Intent().putExtra("category_id", categoryId);
        // A null code leaves the extra out, as a tap on a category header does, so the activity
        // shows all of the category's groups.
        if (subCategoryCode != null) {
            intent.putExtra("sub_category_code", subCategoryCode);
        }
        ProductSubCategoryActivity activity = start(ProductSubCategoryActivity.class, intent);
        waitFor(() -> !productRows(list(activity).getRefreshableView()).isEmpty());
        return activity;
    }

    private static PullToRefreshListView list(ProductSubCategoryActivity activity) {
        return activity.findViewById(R.id.list);
    }

    private static List<String> groups(ProductSubCategoryActivity activity) {
        return productRows(list(activity).getRefreshableView());
    }

    @Test
    public void tabsStartWithAllAndListGroupsTwoToARowThatOpenTheirPage() {
        ProductSubCategoryActivity activity = open("1", "WC-CL");
        // The tab strip is the first child of tab_sub_category; the All tab comes first and the
        // sub-categories follow.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_sub_category)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("All products in this category", "Smart toilets", "Classic toilets"), names);
        // Opened with WC-CL, the list holds only that sub-category's group until the All tab is
        // tapped.
        assertEquals("the sub-category it was opened with", List.of("Terra one-piece toilet"), groups(activity));

        tabs.getChildAt(0).performClick();
        waitFor(() -> groups(activity).size() == 2);
        assertEquals(List.of("Aurora smart toilet|Breeze smart toilet", "Terra one-piece toilet"), groups(activity));

        ListView rows = list(activity).getRefreshableView();
        // productItem2 is the second cell of row 0, Breeze smart toilet, group 102.
        rows(rows).getView(0, null, rows).findViewById(R.id.productItem2).performClick();
        Intent detail = next(activity);
        assertEquals(ProductDetailActivity.class.getName(), screen(detail));
        assertEquals("102", detail.getStringExtra("product_group_id"));
    }

    @Test
    public void pullUpLoadsTheNextPageUntilTheServerSaysTheEnd() {
        // With 60 copies of group 103 there are 61 groups. The first page of 50 fills 25 rows, and
        // Mode.BOTH still allows pulling up.
        server.addGroupCopies(103, 60);
        ProductSubCategoryActivity activity = open("1", "WC-CL");
        PullToRefreshListView list = list(activity);
        assertEquals("50 groups", 25, groups(activity).size());
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        // The second page brings the other 11, so rows 0 to 29 hold 60 groups and row 30 holds
        // only the last copy, Terra one-piece toilet 60. After that page the mode drops to
        // PULL_FROM_START, and a pull-up is refused.
        list.pullUpToRefresh();
        waitFor(() -> groups(activity).size() == 31);
        assertEquals(1, requestCount("subcategory=12&order=&offset=50&limit=50"));
        assertEquals("Terra one-piece toilet 60", groups(activity).get(30));
        assertEquals("the end: pull-up is off", PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        assertFalse(list.pullUpToRefresh());

        // Pulling down asks for start-of-pagination again, the second such request after the one
        // open made, and replaces the list with the first 25 rows.
        list.pullDownToRefresh();
        waitFor(() -> !list.isRefreshing());
        assertEquals(2, requestCount("subcategory=12&order=&offset=start-of-pagination"));
        assertEquals("a refresh starts again from the first page", 25, groups(activity).size());
    }

    @Test
    public void sortByPriceIsChosenInGalleryFamilyActivity() {
        // Without a code, the list shows every group of category 1 in the default order.
        ProductSubCategoryActivity activity = open("1", null);
        assertEquals(List.of("Aurora smart toilet|Breeze smart toilet", "Terra one-piece toilet"), groups(activity));

        activity.findViewById(R.id.button_filter_family).performClick();
        ShadowActivity.IntentForResult sort = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started from the exact intent the filter button asked for, so it receives
        // the current order.
        GalleryFamilyActivity family = start(GalleryFamilyActivity.class, sort.intent);
        // the panel slides in 200 ms after the start; a tap then slides it out and returns the choice
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView choices = family.findViewById(R.id.family_list);
        assertEquals("Price low to high", rows(choices).getItem(2));
        // Position 2 is Price low to high. Once the panel slides out, the chooser finishes with
        // RESULT_OK, and its result intent is handed back as the reply to the original request.
        shadowOf((AbsListView) choices).performItemClick(2);
        waitFor(family::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(family).getResultCode());
        shadowOf(activity).receiveResult(sort.intent, Activity.RESULT_OK, shadowOf(family).getResultIntent());

        waitFor(() -> groups(activity).get(0).startsWith("Terra"));
        // The price-ascend reply reorders the groups: Terra now pairs with Breeze, and Aurora sits
        // alone in the second row.
        assertEquals(List.of("Terra one-piece toilet|Breeze smart toilet", "Aurora smart toilet"), groups(activity));
        assertEquals(1, requestCount("order=price-ascend"));
    }
}
