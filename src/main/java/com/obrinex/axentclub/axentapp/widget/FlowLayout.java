/*
 * Arranges children left to right, starting a new row when the next child would pass the right
 * padding, with 15 dp gaps between items and rows. onMeasure measures each visible child, keeps
 * the tallest height plus spacing as a shared lineHeight and sizes the group; onLayout replays the
 * same wrapping and uses that lineHeight for every row, so it depends on a measure pass having run
 * first.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.util.ScreenUtils;

public class FlowLayout extends ViewGroup {

    /**
     * 同一行子视图之间的水平间距
     */
    private int horizontalSpacing;
    /**
     * 行与行之间的垂直间距
     */
    private int verticalSpacing;
    /**
     * 行高（最高子视图的高度加垂直间距）
     */
    private int lineHeight;

    public FlowLayout(Context context) {
        super(context);
        init(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        verticalSpacing = horizontalSpacing = ScreenUtils.dpToPx(context, 15.0F);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //摆放viewgroup的子view
        int width = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children are skipped entirely and take no gap.
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // For example with no padding, width 200, a 15 px gap and children 100 wide: the
                // first sits at 0, x becomes 115, and 115 + 100 exceeds 200, so the second starts
                // the next row.
                if (x + childWidth > width) {
                    //换行
                    x = getPaddingLeft();
                    y += lineHeight;
                }
                child.layout(x, y, x + childWidth, y + childHeight);
                x += childWidth + horizontalSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //对viewgroup中的子view进行整体测量
        //宽剩余空间
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        //高剩余空间
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int measureHeight;
        //子view个数
        int childCount = getChildCount();
        //当前行中下一个子view的横坐标
        int measureWidth = getPaddingLeft();
        //当前行的纵坐标
        int measuredHeight = getPaddingTop();
        //viewGroup高度测量模式为AT_MOST时子view也限制在剩余高度内
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            measureHeight = MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.AT_MOST);
        } else {
            //不限制子view高度
            measureHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        //记录行高
        lineHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Each child is offered at most the inner width, and under AT_MOST at most the
                // remaining height.
                child.measure(MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.AT_MOST), measureHeight);
                int childWidth = child.getMeasuredWidth();
                //取空间最高的视图，（当子视图高度不一致的时候，行高根据最高的子view决定）
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + verticalSpacing);
                if (measureWidth + childWidth > selfWidth + getPaddingLeft()) {
                    measureWidth = getPaddingLeft();
                    measuredHeight += lineHeight;
                }
                measureWidth = measureWidth + childWidth + horizontalSpacing;
            }
        }
        int realHeight;
        //如果viewGroup的高度适应内容时，则最终高度就直接根据所有的子view计算得出。
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Rows above the current one plus one lineHeight for the last row; with no visible
            // children only the top padding remains.
            realHeight = measuredHeight + lineHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // Content height, capped at the remaining height.
            realHeight = measuredHeight + lineHeight < selfHeight ? measuredHeight + lineHeight : selfHeight;
        } else {
            // EXACTLY: the given size minus vertical padding.
            realHeight = selfHeight;
        }
        //额外增加五个像素的高度
        realHeight += 5;
        // The width is always the full available size, whatever the children need.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), realHeight);
    }
}
