/*
 * Shows three clickable balloon images and swings them with the device's tilt. onCreate places the
 * balloons at screen fractions, then registers for accelerometer updates. Each reading goes
 * through calculateDegrees and then rotateBalloons, which animates every balloon from the last
 * applied angle to the new one. The animating and lastDegrees fields carry state between sensor
 * events so that small or overlapping changes are dropped. The listener is unregistered only in
 * onDestroy.
 */
package com.obrinex.axentclub.axentapp.test;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrinex.axentclub.axentapp.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Metrics;

import app.util.LogUtil;
import app.util.ScreenUtils;

public class TestActivity extends Activity implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;
    private RelativeLayout container;
    private List<ImageView> balloons;
    /**
     * Set by the animator listener when an animation starts and cleared when one ends; while it is
     * true, new sensor readings are ignored.
     */
    private boolean animating;
    /**
     * Last angle applied to the balloons; 0 also serves as the "no reading yet" marker in
     * rotateBalloons.
     */
    private float lastDegrees;

    /**
     * Requires the balloons list to be created first, since every new view is also kept there for
     * later rotation.
     */
    private void addBalloons(RelativeLayout container, List<Metrics> balloonData) {
        // Decoded only to learn the image size, which is used to centre each balloon horizontally.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.balloons);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int screenWidth = ScreenUtils.getScreenWidth(getApplicationContext());
        // Usable height excludes the status bar, so vertical offsets are fractions of the area
        // below it.
        int screenHeight = ScreenUtils.getScreenHeight(getApplicationContext()) - ScreenUtils.getStatusBarHeight(this);

        for (final Metrics metrics : balloonData) {
            //创建气球并添加到容器中
            ImageView balloon = new ImageView(this);
            balloon.setImageResource(R.drawable.balloons);
            balloon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(TestActivity.this, "点击了飘带" + metrics.getLevel(), Toast.LENGTH_SHORT).show();
                }
            });
            balloons.add(balloon);

            // Centres the balloon on a fraction of the screen width; for example, ratio 0.2, width
            // 1080 and a 200 px bitmap give 216 - 100 = 116.
            int left = (int) (metrics.getRatio() * screenWidth) - bitmapWidth / 2;
            int top = (int) (metrics.getOffset() * screenHeight);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(left, top, 0, 0);

            container.addView(balloon, layoutParams);
        }
    }

    /**
     * Animates all balloons to the given angle unless an animation is running or the change since
     * the last angle is under 3 degrees; for example, moving from 18 to 20 is skipped, and moving
     * from 18 to 27 rotates.
     */
    private void rotateBalloons(float degrees) {
        if (animating) {
            return;
        }

        // The first reading only records the starting angle, with no animation; an angle of
        // exactly 0 is treated the same way later as well.
        if (lastDegrees == 0) {
            lastDegrees = degrees;
            return;
        }
        //两次动画的角度差不小于三度才进行动画创建操作
        if (Math.abs(lastDegrees - degrees) < 3) {
            return;
        }

        LogUtil.logInfo("TestActivity", "oldDegrees: " + lastDegrees + ", degrees: " + degrees);

        for (ImageView balloon : balloons) {
            // Pivot at the top centre, so each balloon swings from its top edge.
            balloon.setPivotX(balloon.getWidth() / 2);
            balloon.setPivotY(0);
            ObjectAnimator oa = ObjectAnimator.ofFloat(balloon, "rotation", lastDegrees, degrees);
            oa.setDuration(400);
            oa.setInterpolator(new AccelerateDecelerateInterpolator());
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            oa.start();
        }
        // Recorded only after the animators start, so the next call measures its difference from
        // this target.
        lastDegrees = degrees;
    }

    /**
     * Three fixed entries; each float pair grows by 0.2 from one entry to the next.
     */
    private List<Metrics> createBalloonData() {
        List<Metrics> data = new ArrayList<Metrics>();
        data.add(new Metrics(1, 0.2F, 0.2F));
        data.add(new Metrics(2, 0.4F, 0.4F));
        data.add(new Metrics(3, 0.6F, 0.6F));
        return data;
    }

    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        registerSensor();
    }

    private void registerSensor() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterSensor() {
        sensorManager.unregisterListener(this, sensor);
    }

    /**
     * Maps accelerometer x and y to an angle by picking a term per sign quadrant and scaling it by
     * 9. For example, (-2, 5) gives -2 * 9 = -18; (3, -1) gives (9 + 1) * 9 = 90; (-1, -2) gives
     * -(9 + 2) * 9 = -99; (2, 4) gives 18.
     */
    public float calculateDegrees(float x, float y) {
        //根据加速度值计算度数
        float base = 9.0F;
        float degrees;
        if (x <= 0) {
            if (y > 0) {
                degrees = x;
            } else {
                degrees = -(base - y);
            }
        } else {
            if (y < 0) {
                degrees = base - y;
            } else {
                degrees = x;
            }
        }
        degrees = degrees * base;
        return degrees;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_vip_label);

        container = findViewById(R.id.container);
        // Must exist before addBalloons fills it.
        balloons = new ArrayList<>();
        addBalloons(container, createBalloonData());
        initSensor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates keep arriving while the activity is paused, because the listener is removed only
        // here.
        unregisterSensor();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events are handled; values[0] and values[1] are its x and y axes.
        if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
            return;
        }
        float[] values = event.values;
        rotateBalloons(calculateDegrees(values[0], values[1]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
