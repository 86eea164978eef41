package com.obrinex.axentclub.axentapp.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.MainActivity;
import com.obrinex.axentclub.axentapp.fragment.MyFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** MainActivity as the launcher path leaves it, with its "my" tab selected by a tap. */
final class MainScreen {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity main = controller.get();
    final View my;

    MainScreen() {
        ShadowLooper.idleMainLooper();
        ((LinearLayout) main.findViewById(R.id.tab)).getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        View found = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                found = fragment.getView();
            }
        }
        my = found;
    }

    /** Taps a view of the "my" tab and returns the Intent it started. */
    Intent tap(int id) {
        my.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Builds the screen an Intent starts, after checking its class. */
    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
