/*
 * Shows a vertically scrolling column of text tabs, highlights the selected one and scrolls it to
 * the middle. setTabs or setTabsWithSelection rebuilds the tabs inside a single vertical
 * LinearLayout and selects one. A tap on an unselected tab, or a direct call to setCurrentItem,
 * restyles every tab through updateStyle and posts a centering scroll; taps then notify the
 * TabSelectedListener. Padding, colour and size fields are read when tabs are created or restyled,
 * so setters take effect only from the next setTabs or setCurrentItem.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.ScreenUtils;

import java.util.List;

/**
 * 垂直Tab导航指示器。
 *
 * 继承ScrollView，内含一个LinearLayout，Tab在其中依次排列。
 */
public class VerticalTabIndicator extends ScrollView {

    /**
     * Called only for taps that change the selection, not for setTabs or direct setCurrentItem
     * calls.
     */
    public interface TabSelectedListener {
        void onTabSelected(int index);
    }

    private LinearLayout container;
    /**
     * In pixels; read only when a TabView is constructed, so changes reach only tabs built by a
     * later setTabs call.
     */
    private int tabPaddingTop, tabPaddingBottom, tabPaddingLeft, tabPaddingRight;
    /**
     * Colour strings parsed by Color.parseColor on each restyle.
     */
    private String tabTextColor, selectedTextColor;
    /**
     * In sp; selectedTextSize has no setter, so it stays at its default of 14.
     */
    private int tabTextSize, selectedTextSize;
    private int selectedIndex;
    /**
     * Last posted centering scroll, or null once it has run.
     */
    private Runnable scrollRunnable;

    private TabSelectedListener tabSelectedListener;

    private final OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only TabView children get this listener, so the cast holds.
            int index = ((TabView)v).getIndex();
            // A tap on the tab that is already selected is ignored.
            if(selectedIndex != index) {
                setCurrentItem(index);
                if(tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(index);
                }
            }
        }
    };

    public VerticalTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVerticalScrollBarEnabled(false);

        // Only child of the scroll view; tabs stack top to bottom and are centred horizontally.
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(container, params);

        // Defaults are set in the constructor, so the padding and style fields are ready before
        // any setter or setTabs call.
        this.initDefaults(context);
    }

    /**
     * 增加一个index对应的新选项卡
     * @param index 选项卡索引
     * @param text 选项卡标题
     */
    private void addTab(int index, String text) {
        TabView tab = new TabView(getContext(), index, text);
        tab.setOnClickListener(tabClickListener);
        container.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 使指定index的tab处于居中位置（若越界会抛出异常）
     * @param index Tab索引
     */
    private void scrollToTab(final int index) {
        // The child is taken now, but its top is read in the posted runnable, after layout has
        // placed new tabs.
        final View child = container.getChildAt(index);

        if(scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        post(scrollRunnable = new Runnable() {
            @Override
            public void run() {
                int currentTop = child.getTop();
                // Offset that puts the tab's centre at the view's centre: top 500 and height 80 in
                // a 400 high view gives 500 - (400 - 80) / 2 = 340.
                int scrollTo = currentTop - (getHeight() - child.getHeight()) / 2;
                smoothScrollTo(0, scrollTo);
                scrollRunnable = null;
            }
        });
    }

    private void initDefaults(Context context) {
        selectedIndex = 0;
        tabPaddingTop = ScreenUtils.dpToPx(context, 8);
        tabPaddingBottom = ScreenUtils.dpToPx(context, 8);
        tabPaddingLeft = ScreenUtils.dpToPx(context, 5);
        tabPaddingRight = ScreenUtils.dpToPx(context, 5);
        // Selected and unselected text share 14sp by default; only the colour differs.
        tabTextSize = selectedTextSize = 14;
        tabTextColor = "#333333";
        selectedTextColor = "#0f64ff";
    }

    /**
     * 设置Tab文本
     * @param data 文本数组
     */
    public void setTabs(List data) {
        // Always selects the first tab.
        setTabsWithSelection(data, 0);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // There is no attach hook, so a scroll removed here is not posted again.
        if(scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    /**
     * 设置Tab并高亮默认选中项
     * @param texts Tab按钮
     * @param startOffset 默认选中项
     */
    public void setTabsWithSelection(List texts, int startOffset) {
        if(texts != null && texts.size() != 0) {
            // An out-of-range start falls back to the first tab: 4 with three titles selects 0.
            startOffset = (startOffset < 0 || startOffset >= texts.size()) ? 0 : startOffset;
            container.removeAllViews();
            for(int i = 0; i < texts.size(); i++) {
                // Each item is cast to String, so the list must hold only strings or nulls.
                addTab(i, (String) texts.get(i));
            }
            setCurrentItem(startOffset);
            requestLayout();
        }
    }

    /**
     * 设置当前选中的索引序列号
     * @param index 需要设置的索引，越界则抛异常
     */
    public void setCurrentItem(int index) {
        // Public, so callers can select a tab without a tap; the listener is not notified in that
        // case.
        selectedIndex = index;
        int childCount = container.getChildCount();
        for(int i = 0; i < childCount; i++) {
            TabView tabView = (TabView) container.getChildAt(i);
            // Restyles each tab with the current colour and size fields, so setTabTextColor and
            // setTabTextSize show from this call on.
            tabView.updateStyle(selectedIndex == i);
        }
        scrollToTab(index);
    }

    /**
     * The padding setters change only tabs built by a later setTabs call.
     */
    public void setTabPaddingBottom(int tabPaddingBottom) {
        this.tabPaddingBottom = tabPaddingBottom;
    }

    public void setTabPaddingLeft(int tabPaddingLeft) {
        this.tabPaddingLeft = tabPaddingLeft;
    }

    public void setTabPaddingRight(int tabPaddingRight) {
        this.tabPaddingRight = tabPaddingRight;
    }

    public void setTabPaddingTop(int tabPaddingTop) {
        this.tabPaddingTop = tabPaddingTop;
    }

    /**
     * 设置Tab选中的监听器
     * @param listener Tab选中监听器
     */
    public void setTabSelectedListener(TabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * 设置Tab的文本颜色
     * @param color 颜色字符串，需形如 #0f64ff 的形式
     */
    public void setTabTextColor(String color) {
        // Takes effect on the next setCurrentItem.
        tabTextColor = color;
    }

    /**
     * 设置Tab的字体大小.未选中Tab文本大小默认为14sp
     * @param textSize 字体大小(sp)
     */
    public void setTabTextSize(int textSize) {
        // Takes effect on the next setCurrentItem; the selected tab keeps selectedTextSize.
        tabTextSize = textSize;
    }

    /**
     * 代表一个Tab选项卡。
     */
    private class TabView extends TextView {

        private String title;
        private int index;

        public TabView(Context context, int index, String title) {
            super(context);
            this.index = index;
            this.title = title;

            setText(title);
            // Padding is copied from the indicator's fields at construction time.
            setPadding(tabPaddingLeft, tabPaddingTop, tabPaddingRight, tabPaddingBottom);
            setGravity(Gravity.CENTER);
        }

        public void updateStyle(boolean selected) {
            // Text size and colour are chosen per call from the indicator's current fields.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : tabTextSize);
            setTextColor(Color.parseColor(selected ? selectedTextColor : tabTextColor));
        }

        public int getIndex() {
            return index;
        }
    }
}
