/*
 * Walks the app's start-up: SplashActivity with its privacy dialog on a first start, then the
 * advert screen InitAdvActivity, then MainActivity. State passes through AppPreferences keys.
 * laterStart seeds those keys and reruns Axentapp.onCreate before building SplashActivity, because
 * the application reads them as it starts. Time is driven by the main looper. nextStarted waits
 * for an asynchronous activity start, and oneSecond advances the clock one second at a time for
 * the countdown.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;


import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import app.util.AppPreferences;
import cn.jiguang.api.utils.JCollectionAuth;

public class StartTest extends AppTestCase {

    private static Intent nextStarted(Activity activity) {
        // Peeks while polling so the intent is not consumed, then takes it once present.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void pickDistrict(String district) {
        // what SelectLanguageActivity stores on confirm
        AppPreferences.getInstance().putString("select_district_code", district);
        // The language is always "en"; only the district differs between tests, EU or HK.
        AppPreferences.getInstance().putString("select_language_code", "en");
    }

    /** A later start: the stored choices from the first one, read by the application as it starts. */
    private static SplashActivity laterStart() {
        AppPreferences.getInstance().putBoolean("isFirstOpen", false);
        AppPreferences.getInstance().putBoolean("isAgreePrivacy", true);
        // Rerunning onCreate makes the application read the flags just stored, so privacyAgreed
        // comes out true. The null dialog check then proves no privacy dialog is shown.
        Axentapp.getInstance().onCreate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        return splash;
    }

    /** The looper's clock jumps, so each countdown tick needs its own second. */
    private static void oneSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static AlertDialog latestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is actually showing, not just created.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartAgreesToPrivacyThenOpensMain() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Agreeing clears isFirstOpen, sets isAgreePrivacy, requests the advert list and leads to
        // MainActivity.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(AppPreferences.getInstance().getBoolean("isFirstOpen", true));
        assertTrue(AppPreferences.getInstance().getBoolean("isAgreePrivacy", false));
        Intent next = nextStarted(controller.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("catalog/findAdvertisement")));
    }

    @Test
    public void firstStartWithAnAdCountsDownToMain() {
        // With district EU, agreeing opens InitAdvActivity with a resourceUrl on the stub server
        // and finishes the splash.
        pickDistrict("EU");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent adv = nextStarted(splash);
        assertEquals(InitAdvActivity.class.getName(), adv.getComponent().getClassName());
        assertTrue(adv.getStringExtra("resourceUrl").startsWith(server.url()));
        assertTrue(splash.isFinishing());

        InitAdvActivity ad = Robolectric.buildActivity(InitAdvActivity.class, adv).setup().get();
        Button skip = ad.findViewById(R.id.count_down_btn);
        // On successive seconds the skip button reads 4, 3, 2, 1 with nothing started; the fifth
        // second opens MainActivity and finishes the advert.
        for (int left = 4; left > 0; left--) {
            oneSecond();
            assertEquals(ad.getString(R.string.skip_adv) + left, skip.getText().toString());
            assertNull(shadowOf(ad).getNextStartedActivity());
        }
        oneSecond();
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void refusingTwiceStillGoesOnWithoutCollectionConsent() {
        Context app = Axentapp.getInstance();
        // Collection consent starts true, so the refusals visibly clear it.
        JCollectionAuth.setAuth(app, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog first = latestDialog();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The first refusal brings a second, different dialog. Refusing that too still starts
        // MainActivity, but leaves privacyAgreed and isAgreePrivacy false while isFirstOpen is
        // cleared.
        AlertDialog second = latestDialog();
        assertTrue(second != first);
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertFalse(JCollectionAuth.getAuth(app));
        assertFalse(Axentapp.getInstance().privacyAgreed);
        assertFalse(AppPreferences.getInstance().getBoolean("isAgreePrivacy", true));
        assertFalse(AppPreferences.getInstance().getBoolean("isFirstOpen", true));
    }

    @Test
    public void laterStartLoadsTheAdAndATapOpensItsPage() {
        // With district HK, tapping the advert image opens MainActivity with an intent that makes
        // it start CommonWebActivity on the promotion page.
        pickDistrict("HK");
        SplashActivity splash = laterStart();
        assertTrue(Axentapp.getInstance().privacyAgreed);

        Intent adv = nextStarted(splash);
        assertEquals(InitAdvActivity.class.getName(), adv.getComponent().getClassName());
        InitAdvActivity ad = Robolectric.buildActivity(InitAdvActivity.class, adv).setup().get();
        ad.findViewById(R.id.startup_image).performClick();
        Intent main = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(ad.isFinishing());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent page = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "pages/spring-promotion.html", page.getStringExtra("common_web_url"));
    }

    @Test
    public void laterStartWithoutNetworkOpensMainDirectly() {
        ConnectivityManager connectivity = (ConnectivityManager) Axentapp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active network sends the splash straight to MainActivity with no request
        // at all.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        SplashActivity splash = laterStart();

        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(server.requests().isEmpty());
    }
}
