/*
 * Steps through numbered frames as the user drags horizontally, so a full drag across the target
 * width turns the view by 360 frames, and keeps turning after release while slowing to a stop.
 * dispatchTouchEvent maps the drag offset from the touch-down frame to a frame number, and
 * trackVelocity samples the speed in frames per second. On release, fling schedules a task on the
 * base class timer every 16ms that moves the frame under constant deceleration. Both paths wrap
 * the result into 1..frameCount, then load and redraw the frame, and a new touch-down cancels any
 * fling still running.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.TimerTask;

/**
 * 360°旋转的控件，支持用手拖动和松手后的惯性旋转。
 */
public class View360 extends View3DBaseView {

    /**
     * Frame shown at touch-down; move offsets are measured from it.
     */
    private int startIndex = 1;
    /**
     * Frames per second; positive when the finger moves right.
     */
    private double velocity;

    private float downX;
    private float lastX;
    private long lastEventTime;

    /**
     * 以初速度velocity让View360飞转起来，并匀减速直至停止
     * @param velocity 初速度，单位为帧/秒
     */
    private void fling(double velocity) {
        // A new fling replaces any one still running.
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // Speeds within ±1 frame per second do not start a fling.
        if(velocity > 1 || velocity < -1) {
            final double initialVelocity = velocity;
            final int startFrame = currentFrame;
            final long startTime = System.currentTimeMillis();
            // Deceleration of 1500 frames/s² opposes the motion, so the fling stops after |v| /
            // 1500 seconds: 3000 frames/s stops after 2s.
            final double acceleration = initialVelocity > 0 ? -1500 : 1500;
            final double duration = Math.abs(initialVelocity)/1500;

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Elapsed seconds since the fling started.
                    double t = (System.currentTimeMillis() - startTime) / 1000.0f;
                    // Once t passes the duration, the total distance is fixed: 3000 * 2 - 0.5 *
                    // 1500 * 4 = 3000 frames for a 3000 frames/s fling.
                    int delta = t >= duration ?
                            (int) (initialVelocity * duration + 0.5 * acceleration * duration * duration)
                            : (int) (initialVelocity * t + 0.5 * acceleration * t * t);
                    if(t >= duration) {
                        cancel();
                        timerTask = null;
                    }
                    // Subtracted, like the drag in ACTION_MOVE, so a rightward fling lowers the
                    // frame number.
                    int newFrameIndex = startFrame - delta;
                    // Frames are numbered 1..frameCount. Java's % keeps the sign of the left
                    // operand, so negatives are shifted up. For example, frame -5 gives
                    // (-6 % 36 + 36) + 1 = 31.
                    newFrameIndex = (newFrameIndex - 1) % frameCount;
                    if(newFrameIndex < 0) {
                        newFrameIndex += frameCount;
                    }
                    newFrameIndex += 1;
                    // Skips reloading when the wrapped frame has not changed.
                    if(currentFrame == newFrameIndex) {
                        return;
                    }
                    currentFrame = newFrameIndex;
                    loadCurrentFrame();
                    // postInvalidate because this runs on the timer's thread, not the UI thread.
                    postInvalidate();
                }
            };
            // Starts at once and repeats every 16ms.
            timer.scheduleAtFixedRate(timerTask, 0, 16);
        }
    }

    private void trackVelocity(MotionEvent event) {
        // Samples at most once every 50ms: 30px in 100ms with a target width of 300 gives 30 / 300
        // * 360 * 1000 / 100 = 360 frames per second.
        if(event.getEventTime() > lastEventTime + 50) {
            velocity = (event.getX() - lastX) / targetWidth * 360.0f * 1000 / (event.getEventTime() - lastEventTime);
            lastX = event.getX();
            lastEventTime = event.getEventTime();
        } else if(event.getActionMasked() == MotionEvent.ACTION_UP) {
            if(event.getEventTime() > lastEventTime) {
                velocity = (event.getX() - lastX) / targetWidth * 360.0f * 1000 / (event.getEventTime() - lastEventTime);
            } else {
                velocity = 0;
            }
            lastX = event.getX();
            lastEventTime = event.getEventTime();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no frames every touch is consumed and nothing happens, which also keeps frameCount
        // out of the % below.
        if(frameCount <= 0) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if(timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                startIndex = currentFrame;
                downX = event.getX();
                lastX = event.getX();
                lastEventTime = event.getEventTime();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // With 36 frames, startIndex 10 and a 20px rightward drag over width 300: 10 - 24
                // = -14, which wraps to frame 22.
                int newFrameIndex = (int) (startIndex
                        - (event.getX() - downX) / targetWidth * 360.0f);
                newFrameIndex = (newFrameIndex - 1) % frameCount;
                if(newFrameIndex < 0) {
                    newFrameIndex += frameCount;
                }
                newFrameIndex += 1;
                if(currentFrame != newFrameIndex) {
                    currentFrame = newFrameIndex;
                    loadCurrentFrame();
                    invalidate();
                }
                trackVelocity(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The final velocity is measured at release, then used to start the fling.
                trackVelocity(event);
                Log.d("View360", "Rotate speed " + velocity);
                fling(velocity);
                break;
            }
        }
        // Every event is consumed, so this view keeps the whole gesture.
        return true;
    }

    public View360(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View360(Context context) {
        super(context);
    }
}
