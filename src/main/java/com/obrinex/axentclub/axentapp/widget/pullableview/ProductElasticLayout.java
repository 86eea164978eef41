/*
 * Lays out three children, a header, a content view that must implement Pullable, and a footer,
 * stacked vertically and shifted together by one offset, so a pull-down slides the header in from
 * above and a pull-up slides the footer in from below. dispatchTouchEvent turns finger movement
 * into pullDownOffset (positive) or pullUpOffset (negative). Resistance grows with distance, and
 * the state machine fires onRefresh or onLoadMore on release. After release, TickTimer posts a
 * message every 5 ms to handler, which shrinks the offset each tick until it reaches zero, or
 * parks it at the threshold while a refresh or load runs. onLayout reads both offsets on every
 * pass, so each offset change is followed by requestLayout.
 */
package com.obrinex.axentclub.axentapp.widget.pullableview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;

import java.util.Timer;
import java.util.TimerTask;

import pullable.Pullable;
import app.util.ScreenUtils;

/**
 * 下拉刷新、上拉加载的布局，依次包含头部、内容View（须实现Pullable）和底部三个子控件
 */

public class ProductElasticLayout extends RelativeLayout {

    //回弹计时器
    private TickTimer tickTimer;
    //记录当前状态
    private int state = 0;
    //当前下拉距离
    public float pullDownOffset = 0;
    //当前上拉距离
    private float pullUpOffset = 0;
    //初始状态
    private static final int STATE_SUCCEED = 0;
    //下拉超过刷新距离，释放即刷新
    private static final int STATE_REFRESHING = 1;
    //正在刷新
    private static final int STATE_SUCCEED_REFRESH = 2;
    //上拉超过加载距离，释放即加载
    private static final int STATE_LOADING = 3;
    //正在加载
    private static final int STATE_SUCCEED_LOAD = 4;
    //完成刷新/加载
    private static final int STATE_FINISH = 5;


    //经过计算后刷新头部的高度
    private float refreshThreshold = 200;
    /**
     * Footer distance in pixels past which a release starts loading; on the first layout pass it
     * is replaced by 30dp, and refreshThreshold by 65dp.
     */
    private float loadThreshold = 200;
    //当手指松开之后，回弹速度，这个参数影响比较大
    public float springSpeed = 8;
    //是否已获取子控件
    private boolean initialized = false;
    //控制手指离开时使用
    private boolean moved = false;
    //拉动阻力系数的一个参数，会根据下拉的距离增大而增大，即滑动阻力会变大
    private float dragFactor = 2f;
    //是否允许下拉
    private boolean canPullDown = true;
    //是否允许上拉
    private boolean canPullUp = true;

    /**
     * Optional; when it is null, state changes, refresh and load-more calls go nowhere.
     */
    private RefreshListener listener;

    //头部刷新控件，初始化时加载出来，但是使它隐藏于界面上方
    private View headerView;
    /**
     * Looked up in initViews on the first layout, so it is null before then, which is why setState
     * checks it.
     */
    private TextView headerText;
    //填充View
    private View contentView;
    //底部加载控件，初始化时加载出来，但是使它隐藏于界面下方
    private View footerView;

    private TextView footerText;

    /**
     * Set to -1 when a second finger goes down or up, so the next ACTION_MOVE only resyncs lastY
     * instead of applying a jump in Y; 0 otherwise.
     */
    private int pointerStatus;
    private float downY;
    /**
     * Y of the previous touch event; each move adds (y - lastY) / dragFactor to the active offset.
     */
    private float lastY;
    private Context context;

