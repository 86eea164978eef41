/*
 * Opens TestActivity the way a notification tap does, through PushMessageReceiver, and checks that
 * its three balloons turn with a fake accelerometer. The sensor is added to Robolectric's
 * SensorManager before the activity is built, so the activity can find it when it sets up its
 * listener.
 */
package com.obrinex.axentclub.axentapp.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.receiver.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import cn.jpush.android.api.NotificationMessage;

public class TestActivityTest extends AppTestCase {

    @Test
    public void notificationTapOpensBalloonsThatTurnWithTheAccelerometer() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);

        // An empty notification is enough here; only the started intent is used.
        new PushMessageReceiver().onNotifyMessageOpened(app, new NotificationMessage());
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The intent the receiver started is handed to the built activity, so it opens as it would
        // after the tap.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, opened).setup().get();
        ViewGroup balloons = activity.findViewById(R.id.container);
        assertEquals(3, balloons.getChildCount());

        // the first reading only sets the starting angle (x 1 -> 9 degrees), the next turns to 27
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 9, 0}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {3, 9, 0}).build());
        // Advances the main looper by 500 ms so that rotation changes posted or timed on it finish
        // before the reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int i = 0; i < balloons.getChildCount(); i++) {
            // Every balloon must end at the same angle, within 0.01 degrees.
            assertEquals(27f, balloons.getChildAt(i).getRotation(), 0.01f);
        }
    }
}
