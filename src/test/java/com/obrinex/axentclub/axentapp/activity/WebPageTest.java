/*
 * Robolectric tests for the app's web pages. Each test builds MainActivity, finds its
 * WebViewFragment among the support fragments, and unwraps the inner WebView from the
 * pull-to-refresh container before inspecting it through ShadowWebView. The helpers share the main
 * field, which startWebTab sets, so next(main) reads the intents started by the activity the
 * current test built. callBridge reaches the object registered under axentapp_android by
 * reflection, so tests can act as page script without running any JavaScript. The last test builds
 * CommonWebActivity from an intent the tab started and drives that activity's own WebView the same
 * way.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import app.config.ApiConfig;
import app.fragment.WebViewFragment;
import app.util.UserSession;

/** The web tab and CommonWebActivity: what they hand the WebView, and what the page's bridge reaches. */
public class WebPageTest extends AppTestCase {

    /**
     * Set by startWebTab and read through next(main). It is null until a test calls startWebTab,
     * so every test here builds the tab first.
     */
    private MainActivity main;

    /**
     * Builds MainActivity through its whole setup lifecycle and returns its web tab. Calling it
     * again replaces main with a new activity, so earlier started intents are no longer read.
     */
    private WebViewFragment startWebTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return webTab(main);
    }

    /**
     * Scans the fragments the support fragment manager holds and returns the first
     * WebViewFragment, after the inherited idle() has run. It fails the test instead of returning
     * null when there is no web tab. It is package-visible so other tests can reuse it.
     */
    static WebViewFragment webTab(MainActivity main) {
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebViewFragment) {
                return (WebViewFragment) fragment;
            }
        }
        throw new AssertionError("no web tab");
    }

    /**
     * The webView id names a PullToRefreshWebView rather than a WebView, so the cast goes through
     * that class and getRefreshableView yields the inner WebView.
     */
    static WebView webViewIn(View root) {
        return (WebView) ((com.handmark.pulltorefresh.library.PullToRefreshWebView)
                root.findViewById(R.id.webView)).getRefreshableView();
    }

    /** Calls the page's bridge method on the object the web view was handed, as the page's script would. */
    static void callBridge(WebView webView, String name, Object... args) throws Exception {
        // This is whatever was registered under that name, so it is null if the view never
        // registered the bridge, and the loop would then throw NullPointerException.
        Object bridge = shadowOf(webView).getJavascriptInterface("axentapp_android");
        // Every declared method with this name is invoked, overloads included, and args must fit
        // each one or invoke throws IllegalArgumentException. A name that matches nothing does
        // nothing at all, so only the caller's next assertion catches a misspelt name.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                // Access is opened because the bridge class or its methods need not be public.
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
        idle();
    }

    /**
     * Pops the oldest started intent not yet read, or returns null. Each call consumes one, so
     * tests must read intents in the order the app started them.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void webTabLoadsHomePageWithUserAgentLanguageAndSessionCookie() {
        // The login comes before the tab is built, so a session id exists when the fragment sets
        // its cookie and loads its first page.
        loginAs("13800000001", "demo1234");
        WebView webView = webViewIn(startWebTab().getView());
        ShadowWebView shadow = shadowOf(webView);

        assertEquals(server.url() + "home", shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastAdditionalHttpHeaders().containsKey("Accept-Language"));
        // Only the end is checked because the app appends its own suffix to the WebView's default
        // user agent string.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" DemoShop/1.0.0(1)"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The cookie is read for the same URL the page loaded, and the assertion message prints
        // the whole cookie string if it fails.
        String cookie = CookieManager.getInstance().getCookie(server.url() + "home");
        assertTrue(cookie, cookie.contains("axentapp_sessionid=" + UserSession.getSessionId()));
    }

    @Test
    public void pageLinksAndBridgeReachSchemeDispatcherGalleryAndDialer() throws Exception {
        WebView webView = webViewIn(startWebTab().getView());

        // a product link on the served home page becomes the app's product link
        String pageProductLink = server.url() + "product/WC-210-WH/group";
        // A true result means the client handled the link itself instead of letting the WebView
        // load it, and that handling started the product screen.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, pageProductLink));
        idle();
        Intent product = next(main);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());

        callBridge(webView, "invokeScheme", "axentapp://store");
        assertEquals(StoreListActivity.class.getName(), next(main).getComponent().getClassName());

        // The two-element array and index 1 become the gallery extras: pic_list holds both
        // addresses and show_position is 1.
        callBridge(webView, "showGallery", new String[] {"a.png", "b.png"}, 1);
        Intent gallery = next(main);
        assertEquals(PicExpandActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getStringArrayListExtra("pic_list").size());
        assertEquals(1, gallery.getIntExtra("show_position", -1));

        // A tel: link is also handled by the client. It yields ACTION_DIAL carrying the same URI,
        // which opens the dialer without placing a call.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4000000000"));
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void offlineWebTabShowsTheReloadStateAndReloadsOnceOnline() {
        // The current network info is kept so the test can restore it after simulating no
        // connection.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network means offline, and it is set before the tab is built, so the tab's
        // first load is skipped.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View tab = startWebTab().getView();
        LoadingWidget loading = tab.findViewById(R.id.loading_widget);
        WebView webView = webViewIn(tab);

        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.error_container).getVisibility());
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // Restoring the network and then clicking the widget's reload button hides the widget and
        // loads ApiConfig.webViewUrl.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        loading.findViewById(R.id.reload_btn).performClick();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(ApiConfig.webViewUrl, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void webLinkOpensShareablePageWhoseShareDataShowsTheShareIcon() throws Exception {
        WebView tabView = webViewIn(startWebTab().getView());
        String page = server.url() + "share?axentapp_title=Share";
        // An http address passed to invokeScheme opens CommonWebActivity instead of a native
        // screen.
        callBridge(tabView, "invokeScheme", page);
        Intent started = next(main);
        assertEquals(CommonWebActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric only records the started intent, so the intent is replayed into a newly
        // built CommonWebActivity.
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, started).setup().get();
        WebView webView = webViewIn(web.findViewById(R.id.web_common_page_v));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        View shareIcon = web.findViewById(R.id.topbar_more_image);
        // The share icon starts hidden and appears only once the page sends share data through the
        // bridge.
        assertEquals(View.GONE, shareIcon.getVisibility());

        // shareData takes title, description and cover. Tapping the icon afterwards starts
        // ShareActivity with that title and with the page's own loaded address as shared_url.
        callBridge(webView, "shareData", "Title", "Description", "cover.png");
        assertEquals(View.VISIBLE, shareIcon.getVisibility());
        shareIcon.performClick();
        Intent share = next(web);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Title", share.getStringExtra("shared_title"));
        assertEquals(page, share.getStringExtra("shared_url"));

        // The same address with axentapp_shareable=false makes the opened page ignore shareData,
        // so its icon is not visible, whether it is GONE or INVISIBLE.
        callBridge(tabView, "invokeScheme", page + "&axentapp_shareable=false");
        CommonWebActivity unshared = Robolectric.buildActivity(CommonWebActivity.class, next(main)).setup().get();
        callBridge(webViewIn(unshared.findViewById(R.id.web_common_page_v)), "shareData", "T", "D", "c.png");
        assertFalse(unshared.findViewById(R.id.topbar_more_image).getVisibility() == View.VISIBLE);
    }
}