    /**
     * Both constructors call init, so the timer exists before any touch or attach callback.
     */
    public ProductElasticLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductElasticLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Stores the state, sets the header or footer label for the prompt states and the initial
     * state, and reports the value to the listener; other states leave the labels unchanged.
     */
    private void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_REFRESHING:
                if (headerText != null) {
                    headerText.setText(2131493175);
                }
                break;
            case STATE_LOADING:
                if (footerText != null) {
                    footerText.setText(2131493173);
                }
                break;
            case STATE_SUCCEED:
                if (headerText != null) {
                    headerText.setText(2131493174);
                }
                if (footerText != null) {
                    footerText.setText(2131493172);
                }
                break;
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Starts ticking at once with a 5 ms period; startSchedule cancels any running task first, so
     * repeated calls do not stack.
     */
    private void startTimer() {
        tickTimer.startSchedule(5);
    }

    /**
     * Needs headerView and footerView already assigned, hence it is called from onLayout right
     * after the children are fetched.
     */
    private void initViews() {
        headerText = (TextView) headerView.findViewById(R.id.refresh_header_text);
        footerText = (TextView) footerView.findViewById(R.id.load_footer_text);
        setState(STATE_SUCCEED);
    }

    private void init(Context context) {
        this.context = context;
        tickTimer = new TickTimer(handler);
    }

