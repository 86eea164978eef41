/*
 * A ScrollView that takes over a touch stream only for mostly vertical drags, so horizontal swipes
 * stay with its children. Interception needs both the normal ScrollView decision and the gesture
 * listener's vertical check.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        gestureDetector = new GestureDetector(new ScrollGestureListener());
        // Removes the fading shadow at the scroll edges.
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, the detector is fed only the events for which ScrollView
        // itself would intercept.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { //滚动
            // True when vertical movement exceeds horizontal; equal distances give false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }

    }
}
