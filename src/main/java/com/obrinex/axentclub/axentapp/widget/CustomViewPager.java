/*
 * A ViewPager whose swipe paging is off until setScanScroll(true); while off, it neither
 * intercepts nor consumes touches, so they reach its children or its parent.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * Defaults to false, so a new pager does not respond to swipes.
     */
    private boolean scanScrollEnabled = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scanScrollEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        // Not intercepting leaves child views free to receive the touch stream.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scanScrollEnabled) {
            return super.onTouchEvent(event);
        }
        // Returning false means the pager does not consume the touch, so the event is offered back
        // up the view hierarchy.
        return false;
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScrollEnabled = scanScroll;
    }

}
