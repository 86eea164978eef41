/*
 * Opens subject, suite and case screens under Robolectric with the extras the app's links carry.
 * It checks the text each screen shows, how products are paired into rows, and the intents their
 * taps ask for. rowTexts turns each adapter row into its visible texts, using visible to skip
 * views the row layout hides, so header rows and product rows both compare as short strings. Each
 * test waits for the list adapter to have rows before reading them.
 */
package com.obrinex.axentclub.axentapp.catalogue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.CaseDetailActivity;
import com.obrinex.axentclub.axentapp.activity.CaseListActivity;
import com.obrinex.axentclub.axentapp.activity.PicExpandActivity;
import com.obrinex.axentclub.axentapp.activity.ProductDetailActivity;
import com.obrinex.axentclub.axentapp.activity.SubjectDetailActivity;
import com.obrinex.axentclub.axentapp.activity.SuiteDetailActivity;
import com.obrinex.axentclub.axentapp.activity.SuiteListActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Subjects, suites and cases, as the app's links open them: a header, covers and products two to a row. */
public class SubjectSuiteCaseTest extends CatalogueTestCase {

    /** Each row of the list as the visible texts of the given views, joined by "|". */
    private static List<String> rowTexts(ListView list, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            // getView is given no view to recycle, so each row is inflated afresh for its
            // position.
            View row = rows(list).getView(i, null, list);
            List<String> parts = new ArrayList<>();
            for (int id : ids) {
                View view = row.findViewById(id);
                // A missing or hidden view is left out, so a row with one product gives one name
                // and a header row gives only its title.
                if (view != null && visible(view, row)) {
                    parts.add(((TextView) view).getText().toString());
                }
            }
            texts.add(String.join("|", parts));
        }
        return texts;
    }

    /** True when neither the view nor any parent up to the row is hidden. */
    private static boolean visible(View view, View row) {
        // The walk stops at the row itself, whose own visibility is not checked; the view must sit
        // inside the row for the loop to end there.
        for (View v = view; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private static View rowView(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    @Test
    public void subjectShowsItsHeaderCoversAndSectionsOfProducts() {
        // The subject is named by the idOrCode extra.
        SubjectDetailActivity activity = start(SubjectDetailActivity.class, new Intent().putExtra("idOrCode", "SJ-SPRING"));
        ListView list = activity.findViewById(R.id.detail_list);
        waitFor(() -> rows(list) != null && rows(list).getCount() > 0);
        assertEquals("New and popular pieces for the season.", text(activity, R.id.tv_subject_detail_page_desc));
        // Rows alternate a section header with its products two to a row: Toilets, then a pair,
        // then Basins, then a pair.
        assertEquals(List.of("Toilets", "Aurora smart toilet|Breeze smart toilet", "Basins", "Halo counter basin|Stream basin faucet"),
                rowTexts(list, R.id.section_header_title, R.id.section_name_top, R.id.section_name_bottom));

        // The first ViewPager inside vp_detail_pic holds the covers; a tap on one asks for
        // PicExpandActivity.
        ViewPager covers = find(activity.findViewById(R.id.vp_detail_pic), ViewPager.class).get(0);
        covers.getChildAt(0).performClick();
        assertEquals(PicExpandActivity.class.getName(), screen(next(activity)));

        // Row 1's bottom product is Breeze smart toilet, which opens group 102.
        rowView(list, 1).findViewById(R.id.product_item_bottom).performClick();
        Intent product = next(activity);
        assertEquals(ProductDetailActivity.class.getName(), screen(product));
        assertEquals("102", product.getStringExtra("product_group_id"));
    }

    @Test
    public void suiteListOpensASuiteWhoseProductsOpenTheirPage() {
        SuiteListActivity suites = start(SuiteListActivity.class, new Intent());
        PullToRefreshListView list = suites.findViewById(R.id.suite_list);
        waitFor(() -> rows(list.getRefreshableView()).getCount() == 2);
        assertEquals("one page holds both", PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        // Position 1 is the second of the two suites, S-AURORA.
        shadowOf((AbsListView) list.getRefreshableView()).performItemClick(1);
        Intent suite = next(suites);
        assertEquals(SuiteDetailActivity.class.getName(), screen(suite));
        assertEquals("S-AURORA", suite.getStringExtra("suite_code"));

        SuiteDetailActivity activity = start(SuiteDetailActivity.class, suite);
        ListView products = activity.findViewById(R.id.detail_list);
        waitFor(() -> rows(products) != null && rows(products).getCount() > 0);
        assertEquals("Lena Moor designs calm, practical bathrooms.", text(activity, R.id.tv_suite_detail_desc_designer));
        // A suite pairs its products top and bottom: row 0 holds two, and row 1 holds only Lagoon
        // bathtub, group 301.
        assertEquals(List.of("Aurora smart toilet|Halo counter basin", "Lagoon bathtub"),
                rowTexts(products, R.id.section_name_top, R.id.section_name_bottom));
        rowView(products, 1).findViewById(R.id.product_item_top).performClick();
        assertEquals("301", next(activity).getStringExtra("product_group_id"));
    }

    @Test
    public void caseListOpensACaseWhoseProductsOpenByCode() {
        CaseListActivity cases = start(CaseListActivity.class, new Intent());
        PullToRefreshListView list = cases.findViewById(R.id.case_list);
        waitFor(() -> rows(list.getRefreshableView()).getCount() == 3);
        // Position 2 is the last of the three cases.
        shadowOf((AbsListView) list.getRefreshableView()).performItemClick(2);
        Intent meadow = next(cases);
        assertEquals(CaseDetailActivity.class.getName(), screen(meadow));
        assertEquals("C-MEADOW", meadow.getStringExtra("case_code"));

        CaseDetailActivity activity = start(CaseDetailActivity.class, meadow);
        ListView products = activity.findViewById(R.id.list_view);
        waitFor(() -> rows(products) != null && rows(products).getCount() > 0);
        assertEquals("A family bathroom with a compact toilet.", text(activity, R.id.case_detail_content_tv));
        // Case products show a name and a second name. The second product's container opens it by
        // product_code rather than by group id.
        assertEquals(List.of("Breeze 120 white|Stream 330 chrome"), rowTexts(products, R.id.product_name, R.id.second_name));
        rowView(products, 0).findViewById(R.id.second_container).performClick();
        Intent product = next(activity);
        assertEquals(ProductDetailActivity.class.getName(), screen(product));
        assertEquals("FA-330-CH", product.getStringExtra("product_code"));
    }
}
