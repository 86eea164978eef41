/*
 * A reusable web view that wraps a pull-to-refresh WebView with a loading bar. It injects a
 * bundled script on page start and finish and asks the page for share data once loading finishes.
 * Link taps for phone numbers and certain site paths are turned into page jumps. JavaScript bridge
 * calls and window close events become messages to a Handler, which forwards them to the
 * WebMessageCallBack or opens the picture viewer. loadUrl may swap in a debug host, attaches the
 * session cookie when the final host is the API host, and sends a language header.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.PicExpandActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import app.config.ApiConfig;
import app.network.RetrofitManager;
import app.util.AppPreferences;
import app.util.FileSystemUtils;
import app.util.IntentUtils;
import app.util.LocaleUtil;
import app.util.LogUtil;

public class CustomWebView extends FrameLayout {
    private static final String TAG = "CustomWebView";
    private Context mContext;

    /**
     * Its visibility and progress are driven by page events, and are gated by showLoadingBar.
     */
    private LoadingBarWidget loadingBarWidget;
    private PullToRefreshWebView mPullRefreshWebView;
    private WebView mWebView;

    private boolean showLoadingBar = true;
    /**
     * Script read once from assets; when it is empty, injection is skipped.
     */
    private String injectJS = null;

    /**
     * Built from the API base URL when the view is constructed; links under it that contain
     * "/group" are mapped to in-app catalog pages.
     */
    private final String PRODUCT_URL = ApiConfig.getBaseUrl() + "product/";

    /**
     * Receiver for events posted to mHandler; a null value means those events are dropped, except
     * the gallery, which does not use it.
     */
    private WebMessageCallBack webMessageCallBack;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public CustomWebView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public CustomWebView setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<WebView> onRefreshListener2) {
        mPullRefreshWebView.setOnRefreshListener(onRefreshListener2);
        return this;
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.activity_common_webview, this);
        loadingBarWidget = (LoadingBarWidget) findViewById(R.id.loadingBar);
        mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webView);
        mWebView = mPullRefreshWebView.getRefreshableView();
        initWebView();
    }

    public CustomWebView setRefreshMode(PullToRefreshBase.Mode mode) {
        mPullRefreshWebView.setMode(mode);
        return this;
    }

    private void initWebView() {
        // Read before the clients are set, so the first page load can already inject it.
        injectJS = FileSystemUtils.readAsset("inject.js");

        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Exposes JsInterface to page scripts under this name.
        mWebView.addJavascriptInterface(new JsInterface(), "axentapp_android");

        mWebView.getSettings().setUserAgentString(LocaleUtil.appendUserAgent(mWebView.getSettings().getUserAgentString()));

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.logInfo(TAG, "onPageFinished:" + url);
                loadingBarWidget.setVisibility(GONE);
                // Injected again after finishing as well as at start, so the script is also
                // present in the final page context.
                injectJS();
                // The page is expected to answer through the shareData bridge method.
                getShareData(); // 使用H5提供将分享数据给客户端方式一：客户端显式调用H5中定义的方法
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.logInfo(TAG, "onPageStarted:" + url);
                // Shown only while enabled; onPageFinished hides it either way.
                if (showLoadingBar) {
                    loadingBarWidget.setVisibility(VISIBLE);
                }
                injectJS();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.logInfo(TAG, "shouldOverrideUrlLoading: " + url);
                // Returning false lets the WebView load the URL itself.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                try {
                    if (url.length() >= 4 && url.startsWith("tel:")) {
                        IntentUtils.dialPhone(getContext(), url);
                        return true;
                    }
                    if (url.length() >= PRODUCT_URL.length() && url.startsWith(PRODUCT_URL)
                            && url.indexOf("/group", PRODUCT_URL.length()) >= 0) {
                        String pageUrl = "axentapp://catalog/product/"
                                + url.substring(PRODUCT_URL.length(), url.indexOf("/group", PRODUCT_URL.length()))
                                + "/group";
                        jumpPage(pageUrl);
                        return true;
                    }
                    // Two fixed site prefixes, each 25 characters long; the text after the prefix
                    // is passed on as the page URL instead of loading in the WebView.
                    if (url.length() >= 25 && url.startsWith("http://www.brand.example/")) {
                        String pageUrl = url.substring(25);
                        jumpPage(pageUrl);
                        return true;
                    }
                    if (url.length() >= 25 && url.startsWith("http://www.store.example/")) {
                        String pageUrl = url.substring(25);
                        jumpPage(pageUrl);
                        return true;
                    }
                } catch (Exception e) {
                    // Any failure while parsing still reports the URL as handled, so the WebView
                    // does not load it.
                    return true;
                }
                // Other URLs use the default behaviour, which loads them in this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.logInfo(TAG, "onProgressChanged:" + newProgress);
                if (showLoadingBar) {
                    // The same flag gates progress updates, so a hidden bar is not updated.
                    loadingBarWidget.setProgress(newProgress);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                LogUtil.logInfo(TAG, "onCloseWindow()");
                // Code 31 makes the handler call onWindowClosed.
                mHandler.sendEmptyMessage(31);
            }
        });

        mWebView.getTitle();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    if (webMessageCallBack != null) {
                        String url = (String) msg.obj;
                        webMessageCallBack.onJumpPage(url);
                    }
                    break;
                case 31:
                    if (webMessageCallBack != null) {
                        webMessageCallBack.onWindowClosed();
                    }
                    break;
                case 21:
                    if (webMessageCallBack != null) {
                        String shareTitle = msg.getData().getString("shareTitle");
                        String shareDescription = msg.getData().getString("shareDescription");
                        String shareImg = msg.getData().getString("shareImg");
                        webMessageCallBack.onShare(shareTitle, shareDescription, shareImg);
                    }
                    break;
                case 41:
                    // Code 41 carries the image array in obj and the starting index in arg1.
                    String[] images = (String[]) msg.obj;
                    int index = msg.arg1;
                    PicExpandActivity.start(mContext, images, index);
                    break;
            }
        }
    };

    private void injectJS() {
        if (TextUtils.isEmpty(injectJS)) {
            return;
        }
        // Runs the script in the current page through a javascript: URL.
        mWebView.loadUrl("javascript:" + injectJS);
    }

    /**
     * Posts instead of calling the callback directly, so every page jump reaches the callback
     * through the handler.
     */
    private void jumpPage(String pageUrl) {
        Message message = Message.obtain();
        message.what = 11;
        message.obj = pageUrl;
        mHandler.sendMessage(message);
    }

    private void setCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, RetrofitManager.getSessionCookie());
        // Flushing writes the cookie to storage before the page request is sent.
        CookieManager.getInstance().flush();
    }

    /**
     * Empty URLs are ignored. The debug rewrite happens first, so the API host check and the
     * cookie apply to the URL that is actually loaded.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = getDebugUrl(url);
        LogUtil.logWarning(TAG, "url: " + url);
        if (isApiHost(url)) {
            setCookie(url);
        }
        mWebView.loadUrl(url, LocaleUtil.acceptLanguageHeader());
    }

    private boolean isApiHost(String url) {
        String host = Uri.parse(url).getHost();
        String apiHost = Uri.parse(ApiConfig.getBaseUrl()).getHost();
        // Hosts are compared case-insensitively; a URL with no parseable host returns false.
        return host != null && apiHost != null && host.equalsIgnoreCase(apiHost);
    }

    // Swaps the scheme and host of an http(s) url for the debug host saved in preferences
    private String getDebugUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url;
        }
        String debugHost = AppPreferences.getInstance().getString("debug_select_host");
        if (TextUtils.isEmpty(debugHost)) {
            return url;
        }
        if (!debugHost.endsWith("/")) {
            debugHost = debugHost + "/";
        }
        String host = Uri.parse(url).getHost();
        String httpHost = url.startsWith("http://") ? "http://" + host + "/" : "https://" + host + "/";
        return url.replace(httpHost, debugHost);
    }

    /**
     * Its methods are called by page scripts on a WebView thread, not the main thread, so each one
     * only posts a message to mHandler.
     */
    private class JsInterface {
        @JavascriptInterface
        public void invokeScheme(String jsonData) {
            LogUtil.logInfo(TAG, "invokeScheme:" + jsonData);
            Message message = Message.obtain();
            message.what = 11;
            message.obj = jsonData;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void shareData(final String shareTitle, String shareDescription, String shareImg) {
            LogUtil.logInfo(TAG, "shareTitle:" + shareTitle + ", shareDescription:" + shareDescription + ", shareImg:" + shareImg);
            Bundle bundle = new Bundle();
            bundle.putString("shareTitle", shareTitle);
            bundle.putString("shareDescription", shareDescription);
            bundle.putString("shareImg", shareImg);
            Message message = Message.obtain();
            message.what = 21;
            message.setData(bundle);
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void showGallery(String[] images, int pos) {
            LogUtil.logInfo(TAG, "showGalleryImages");
            // Empty or missing image lists are dropped before posting; pos is passed on without a
            // range check.
            if (images == null || images.length == 0) {
                return;
            }
            Message message = Message.obtain();
            message.what = 41;
            message.arg1 = pos;
            message.obj = images;
            mHandler.sendMessage(message);
        }
    }

    private void getShareData() {    // 使用H5提供将分享数据给客户端方式一：客户端显式调用H5中定义的方法
        // Calls a function that the page must define; if the page lacks it, the call has no effect
        // on the app.
        mWebView.loadUrl("javascript:getShareData()");
    }

    /**
     * 设置不显示进度条
     */
    public CustomWebView hideLodingBar() {
        showLoadingBar = false;
        if (loadingBarWidget.getVisibility() == VISIBLE) {
            loadingBarWidget.setVisibility(GONE);
        }
        return this;
    }

    /**
     * 设置显示进度条
     */
    public CustomWebView showLoadingBar() {
        // Affects the next page events and shows the bar right away.
        showLoadingBar = true;
        if (loadingBarWidget.getVisibility() != VISIBLE) {
            loadingBarWidget.setVisibility(VISIBLE);
        }
        return this;
    }

    /**
     * Once destroyed, the WebView should not be used again; errors are logged rather than thrown.
     */
    public void destory() {
        if (mWebView == null) {
            return;
        }
        try {
            mWebView.destroy();
        } catch (Exception e) {
            LogUtil.logError(TAG, e);
        }
    }

    public void pause() {
        if (mWebView == null) {
            return;
        }
        try {
            // pauseTimers pauses JavaScript timers for all WebViews in the process, not just this
            // one.
            mWebView.pauseTimers();
            mWebView.onPause();
        } catch (Exception e) {
            LogUtil.logError(TAG, e);
        }
    }

    public void resume() {
        if (mWebView == null) {
            return;
        }
        try {
            // Pairs with pause; resumeTimers also resumes timers for all WebViews.
            mWebView.resumeTimers();
            mWebView.onResume();
        } catch (Exception e) {
            LogUtil.logError(TAG, e);
        }
    }

    public void onRefreshComplete() {
        // Call after handling a pull-to-refresh to reset the refresh header.
        mPullRefreshWebView.onRefreshComplete();
    }

    public CustomWebView setWebMessageCallBack(WebMessageCallBack webMessageCallBack) {
        this.webMessageCallBack = webMessageCallBack;
        return this;
    }

    /**
     * Callbacks run on the handler's thread.
     */
    public interface WebMessageCallBack {
        //分享
        void onShare(String shareTitle, String shareDescription, String shareImg);

        void onJumpPage(String pageUrl);

        void onWindowClosed();
    }

}
