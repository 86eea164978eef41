/*
 * Drives MainActivity's products tab under Robolectric and checks the tab labels, the rows a
 * category page builds, the screens its taps ask for, and when sub-categories come from the cache
 * instead of a request. startMain waits for the tab strip to fill. page then polls the fragment
 * tree until the wanted category page has rows, and each test reads views only after those waits.
 * Taps are checked through next, which hands back the intent a tap started, so no second screen is
 * launched here.
 */
package com.obrinex.axentclub.axentapp.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.MainActivity;
import com.obrinex.axentclub.axentapp.activity.ProductSubCategoryActivity;
import com.obrinex.axentclub.axentapp.activity.SuiteDetailActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.cache.CacheKeys;
import app.cache.CacheStore;

/** The products tab of MainActivity: ProductCategoryFragment and its CategoryFragment pages. */
public class ProductTabTest extends CatalogueTestCase {

    private static ViewGroup tabs(MainActivity main) {
        // The indicator's first child is the strip whose children are the tab labels; the tests
        // read each child as a TextView, one per category.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabindicator)).getChildAt(0);
    }

    private static MainActivity startMain() {
        MainActivity main = start(MainActivity.class, new Intent());
        // The tabs are filled after the start, so callers get the activity only once at least one
        // tab label exists.
        waitFor(() -> tabs(main).getChildCount() > 0);
        return main;
    }

    /** The view of the category page with this id, once the pager has made it. */
    private static View page(MainActivity main, String categoryId) {
        // A one-element holder, because the polling lambda cannot assign a local variable; it
        // stays empty until a match is found.
        List<View> found = new ArrayList<>();
        waitFor(() -> {
            // Pages are child fragments of each tab fragment, so both fragment managers are
            // walked. A page counts only once its view exists and its linear_container has
            // children; otherwise a test could read a page that is still empty.
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (categoryId.equals(page.getArguments().getString("category_id")) && page.getView() != null
                            && ((ViewGroup) page.getView().findViewById(R.id.linear_container)).getChildCount() > 0) {
                        found.add(page.getView());
                        return true;
                    }
                }
            }
            return false;
        });
        return found.get(0);
    }

    @Test
    public void categoriesAreTabsAndSubCategoriesThreeToARowOpenTheirPage() {
        MainActivity main = startMain();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs(main).getChildCount(); i++) {
            names.add(((TextView) tabs(main).getChildAt(i)).getText().toString());
        }
        // Five labels in this order; the Series label at index 4 is the one the next test clicks.
        assertEquals(List.of("Toilets", "Basins and faucets", "Baths and showers", "Accessories", "Series"), names);

        View basins = page(main, "2");
        ViewGroup rows = basins.findViewById(R.id.linear_container);
        assertEquals("header and one row of three", 2, rows.getChildCount());
        View row = rows.getChildAt(1);
        // text1 and text3 are the first and third cells of the row; img1Icon has a drawable for
        // the first cell, while the second cell shows none.
        assertEquals("Counter basins", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        assertEquals("Basin faucets", ((TextView) row.findViewById(R.id.text3)).getText().toString());
        assertNotNull("the New icon", ((ImageView) row.findViewById(R.id.img1Icon)).getDrawable());
        assertNull("no status, no icon", ((ImageView) row.findViewById(R.id.img2Icon)).getDrawable());

        // Child 0 is the header. Its image opens the whole category, so the intent carries
        // category_id but no sub_category_code.
        rows.getChildAt(0).findViewById(R.id.image).performClick();
        Intent whole = next(main);
        assertEquals(ProductSubCategoryActivity.class.getName(), screen(whole));
        assertEquals("2", whole.getStringExtra("category_id"));
        assertNull(whole.getStringExtra("sub_category_code"));

        // A cell also adds its own sub-category code, here the second cell's BA-WL.
        row.findViewById(R.id.img2).performClick();
        Intent sub = next(main);
        assertEquals("2", sub.getStringExtra("category_id"));
        assertEquals("BA-WL", sub.getStringExtra("sub_category_code"));
    }

    @Test
    public void seriesTabListsSuitesThatOpenTheirPage() {
        MainActivity main = startMain();
        // Clicking the fifth label selects the Series page, whose category id is -1001; child 1 of
        // its container holds the Halo suite.
        tabs(main).getChildAt(4).performClick();
        ViewGroup suites = page(main, "-1001").findViewById(R.id.linear_container);
        assertEquals(2, suites.getChildCount());
        assertEquals("Halo suite", ((TextView) suites.getChildAt(1).findViewById(R.id.text)).getText().toString());

        suites.getChildAt(1).performClick();
        Intent suite = next(main);
        assertEquals(SuiteDetailActivity.class.getName(), screen(suite));
        assertEquals("S-HALO", suite.getStringExtra("suite_code"));
    }

    @Test
    public void subCategoriesComeFromTheCacheWhileItIsFresh() {
        // Each startMain makes a new MainActivity. The first load of category 1 requests its
        // groups summary and the second must not, so the count stays at 1.
        page(startMain(), "1");
        page(startMain(), "1");
        assertEquals("the second start reads the cache", 1, requestCount("category/1/groups/summary"));

        // Rewriting the cached entry and saving it with an expiry of 0 makes it stale. The third
        // start then sends a second request (count 2) and shows the server's Smart toilets, not
        // the Old name left in the cache.
        String stale = CacheStore.get(CacheKeys.subCategoryKey("1")).replace("Smart toilets", "Old name");
        CacheStore.saveWithExpiry(CacheKeys.subCategoryKey("1"), stale, 0);
        View toilets = page(startMain(), "1");
        assertEquals(2, requestCount("category/1/groups/summary"));
        assertEquals("Smart toilets", ((TextView) toilets.findViewById(R.id.text1)).getText().toString());
    }
}
