/*
 * ScrollView content for the elastic layout that never starts a pull-down and allows a pull-up
 * once scrolled to the bottom.
 */
package com.obrinex.axentclub.axentapp.widget.pullableview;

import pullable.Pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动到底部时可以上拉的ScrollView
 */

public class PullableScrollView extends ScrollView implements Pullable {

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isReadyForPullDown() {
        return false;
    }

    /**
     * Requires a first child; if it is shorter than the view, the difference is negative and
     * pull-up is always allowed.
     */
    @Override
    public boolean isReadyForPullUp() {
        // 滚到底
        if (getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight()))
            return true;
        return false;
    }

}
