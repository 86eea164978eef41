/*
 * A ListView with its fading edge turned off that holds a gesture detector, whose listener treats
 * a scroll as handled only when it is more vertical than horizontal.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView {

    private GestureDetector gestureDetector;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        gestureDetector = new GestureDetector(new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        //滚动
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // True when the vertical distance is larger than the horizontal one; for example, dx
            // 10 and dy 4 gives false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