    /**
     * Built with the no-argument Handler, so it is bound to the Looper of the thread that creates
     * the view; the Timer thread only posts messages, and the offset and layout work runs in
     * handleMessage.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Step size grows with the pulled distance d: 8 + 5·tan(π/2 · d / height). With height
            // 1000 and d 500, tan(π/4) = 1, giving 13 px per tick; at d = 0 it is 8, so long pulls
            // return faster.
            springSpeed = (float) (8 + 5 * Math.tan(Math.PI /
                    2 / getMeasuredHeight() * (pullDownOffset + Math.abs(pullUpOffset))));
            // 刷新/加载中且没有再次拖动时，回弹到刷新/加载的位置后停住
            if (!moved) {
                // While refreshing and not re-dragged, once the header offset falls to or below
                // refreshThreshold it is set to exactly the threshold and ticking stops; the load
                // branch does the same with the negated footer offset.
                if (state == STATE_SUCCEED_REFRESH && pullDownOffset <= refreshThreshold) {
                    pullDownOffset = refreshThreshold;
                    tickTimer.cancelTask();
                    requestLayout();
                    return;
                } else if (state == STATE_SUCCEED_LOAD && -pullUpOffset <= loadThreshold) {
                    pullUpOffset = -loadThreshold;
                    tickTimer.cancelTask();
                    requestLayout();
                    return;
                }
            }

            // Only one offset moves per tick, and pull-down is handled first.
            if (pullDownOffset > 0) {
                pullDownOffset -= springSpeed;
            } else if (pullUpOffset < 0) {
                pullUpOffset += springSpeed;
            }
            // Overshooting zero ends the spring-back: the offset is pinned at 0 and, unless a
            // refresh or load is in progress, the state returns to the initial one.
            if (pullDownOffset < 0) {
                pullDownOffset = 0;

                if (state != STATE_SUCCEED_REFRESH && state != STATE_SUCCEED_LOAD) {
                    setState(STATE_SUCCEED);
                }

                tickTimer.cancelTask();
                requestLayout();
            }

            // Mirror of the case above for the footer side.
            if (pullUpOffset > 0) {
                pullUpOffset = 0;

                if (state != STATE_SUCCEED_REFRESH && state != STATE_SUCCEED_LOAD) {
                    setState(STATE_SUCCEED);
                }

                tickTimer.cancelTask();
                requestLayout();
            }
            requestLayout();
            if (pullDownOffset + Math.abs(pullUpOffset) == 0) {
                tickTimer.cancelTask();
            }
        }
    };

    private void resetFlags() {
        canPullDown = true;
        canPullUp = true;
    }

    /**
     * All gesture tracking happens here. Afterwards the event, possibly rewritten to CANCEL, still
     * goes to the children, and true is returned, so this layout keeps getting the whole gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                // 按下的时候停止回弹
                tickTimer.cancelTask();
                // A new gesture clears the pointer resync and allows both directions again.
                pointerStatus = 0;
                resetFlags();
                break;
            // The pointer count changed; the next move only updates lastY, so switching fingers
            // does not jump the offset.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                pointerStatus = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerStatus != 0) {
                    pointerStatus = 0;
                } else {
                    // && binds tighter than ||, so a header that is already showing keeps the
                    // pull-down going regardless of the content position, canPullDown or state;
                    // those checks only gate starting a new pull.
                    if (pullDownOffset > 0 || ((Pullable) contentView).isReadyForPullDown() && canPullDown && state != STATE_SUCCEED_LOAD) {
                        // 可以下拉，正在加载的时候不能下拉
                        // 对实际滑动距离做缩小，造成用力拉的感觉
                        pullDownOffset += (ev.getY() - lastY) / dragFactor;
                        // Pushing back past zero ends the pull-down for this gesture and lets the
                        // same gesture turn into a pull-up.
                        if (pullDownOffset < 0) {
                            pullDownOffset = 0;
                            canPullDown = false;
                            canPullUp = true;
                        }
                        // The offset is capped at the layout's measured height, the top of the
                        // range the tan formulas below are scaled to.
                        if (pullDownOffset > getMeasuredHeight()) {
                            pullDownOffset = getMeasuredHeight();
                        }
                        // Dragging the header during a refresh sets moved, so the handler will not
                        // park it; release clears moved only when the offset is past the
                        // threshold, otherwise the header springs fully back while the refresh
                        // state remains.
                        if (state == STATE_SUCCEED_REFRESH) {
                            moved = true;
                        }
                    } else if (pullUpOffset < 0 || ((Pullable) contentView).isReadyForPullUp() && canPullUp && state != STATE_SUCCEED_REFRESH) {
                        // 可以上拉，正在刷新的时候不能上拉
                        // 对实际滑动距离做缩小，造成用力拉的感觉
                        pullUpOffset += (ev.getY() - lastY) / dragFactor;
                        if (pullUpOffset > 0) {
                            pullUpOffset = 0;
                            canPullDown = true;
                            canPullUp = false;
                        }
                        if (pullUpOffset < -getMeasuredHeight()) {
                            pullUpOffset = -getMeasuredHeight();
                        }
                        if (state == STATE_SUCCEED_LOAD) {
                            moved = true;
                        }
                    } else {
                        // Neither side can pull, so both directions are re-enabled for later
                        // moves.
                        resetFlags();
                    }
                }
                lastY = ev.getY();
                // 根据下拉距离改变比例
                dragFactor = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDownOffset + Math.abs(pullUpOffset))));
                if (pullDownOffset > 0 || pullUpOffset < 0) {
                    requestLayout();
                }
                if (pullDownOffset > 0) {
                    // Moving across the threshold switches between the initial and
                    // release-to-refresh prompts; a finished state also drops back to initial when
                    // pulled below the threshold.
                    if (pullDownOffset <= refreshThreshold
                            && (state == STATE_REFRESHING || state == STATE_FINISH)) {
                        setState(STATE_SUCCEED);
                    }
                    if (pullDownOffset >= refreshThreshold
                            && state == STATE_SUCCEED) {
                        setState(STATE_REFRESHING);
                    }
                } else if (pullUpOffset < 0) {
                    if (-pullUpOffset <= loadThreshold
                            && (state == STATE_LOADING || state == STATE_FINISH)) {
                        setState(STATE_SUCCEED);
                    }
                    if (-pullUpOffset >= loadThreshold
                            && state == STATE_SUCCEED) {
                        setState(STATE_LOADING);
                    }
                }
                // The event object itself is rewritten, so super.dispatchTouchEvent passes the
                // cancel to the children once the combined offset exceeds 8 px.
                if ((pullDownOffset + Math.abs(pullUpOffset)) > 8) {
                    // 防止下拉过程中误触发长按事件和点击事件
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pullDownOffset > refreshThreshold || -pullUpOffset > loadThreshold) {
                    // 正在刷新时往下拉，释放后下拉头不隐藏
                    moved = false;
                }

                // A release in a prompt state switches to the in-progress state before calling the
                // listener, so the handler parks the header or footer at the threshold; in any
                // other state the offset springs to zero.
                if (state == STATE_REFRESHING) {
                    setState(STATE_SUCCEED_REFRESH);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (state == STATE_LOADING) {
                    setState(STATE_SUCCEED_LOAD);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                }
                startTimer();
                break;
            // A cancelled gesture springs back without starting a refresh or load.
            case MotionEvent.ACTION_CANCEL:
                startTimer();
                break;

            default:
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * The finished state is neither in-progress value, so the handler no longer parks the header.
     * It springs back, and when it overshoots zero the state resets to initial.
     */
    public void finishRefresh() {
        setState(STATE_FINISH);
        startTimer();
    }

