/*
 * Adds an elastic pull to a scroll view: while scrolled to an edge allowed by pullMode, finger
 * moves shift the single child by half their distance by re-laying it out, and on release a short
 * animation carries it back before its layout is restored. onTouchEvent feeds handleTouch and
 * still lets normal scrolling run, originalRect keeps the child's bounds for the length of a pull,
 * and canPull blocks new drags while the return animation plays.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ElasticScrollView extends ScrollView {

    /**
     * 触摸时按下的点
     **/
    private float lastTouchY;
    /**
     * 是否正在滑动
     **/
    private boolean isPulling;
    // 回弹动画是否未在进行，动画进行中时忽略touch事件
    private boolean canPull = true;
    /**
     * Which edges allow pulling: 1 top, 2 bottom, 3 both; any other value makes isAtEdge return
     * false, so no pull happens.
     */
    private int pullMode;
    /**
     * 原始位置
     **/
    private Rect originalRect = new Rect();
    /**
     * ScrollView的子View， ScrollView的唯一子View
     **/
    private View contentView;

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void handleTouch(MotionEvent me) {
        if (contentView == null) {
            return;
        }
        //是否允许回弹
        if (!canPull) {
            return;
        }
        int yDistance;
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下的点
                lastTouchY = me.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float nowY = lastTouchY;
                // Zero stands for "no previous point" after a release, so the first move uses its
                // own Y and shifts by zero.
                if (lastTouchY == 0) {
                    nowY = me.getY();
                }
                // 滚动时Y轴的移动距离
                float currentY = me.getY();
                // Previous Y minus current Y, so dragging down is negative; for example 100 to 140
                // gives -40, and moveContent moves the child down by 20.
                yDistance = (int) (nowY - currentY);
                lastTouchY = currentY;
                // isPulling stays set until the finger lifts, telling the release branch an
                // animation is needed.
                if (isAtEdge()) {
                    moveContent(yDistance);
                    isPulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchY = 0;
                if (isPulling) {
                    animateBack();
                    isPulling = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否滚动到顶部或者底部
     */
    private boolean isAtEdge() {
        if (contentView == null) {
            return false;
        }
        // For example a 1500 px child in a 1000 px view gives 500, and the bottom edge counts only
        // when scrollY is exactly 500.
        int maxScrollY = contentView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        boolean isAtEdge = false;
        switch (pullMode) {
            case 1:
                //滑动到顶部
                isAtEdge = scrollY == 0;
                break;
            case 2:
                //滑动到底部
                isAtEdge = scrollY == maxScrollY;
                break;
            case 3:
                isAtEdge = scrollY == 0 || scrollY == maxScrollY;
                break;
            default:
                break;
        }
        return isAtEdge;
    }

    /**
     * 按滑动距离的一半移动子View
     *
     * @param distance 上下滑动的距离
     */
    private void moveContent(int distance) {
        // 记录原始位置
        if (originalRect.isEmpty()) {
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
        // Integer division halves each step, so a one-pixel move shifts nothing; top and bottom
        // move together, keeping the child's height.
        contentView.layout(contentView.getLeft(), contentView.getTop() - (distance / 2), contentView.getRight(),
                contentView.getBottom() - (distance / 2));
    }


    /**
     * 回弹
     */
    private void animateBack() {
        // The animation only draws the child offset by the gap back to the original top; the real
        // layout is reset in onAnimationEnd.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, originalRect.top - contentView.getTop());
        animation.setDuration(200);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // handleTouch ignores every event, releases included, until the animation ends.
                canPull = false;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                contentView.clearAnimation();
                restoreLayout();
                canPull = true;
            }
        });
        contentView.startAnimation(animation);
    }

    /**
     * 初始化信息
     */
    public void init() {
        //设置模式
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        //默认顶部和底部都可拖动
        pullMode = 3;
    }

    /**
     * 回弹归位
     */
    public void restoreLayout() {
        contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        originalRect.setEmpty();
    }

    /**
     * 获取当前的拖动模式
     */
    public int getPullMode() {
        return pullMode;
    }

    public interface ElasticMoveListener {

    }

    /**
     * 设置拖动模式 1：顶部 2：底部 3：顶部以及底部
     *
     * @param pullMode
     */
    public void setPullMode(int pullMode) {
        this.pullMode = pullMode;
    }

    public ElasticScrollView.ElasticMoveListener getElasticMoveListener() {
        return null;
    }

    public void setElasticMoveListener(ElasticScrollView.ElasticMoveListener mElasticMoveListener) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only a child present at inflation is used; without one contentView stays null and touch
        // handling is skipped.
        if (getChildCount() <= 0) {
            return;
        }
        //ScrollView子视图
        contentView = getChildAt(0);

    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (contentView != null) {
            handleTouch(me);
        }
        // Events always go on to ScrollView too, so normal scrolling continues alongside the pull.
        return super.onTouchEvent(me);
    }
}
