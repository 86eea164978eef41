/*
 * Stand-in for the handmark pull-to-refresh library, which no registry serves: only the members
 * this app calls, written from its callers. A vertical layout holding the refreshable view with a
 * text indicator; dragging the view past its top (or its end, in Mode.BOTH) and releasing calls the
 * OnRefreshListener2 as the library would. pullDownToRefresh()/pullUpToRefresh() do what the
 * finished gesture does.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    /** Receives the pull-down (from start) and pull-up (from end) refreshes. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String TEXT_PULL = "Pull to refresh";
    private static final String TEXT_RELEASE = "Release to refresh";
    private static final String TEXT_REFRESHING = "Loading\u2026";

    private final T refreshableView;
    private TextView headerIndicator;
    private TextView footerIndicator;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;

    private final int touchSlop;
    private final int releaseDistance;
    private float initialY;
    private float initialX;
    private int dragDirection; // 0 none, 1 from start, -1 from end

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                context.getResources().getDisplayMetrics());
        refreshableView = createRefreshableView(context, attrs);
        // The attributes are this layout's; its id and visibility stay with this layout.
        refreshableView.setId(View.generateViewId());
        refreshableView.setVisibility(VISIBLE);
        headerIndicator = createIndicator(context);
        footerIndicator = createIndicator(context);
        addRefreshableView(refreshableView, headerIndicator, footerIndicator);
    }

    /** Builds the wrapped view; the attributes of this layout are handed to it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its start, so a pull from start may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its end, so a pull from end may begin. */
    protected abstract boolean isReadyForPullEnd();

    /** Places the wrapped view and the two indicators; the list variant puts them into the list. */
    protected void addRefreshableView(T view, View header, View footer) {
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        indicator.setPadding(0, padding, 0, padding);
        indicator.setVisibility(GONE);
        return indicator;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.PULL_FROM_START : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Ends a refresh: hides the indicator and lets the next pull start. */
    public final void onRefreshComplete() {
        refreshing = false;
        headerIndicator.setVisibility(GONE);
        footerIndicator.setVisibility(GONE);
    }

    /** A pull from start released past the threshold: starts the pull-down refresh. */
    public final boolean pullDownToRefresh() {
        if (refreshing || !mode.permitsPullFromStart()) {
            return false;
        }
        refreshing = true;
        footerIndicator.setVisibility(GONE);
        showIndicator(headerIndicator, TEXT_REFRESHING);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
        return true;
    }

    /** A pull from end released past the threshold: starts the pull-up refresh. */
    public final boolean pullUpToRefresh() {
        if (refreshing || !mode.permitsPullFromEnd()) {
            return false;
        }
        refreshing = true;
        headerIndicator.setVisibility(GONE);
        showIndicator(footerIndicator, TEXT_REFRESHING);
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
        return true;
    }

    private static void showIndicator(TextView indicator, String text) {
        indicator.setText(text);
        indicator.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                float dx = event.getX() - initialX;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        dragDirection = 1;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        dragDirection = -1;
                    }
                }
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragDirection == 0) {
            return super.onTouchEvent(event);
        }
        float distance = (event.getY() - initialY) * dragDirection;
        TextView indicator = dragDirection > 0 ? headerIndicator : footerIndicator;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showIndicator(indicator, distance >= releaseDistance ? TEXT_RELEASE : TEXT_PULL);
                return true;
            case MotionEvent.ACTION_UP:
                int direction = dragDirection;
                dragDirection = 0;
                indicator.setVisibility(GONE);
                if (distance >= releaseDistance) {
                    if (direction > 0) {
                        pullDownToRefresh();
                    } else {
                        pullUpToRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                indicator.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }
}
