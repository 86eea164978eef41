/*
 * Shows a horizontally scrolling row of text tabs built from a list of titles, highlights one and
 * scrolls it to the middle. setTabs rebuilds the tabs inside a single LinearLayout child and
 * selects a starting tab. A tap on an unselected tab goes through the shared click listener to
 * setCurrentItem, which restyles every tab, posts a centering scroll and then notifies the
 * TabSelectedListener. The pending scroll is kept in scrollRunnable so a newer one replaces it; it
 * is removed on detach and posted again on attach, so it still runs once the view is back in a
 * window.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ScreenUtils;

import java.util.List;

/**
 * 水平Tab导航指示器。
 *
 * 继承HorizontalScrollView，内含一个LinearLayout，Tab在其中依次排列。
 */
public class SubCategoryTabIndicator extends HorizontalScrollView {

    /**
     * Called only when a tap changes the selection, never for the selection made by setTabs.
     */
    public interface TabSelectedListener {
        void onTabSelected(int index);
    }

    private LinearLayout container;
    /**
     * Index of the highlighted tab; it matches the tab's child position in the container.
     */
    private int selectedIndex;
    private int tabPaddingStart, tabPaddingEnd;
    /**
     * Last posted centering scroll, or null once it has run; a new scroll removes the old one
     * first.
     */
    private Runnable scrollRunnable;

    private TabSelectedListener tabSelectedListener;

    private final OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only TabView children get this listener, so the cast holds.
            int index = ((TabView)v).getIndex();
            // A tap on the tab that is already selected is ignored; setCurrentItem also disables
            // that tab.
            if(selectedIndex != index) {
                setCurrentItem(index);
                if(tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(index);
                }
            }
        }
    };

    public SubCategoryTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 15dp in pixels, used as the left padding of every tab.
        tabPaddingStart = ScreenUtils.dpToPx(context, 15);
        tabPaddingEnd = tabPaddingStart;

        setHorizontalScrollBarEnabled(false);

        // The only child of the scroll view; its WRAP_CONTENT width lets the row grow wider than
        // the view, which is what makes it scroll.
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(container, params);
    }

    /**
     * 增加一个index对应的新选项卡
     * @param index 选项卡索引
     * @param text 选项卡标题
     */
    private void addTab(int index, String text) {
        TabView tab = new TabView(getContext(), index, text);
        tab.setOnClickListener(tabClickListener);
        container.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 使指定index的tab处于居中位置（若越界会抛出异常）
     * @param index Tab索引
     */
    private void scrollToTab(final int index) {
        // The child is taken now, but its position is read inside the posted runnable, after
        // layout has placed newly added tabs.
        final View child = container.getChildAt(index);

        if(scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        post(scrollRunnable = new Runnable() {
            @Override
            public void run() {
                int currentLeft = child.getLeft();
                // Offset that puts the tab's centre at the view's centre: a tab at left 400 and
                // 100 wide in a 300 wide view gives 400 - (300 - 100) / 2 = 300.
                int scrollTo = currentLeft - (getWidth() - child.getWidth()) / 2;
                smoothScrollTo(scrollTo, 0);
                // Cleared so onAttachedToWindow has nothing left to post again.
                scrollRunnable = null;
            }
        });
    }

    /**
     * 设置当前选中的index。
     * @param index 当前要选中的index
     */
    private void setCurrentItem(int index) {
        selectedIndex = index;
        int childCount = container.getChildCount();
        // Every tab is restyled: the selected one turns blue and is disabled so it takes no taps,
        // the others are dark grey and enabled.
        for(int i = 0; i < childCount; i++) {
            TabView tabView = (TabView) container.getChildAt(i);
            if(selectedIndex == i) {
                tabView.setTextColor(Color.parseColor("#0f64ff"));
                tabView.setEnabled(false);
            } else {
                tabView.setTextColor(Color.parseColor("#333333"));
                tabView.setEnabled(true);
            }
        }
        scrollToTab(index);
    }

    /**
     * 设置Tab并高亮默认选中项
     * @param texts Tab按钮
     * @param startOffset 默认选中项
     */
    public void setTabs(List texts, int startOffset) {
        // A null or empty list leaves the current tabs untouched.
        if(texts != null && texts.size() != 0) {
            container.removeAllViews();
            for(int i = 0; i < texts.size(); i++) {
                String text = (String) texts.get(i);
                // A null title becomes an empty tab, so later tabs keep indexes that match their
                // positions.
                if(text == null) {
                    text = "";
                }
                addTab(i, text);
            }
            // An out-of-range start falls back to the first tab: 5 with three titles selects 0, as
            // does -1.
            setCurrentItem((startOffset < 0 || startOffset >= texts.size()) ? 0 : startOffset);
            requestLayout();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs a scroll that was removed on detach or posted before the view was attached.
        if(scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    /**
     * 设置Tab选中的监听器
     * @param listener Tab选中监听器
     */
    public void setTabSelectedListener(TabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * 代表一个Tab选项卡。
     */
    private class TabView extends TextView {

        private String title;
        private int index;

        /**
         * The index is fixed at creation; setTabs clears and adds tabs in order, so it equals the
         * child position.
         */
        public TabView(Context context, int index, String title) {
            super(context);
            this.index = index;
            this.title = title;

            // Single line, 14sp, padding on the left only, text centred.
            setSingleLine();
            setText(title);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setPadding(tabPaddingStart, 0, 0, 0);
            setGravity(Gravity.CENTER);
        }

        public int getIndex() {
            return index;
        }
    }
}
