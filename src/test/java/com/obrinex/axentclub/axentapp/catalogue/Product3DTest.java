/*
 * Drives Product3DActivity opened from a product page. The test waits for the frame zips to be
 * downloaded and unpacked, then checks the rotating View360 and the opening View90 by reading
 * their private fields through reflection. The field helper reads fields declared on
 * View3DBaseView, so both views are read through frameCount, currentFrame, currentBitmap and
 * timer. A second activity built from the same intent shows that neither zip is requested again,
 * and destroying it is shown to cancel the view's timer.
 */
package com.obrinex.axentclub.axentapp.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.Product3DActivity;
import com.obrinex.axentclub.axentapp.activity.ProductDetailActivity;
import com.obrinex.axentclub.axentapp.widget.View360;
import com.obrinex.axentclub.axentapp.widget.View3DBaseView;
import com.obrinex.axentclub.axentapp.widget.View90;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/** Product3DActivity from the product page's 360 icon: frame zips from the server, turned by touch. */
public class Product3DTest extends CatalogueTestCase {

    /**
     * Reads a private field declared on View3DBaseView itself. If a field is renamed there, the
     * reflection failure surfaces as an AssertionError wrapping it.
     */
    private static Object field(View3DBaseView view, String name) {
        try {
            Field field = View3DBaseView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event at height 300 with equal down and event times; only x
        // varies between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
    }

    @Test
    public void framesAreDownloadedOnceUnzippedAndTurnedByDragging() {
        // the download checks the free space first; Robolectric's file system reports none
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        ProductDetailActivity detail = ProductDetailTest.openGroup("101");
        detail.findViewById(R.id.lastnode_detail_video_360_icon).performClick();
        Intent intent = next(detail);
        assertEquals(Product3DActivity.class.getName(), screen(intent));

        Product3DActivity activity = start(Product3DActivity.class, intent);
        assertEquals("progress while downloading", View.VISIBLE, activity.findViewById(R.id.view360_loading).getVisibility());
        View360 view360 = find(activity, View360.class).get(0);
        waitFor(() -> view360.getVisibility() == View.VISIBLE && activity.findViewById(R.id.view360_loading).getVisibility() == View.GONE);
        // The 360 zip for this group holds 12 frames.
        assertEquals(12, field(view360, "frameCount"));
        assertNotNull("frame 1 shown", field(view360, "currentBitmap"));
        Object first = field(view360, "currentBitmap");

        touch(view360, MotionEvent.ACTION_DOWN, 200);
        touch(view360, MotionEvent.ACTION_MOVE, 180);
        // Dragging left from x 200 to 180 moves the view off its first frame and changes the
        // bitmap it draws.
        assertEquals("20 px of 260 turn 27 of 360 degrees", 4, field(view360, "currentFrame"));
        assertNotEquals(first, field(view360, "currentBitmap"));

        // The 90 button switches to View90, whose 6 frames come from the separate 90 zip.
        activity.findViewById(R.id.view360_btn90).performClick();
        View90 view90 = find(activity, View90.class).get(0);
        waitFor(() -> view90.getVisibility() == View.VISIBLE);
        assertEquals(6, field(view90, "frameCount"));
        // View90 opens by itself, frame by frame up to the last
        waitFor(() -> Integer.valueOf(6).equals(field(view90, "currentFrame")));

        // A second build from the same intent reuses the stored frames, so each zip's request
        // count stays at one.
        ActivityController<Product3DActivity> again = Robolectric.buildActivity(Product3DActivity.class, intent).setup();
        idle();
        assertEquals("the frames are kept", 1, requestCount("group-101-360.zip"));
        assertEquals(1, requestCount("group-101-90.zip"));

        // The timer is taken before destroy. Timer.schedule throws IllegalStateException once a
        // timer is cancelled, which is how the test sees that destroy ended it.
        Timer timer = (Timer) field(find(again.get(), View360.class).get(0), "timer");
        again.destroy();
        assertThrows("leaving the screen ends the view's timer thread", IllegalStateException.class,
                () -> timer.schedule(new TimerTask() { public void run() { } }, 0));
    }
}
