/*
 * A frame-based View3DBaseView in which a two-finger pinch moves currentFrame between 1 and
 * frameCount, followed by an animation to one end when the fingers lift. While pinching, the frame
 * follows the change in finger distance; on release it opens to the last frame if the frame grew
 * during the pinch, and closes to frame 1 otherwise. Each animation is a TimerTask on the
 * inherited timer, kept in timerTask, so a new animation or pinch movement cancels the running one
 * first. Setting a frame prefix starts an opening animation.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.TimerTask;

public class View90 extends View3DBaseView {
    /**
     * The frame at the moment the second finger went down; on release, the current frame is
     * compared with it to pick the direction.
     */
    private int startProgress = 1;
    private double pinchStartDistance;
    private boolean pinching = false;
    // 动画状态
    enum ToggleState {Open, Close}

    public View90(Context context) {
        super(context);
    }

    public View90(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFramePrefix(String s) {
        super.setFramePrefix(s);
        animateTo(ToggleState.Open);
    }

    /**
     * Synchronized with clearIfCurrent so that a finishing task cannot clear the reference to a
     * newer task; returns at once when already at the target end, such as Close at frame 1.
     */
    private synchronized void animateTo(final ToggleState state) {
        if (state == ToggleState.Close && currentFrame <= 1
                || state == ToggleState.Open && currentFrame >= frameCount) {
            return;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        final int startFrame = currentFrame;
        final long startTime = System.currentTimeMillis();
        TimerTask task = timerTask = new TimerTask() {
            @Override
            public void run() {
                int frame;
                // Elapsed time in milliseconds divided by 1000 and multiplied by 100 gives 100
                // frames per second: 250 ms after an opening from frame 10, diff is 25 and the
                // frame is 35, capped at frameCount.
                int diff = (int) ((System.currentTimeMillis() - startTime) / 1000f * 100.0);
                if (state == ToggleState.Close) {
                    frame = startFrame - diff;
                    if (frame <= 1) {
                        cancel();
                        // Clears the field only if it still points at this task, so a task started
                        // in the meantime is not lost.
                        clearIfCurrent(this);
                        frame = 1;
                    }
                } else {
                    frame = startFrame + diff;
                    if (frame >= frameCount) {
                        cancel();
                        clearIfCurrent(this);
                        frame = frameCount;
                    }
                }
                // Ticks that land on the frame already shown skip the reload and the redraw.
                if (currentFrame != frame) {
                    currentFrame = frame;
                    loadCurrentFrame();
                    // postInvalidate is used because run executes on the timer thread, not the UI
                    // thread.
                    postInvalidate();
                }
            }
        };
        // Starts with no delay and repeats every 16 ms, about 60 ticks per second, until the task
        // cancels itself at an end or is replaced.
        timer.scheduleAtFixedRate(task, 0, 16);
    }

    private synchronized void clearIfCurrent(TimerTask task) {
        if (timerTask == task) {
            timerTask = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_DOWN: {
                // A pinch starts only when exactly two pointers are down; a single ACTION_DOWN
                // just falls through.
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    startProgress = currentFrame;
                    pinchStartDistance = Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                            + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                if (!pinching)
                    break;
                pinching = false;
                // A frame of 20 at the start and 40 at lift opens; an equal or lower frame closes.
                if (currentFrame > startProgress) {//距离变长
                    animateTo(ToggleState.Open);
                } else {//距离变短
                    animateTo(ToggleState.Close);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 2 && pinching) {
                    // Movement takes over from any running animation, so the fingers alone decide
                    // the frame while pinching.
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                    //计算手指间距离
                    double distance = Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                            + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));

                    // Each targetWidth of extra finger distance moves 90 frames: with
                    // startProgress 10, fingers 100 px further apart and targetWidth 300, the
                    // frame is 10 + 30 = 40, then kept within 1 to frameCount.
                    int nowProgress = (int) (startProgress + ((distance - pinchStartDistance) / targetWidth * 90));
                    nowProgress = Math.max(nowProgress, 1);
                    nowProgress = Math.min(nowProgress, frameCount);
                    if (currentFrame != nowProgress) {
                        currentFrame = nowProgress;
                        loadCurrentFrame();
                        invalidate();
                    }
                }
                break;
            }
        }
        // Returns true for every event, so the view keeps getting the rest of the gesture,
        // including the moves and the second pointer.
        return true;
    }
}
