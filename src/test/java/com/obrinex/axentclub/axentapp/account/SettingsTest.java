/*
 * Tests the settings screen, opened from the main screen's settings entry. It checks that the
 * cache size is shown and cleared, and that the agreement, update and about entries each open the
 * right screen or dialog. It also checks that logout and account cancellation end the session, and
 * cancellation removes the account on the test server. Logout and cancellation both act only after
 * the confirmation dialog's positive button is pressed, which confirm() does.
 */
package com.obrinex.axentclub.axentapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.AboutActivity;
import com.obrinex.axentclub.axentapp.activity.CommonWebActivity;
import com.obrinex.axentclub.axentapp.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

import app.config.ApiConfig;
import app.util.FileSystemUtils;
import app.util.PackageUtil;
import app.util.UserSession;

public class SettingsTest extends AppTestCase {

    /**
     * Clicks the positive button of the most recently shown dialog, so it must follow the click
     * that opened that dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler may post work to the main looper, so the looper is run before the
        // test checks any result.
        idle();
    }

    private static SettingActivity openSettings(MainScreen screen) {
        return MainScreen.open(screen.tap(R.id.tv_settings), SettingActivity.class);
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // Writes 3 * 512 * 1024 = 1,572,864 bytes into the app directory, which is 1.5 MiB. The
        // screen shows that as "1.5M".
        try (FileOutputStream out = new FileOutputStream(FileSystemUtils.getAxentClubDir() + "cached.bin")) {
            out.write(new byte[3 * 512 * 1024]);
        }
        SettingActivity settings = openSettings(new MainScreen());
        TextView size = settings.findViewById(R.id.tv_cache_size);
        waitFor(() -> "1.5M".equals(size.getText().toString()));
        settings.findViewById(R.id.rl_clear_cache).performClick();
        confirm();
        // After the clear is confirmed, the recomputed size is "0.0M".
        waitFor(() -> "0.0M".equals(size.getText().toString()));
    }

    @Test
    public void pagesUpdateAndAbout() {
        SettingActivity settings = openSettings(new MainScreen());
        settings.findViewById(R.id.rl_user_agreement).performClick();
        // getNextStartedActivity returns the Intent the click started and removes it from the
        // queue, so each click is checked by itself.
        Intent agreement = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(ApiConfig.userAgreementUrl, agreement.getStringExtra("common_web_url"));
        assertEquals(settings.getString(R.string.user_agreement), agreement.getStringExtra("common_web_title"));

        settings.findViewById(R.id.rl_check_update).performClick();
        // The update check runs in the background, so the dialog appears only later and the test
        // waits until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(settings.getString(R.string.find_new_version),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        settings.findViewById(R.id.rl_about).performClick();
        AboutActivity about = MainScreen.open(shadowOf(settings).getNextStartedActivity(), AboutActivity.class);
        assertEquals(settings.getString(R.string.app_name), ((TextView) about.findViewById(R.id.titleText)).getText().toString());
        assertEquals(PackageUtil.getVersionName(), ((TextView) about.findViewById(R.id.versionTV)).getText().toString());
    }

    @Test
    public void logoutClearsTheSessionAndTheTab() {
        loginAs("13800000001", "demo1234");
        List<String> logout = LoginTest.listen("axent_broadcast_logout");
        MainScreen screen = new MainScreen();
        SettingActivity settings = openSettings(screen);
        settings.findViewById(R.id.ll_logout).performClick();
        // The click only opens the confirmation dialog, so the user is still logged in at this
        // point.
        assertTrue(UserSession.isLoggedIn());
        confirm();
        assertTrue(settings.isFinishing());
        assertFalse(UserSession.isLoggedIn());
        // Exactly one logout broadcast is sent, which the listener registered before the click
        // records.
        assertEquals(List.of("axent_broadcast_logout"), logout);
        assertEquals(View.VISIBLE, screen.my.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, screen.my.findViewById(R.id.layout_logged_in).getVisibility());
    }

    @Test
    public void cancelledAccountIsDeletedThenLoggedOut() {
        loginAs("13800000001", "demo1234");
        SettingActivity settings = openSettings(new MainScreen());
        settings.findViewById(R.id.ll_cancel_account).performClick();
        confirm();
        waitFor(settings::isFinishing);
        // The DELETE must reach the server before the screen finishes. After it, the server keeps
        // no state for that phone number.
        assertTrue(server.requests().contains("DELETE /user/deleteUserInfo/1"));
        assertNull(server.userState("13800000001"));
        assertFalse(UserSession.isLoggedIn());
    }
}
