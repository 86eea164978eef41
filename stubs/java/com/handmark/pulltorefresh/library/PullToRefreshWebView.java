/*
 * Stand-in for the handmark pull-to-refresh library, which no registry serves: a WebView that
 * refreshes on a pull from the top of the page (or from its bottom in Mode.BOTH).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        return new WebView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        WebView view = getRefreshableView();
        float contentHeight = view.getContentHeight() * getResources().getDisplayMetrics().density;
        return view.getScrollY() + view.getHeight() >= (int) contentHeight;
    }
}