    /**
     * Same path as finishRefresh, for the footer.
     */
    public void finishLoad() {
        setState(STATE_FINISH);
        startTimer();
    }

    /**
     * The first pass takes the children by index 0, 1, 2, so their order in the layout matters.
     * Each pass puts the content at down+up, the header just above it and the footer just below
     * it. For example, with pullUp -90 and a 150 px header, the header spans -240..-90 and the
     * content starts at -90.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!initialized) {
            headerView = getChildAt(0);
            contentView = getChildAt(1);
            footerView = getChildAt(2);
            initialized = true;

            initViews();

            float density = ScreenUtils.dpToPx(getContext(), 65);
            refreshThreshold = density;

            float density1 = ScreenUtils.dpToPx(getContext(), 30);
            loadThreshold = density1;
        }
        headerView.layout(0, (int) (pullDownOffset + pullUpOffset) - headerView.getMeasuredHeight(),
                headerView.getMeasuredWidth(),
                (int) (pullDownOffset + pullUpOffset));
        contentView.layout(0, (int) (pullDownOffset + pullUpOffset),
                contentView.getMeasuredWidth(),
                (int) (pullDownOffset + pullUpOffset) + contentView.getMeasuredHeight());
        footerView.layout(0, (int) (pullDownOffset + pullUpOffset) + contentView.getMeasuredHeight(),
                footerView.getMeasuredWidth(), (int) (pullDownOffset + pullUpOffset) +
                        contentView.getMeasuredHeight() + footerView.getMeasuredHeight());
    }

    /**
     * Resumes the spring-back if the view was left pulled when it was detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pullDownOffset != 0 || pullUpOffset != 0) {
            startTimer();
        }
    }

    /**
     * Stops the Timer thread entirely; startSchedule creates a new Timer if the view is attached
     * again.
     */
    @Override
    protected void onDetachedFromWindow() {
        tickTimer.cancelTask();
        if (tickTimer.timer != null) {
            tickTimer.timer.cancel();
            tickTimer.timer = null;
        }
        super.onDetachedFromWindow();
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * onStateChanged receives one of the private state constants, 0 to 5.
     */
    public interface RefreshListener {

        void onRefresh(ProductElasticLayout pullToRefreshLayout);

        void onLoadMore(ProductElasticLayout pullToRefreshLayout);

        void onStateChanged(int state);

    }

    /**
     * Owns one Timer thread and at most one task; on each period the task posts an empty message
     * to handler.
     */
    class TickTimer {
        private Timer timer;
        private Handler handler;
        //记录计时器状态
        private TickTimer.TickTask task;

        public TickTimer(Handler handler) {
            this.handler = handler;
            timer = new Timer();
        }

        //取消计时器
        public void cancelTask() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }

        /**
         * delay is the repeat period in ms, and the first tick runs immediately.
         */
        public void startSchedule(long delay) {
            if (task != null) {
                task.cancel();
                task = null;
            }
            if (timer == null) {
                timer = new Timer();
            }
            task = new TickTask(handler);
            timer.schedule(task, 0, delay);
        }

        class TickTask extends TimerTask {

            private Handler handler;

            public TickTask(Handler handler) {
                this.handler = handler;
            }

            @Override
            public void run() {
                handler.obtainMessage().sendToTarget();
            }
        }
    }

}
