/*
 * Tests how links passed to the web tab's JavaScript bridge through invokeScheme are handled.
 * Before each test, the main activity is built and the WebView inside its web tab is found. open()
 * calls the bridge and returns the Intent that the call started, or null if it started none.
 * assertOpens checks the target screen and one string extra. tabAfter hands the started Intent
 * back to the same MainActivity and reports which pager tab is then shown.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.fragment.ProductCategoryFragment;
import app.fragment.ResourceTabFragment;

/** SchemeDispatcher's links, as a web page on the web tab hands them to the app's bridge. */
public class DeepLinkTest extends AppTestCase {

    /**
     * The controller is kept so a later Intent can be delivered to the same activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView page;

    @Before
    public void openWebTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The bridge is called on this page in every test, so it is found once here.
        page = WebPageTest.webViewIn(WebPageTest.webTab(main).getView());
    }

    private Intent open(String link) throws Exception {
        WebPageTest.callBridge(page, "invokeScheme", link);
        // Returns null when the link started no activity, which the second test relies on.
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertOpens(String link, Class<?> screen, String extra, String value) throws Exception {
        Intent intent = open(link);
        // The link is the assertion message, so a failure names the link that broke.
        assertEquals(link, screen.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            assertEquals(link, value, intent.getStringExtra(extra));
        }
    }

    /** The tab MainActivity shows after it is handed the Intent the link started. */
    private Object tabAfter(String link) throws Exception {
        // newIntent delivers the Intent to the running activity, as when it is relaunched on top
        // of itself. The idle lets it switch tabs.
        controller.newIntent(open(link));
        idle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The adapter's getItem for the current page gives the shown tab, and only its class is
        // compared.
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    @Test
    public void eachLinkFormOpensItsScreen() throws Exception {
        assertOpens("axentapp://catalog/product/WC-210-WH/group", ProductDetailActivity.class, "product_code", "WC-210-WH");
        assertOpens("axentapp://catalog/category/1?subcategory=11", ProductSubCategoryActivity.class, "sub_category_code", "11");
        assertOpens("axentapp://suite/S-AURORA", SuiteDetailActivity.class, "suite_code", "S-AURORA");
        assertOpens("axentapp://subject/SJ-SPRING", SubjectDetailActivity.class, "idOrCode", "SJ-SPRING");
        assertOpens("axentapp://case/C-HARBOUR", CaseDetailActivity.class, "case_code", "C-HARBOUR");
        assertOpens("axentapp://store/SHDKHZY", StoreListActivity.class, null, null);
        assertOpens("axentapp://login", LoginActivity.class, null, null);
        // A share link carries its title and target link as query parameters. The title becomes
        // the "shared_title" extra.
        assertOpens("axentapp://share/link?title=Spring&link=" + server.url() + "share", ShareActivity.class,
                "shared_title", "Spring");
        // A plain http link from the server opens in the app's web screen with that URL.
        assertOpens(server.url() + "about", CommonWebActivity.class, "common_web_url", server.url() + "about");
        // A market link is handed on as ACTION_VIEW with its data unchanged.
        Intent market = open("market://details?id=com.example.app");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.app", market.getDataString());

        assertEquals(ResourceTabFragment.class, tabAfter("axentapp://gallery").getClass());
        assertEquals(ProductCategoryFragment.class, tabAfter("axentapp://catalog").getClass());
        // Switches to the gallery tab first, so the next check proves that a category link moves
        // the pager back to the catalog tab.
        tabAfter("axentapp://gallery");
        assertEquals(ProductCategoryFragment.class, tabAfter("axentapp://catalog/category/1").getClass());
    }

    @Test
    public void linksWithoutTheirIdOpenTheListOrNothing() throws Exception {
        // Without an id, suite and case links open their list screens.
        assertOpens("axentapp://suite", SuiteListActivity.class, null, null);
        assertOpens("axentapp://case", CaseListActivity.class, null, null);
        // Without an id, a subject link starts nothing, and so do a product link lacking the
        // trailing group part, an order link, and a market link with an empty id.
        assertNull(open("axentapp://subject"));
        assertNull(open("axentapp://catalog/product/WC-210-WH"));
        assertNull(open("axentapp://order/1"));
        assertNull(open("market://details?id="));
    }
}
