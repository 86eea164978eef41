/*
 * A Robolectric test that launches SplashActivity, saves a picture of it and of its latest dialog,
 * presses that dialog's positive button, and waits until the splash has started another activity.
 * It checks that activity is MainActivity and builds it from the same intent. It then clicks each
 * child of the tab container in turn and saves a picture after drawing some frames. The save
 * helpers draw a view into a bitmap and write it as a PNG under target/screens.
 */
package com.obrinex.axentclub.axentapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.obrinex.axentclub.axentapp.activity.MainActivity;
import com.obrinex.axentclub.axentapp.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (`mvn -B test -Dtest=AppStartTour -Drobolectric.graphicsMode=NATIVE`,
 * the mode that draws the pictures): the stub server, the launcher
 * activity, the privacy dialog agreed to, MainActivity and each of its tabs, with a PNG of each
 * screen reached written to target/screens/.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTour extends AppTestCase {

    @Test
    public void startTheApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        save(splash, "01-splash");
        // The cast assumes the latest dialog is an AlertDialog and throws ClassCastException
        // otherwise.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        save(dialog.getWindow().getDecorView(), "02-privacy-dialog");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity below then
        // takes it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building from that intent gives MainActivity whatever extras the splash put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup tabs = main.findViewById(R.id.tab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            // Robolectric draws no frames by itself: draw some, so the pager's scroll can finish.
            View decor = main.getWindow().getDecorView();
            Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
            for (int n = 0; n < 10; n++) {
                waitFor(() -> true);
                decor.draw(frame);
            }
            // Names continue after the two splash shots: tab 0 is saved as 03-main-tab-0, tab 1 as
            // 04-main-tab-1.
            save(main, String.format("%02d-main-tab-%d", 3 + i, i));
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name);
    }

    private static void save(View view, String name) throws Exception {
        // A view with no size yet is measured at 720 wide and at most 1280 high, then laid out at
        // its measured height.
        int width = view.getWidth() > 0 ? view.getWidth() : 720;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, width, view.getMeasuredHeight());
            // E.g. a view measuring 400 high yields a 720×400 picture; the floor of 1 keeps
            // createBitmap from rejecting a zero height.
            height = Math.max(1, view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
