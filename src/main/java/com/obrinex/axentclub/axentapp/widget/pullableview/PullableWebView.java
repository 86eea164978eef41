/*
 * WebView content for the elastic layout that allows a pull-down only at scroll position 0 and
 * never a pull-up. It can also report scrolling to a ScrollListener as top, bottom or a progress
 * fraction.
 */
package com.obrinex.axentclub.axentapp.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import pullable.Pullable;

/**
 * 滚动到顶部时可以下拉的WebView
 */

public class PullableWebView extends WebView implements Pullable {

    private ScrollListener scrollListener;

    public PullableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isReadyForPullDown() {
        return (getScrollY() == 0);
    }

    @Override
    public boolean isReadyForPullUp() {
        return false;
    }

    public interface ScrollListener {
        public void onScrollTop();

        public void onScrollProgress(float progress);

        public void onScrollBottom();
    }

    /**
     * Bottom means the scaled content height and the viewport's bottom edge differ by less than
     * one pixel, and it is checked before top, so content that fits entirely reports bottom. For
     * example, with content 2000, scrollY 500 and height 1000, progress is 1500 / 2000 = 0.75.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        float contentHeight = getContentHeight() * getScale();
        float webTop = getScrollY() + getHeight();
        if (Math.abs(contentHeight - webTop) < 1) {
            // bottom
            scrollListener.onScrollBottom();
        } else if (getScrollY() == 0) {
            // top
            scrollListener.onScrollTop();
        } else {
            float progress = 0;
            // Guards the division while the content height is still 0.
            if (contentHeight != 0) {
                progress = Math.abs(webTop/contentHeight);
            }
            scrollListener.onScrollProgress(progress);
        }
    }

    public void setOnScrollChangeListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

}
