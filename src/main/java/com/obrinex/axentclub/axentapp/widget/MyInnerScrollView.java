/*
 * A nested ScrollView that skips its own move handling when the content is already at the top and
 * the finger drags down, or at the bottom and the finger drags up. Direction is judged against the
 * point where the finger went down, beyond a 6 dp slop.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import app.util.ScreenUtils;

public class MyInnerScrollView extends ScrollView {

    /**
     * Set only on ACTION_DOWN, so every move is compared with the first touch point rather than
     * the previous move.
     */
    private int lastTouchY = 0;
    private int touchSlop ;

    public MyInnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ScreenUtils.dpToPx(context, 6);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int currY = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = currY;
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            boolean result = false;
            View child = getChildAt(0);
            int scrollY = getScrollY();
            if (child == null) {
                Log.i("MyInnerScrollView", "no child");
                return result;
            }
            // A move counts as downward only when it is more than touchSlop below the down point.
            // For example, with a slop of 18 px and a down point at 100, y = 119 counts as down,
            // while y = 110 falls through to the normal scroll.
            if (currY - touchSlop > lastTouchY) {//down
                if (scrollY <= 0) {//top
                    Log.i("MyInnerScrollView", "向下滑动,至顶部");
                    return result;
                }
            } else if(currY + touchSlop < lastTouchY) {//up
                // The bottom is reached when the scroll offset equals the child's height minus the
                // view's own height.
                if(scrollY >= (child.getMeasuredHeight() - getHeight())) {
                    Log.i("MyInnerScrollView", "向上滑动，至底部");
                    return result;
                }
            }

        }
        return super.onTouchEvent(ev);
    }
}
