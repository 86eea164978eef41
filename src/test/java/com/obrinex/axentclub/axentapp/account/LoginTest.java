/*
 * Drives LoginActivity through each login route: SMS code, password page and WeChat reply. It also
 * covers refusals that must send nothing, and the forgotten-password flow, all against the stub
 * server. Helpers open the activity the way the app does, record local broadcasts, fill fields and
 * tick the agreement box. A login counts as done when the activity finishes, UserSession holds the
 * expected id, exactly one login broadcast arrived and the cart summary was then requested.
 */
package com.obrinex.axentclub.axentapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.ForgetPasswordActivity;
import com.obrinex.axentclub.axentapp.activity.LoginActivity;
import com.obrinex.axentclub.axentapp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.util.BroadcastRegistry;
import app.util.UserSession;

public class LoginTest extends AppTestCase {

    /** Starts LoginActivity as its callers do, through LoginActivity.start. */
    static LoginActivity openLogin() {
        // A plain host activity catches the Intent that LoginActivity.start fires, so
        // LoginActivity is built from the same Intent its callers produce.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LoginActivity.start(from);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return login;
    }

    /**
     * Registers through the app's BroadcastRegistry and returns a live list that gets each
     * received action appended, so callers can check both which broadcasts came and how many.
     */
    static List<String> listen(String action) {
        List<String> received = new ArrayList<>();
        BroadcastRegistry.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return received;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Submits check this box first; without it a submit only toasts the agreement message.
     */
    private static void tick(Activity activity) {
        ((CheckBox) activity.findViewById(R.id.agreement_checkbox)).setChecked(true);
    }

    private void assertLoggedIn(LoginActivity login, List<String> broadcasts, String userId) {
        // Finishing is the sign that the login loader, which answers from a background thread, has
        // succeeded.
        waitFor(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        assertEquals(userId, UserSession.getId());
        // Equality with a one-element list proves the broadcast went out exactly once.
        assertEquals(List.of("axent_broadcast_login"), broadcasts);
        // the cart count is fetched with the kept session cookie
        waitFor(() -> server.requests().contains("GET /user/carts/summary"));
    }

    @Test
    public void smsCodeLogsIn() {
        List<String> broadcasts = listen("axent_broadcast_login");
        LoginActivity login = openLogin();
        type(login, R.id.phone, "13800000001");
        TextView send = login.findViewById(R.id.send_verification_code);
        send.performClick();
        idle();
        // The countdown starts on the tap itself, at 60s with the button disabled, before the
        // server answers.
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isEnabled());
        // The stub server keeps the code it issued for each phone, so the test reads it back.
        waitFor(() -> server.lastCaptcha("13800000001") != null);
        type(login, R.id.code, server.lastCaptcha("13800000001"));
        tick(login);
        login.findViewById(R.id.submit_button).performClick();
        assertLoggedIn(login, broadcasts, "1");
        // The cart count fetched after login reaches 3 for this account.
        waitFor(() -> Axentapp.getInstance().getCartCount() == 3);
    }

    @Test
    public void refusedCodeRequestStopsTheCountdown() {
        LoginActivity login = openLogin();
        // A two-digit phone makes the code request fail with a toast, and the countdown begun by
        // the tap must then be undone: the button is enabled, its label restored and no countdown
        // running.
        type(login, R.id.phone, "12");
        TextView send = login.findViewById(R.id.send_verification_code);
        send.performClick();
        waitFor(() -> "Enter a valid phone number".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isEnabled());
        assertEquals(login.getString(R.string.send_code), send.getText().toString());
        assertFalse(login.isCountingDown());
    }

    @Test
    public void untickedTermsOrEmptyPhoneSendNothing() {
        LoginActivity login = openLogin();
        type(login, R.id.phone, "13800000001");
        type(login, R.id.code, "123456");
        // With the box unticked, the submit only shows the agreement toast.
        login.findViewById(R.id.submit_button).performClick();
        assertEquals(login.getString(R.string.agree_policy), ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone, "");
        tick(login);
        login.findViewById(R.id.submit_button).performClick();
        assertEquals(login.getString(R.string.reg_phone_tips), ShadowToast.getTextOfLatestToast());
        // With an empty phone, asking for a code must not reach the server either.
        login.findViewById(R.id.send_verification_code).performClick();
        // The condition is true at once, so this only runs the final idle, letting posted work
        // finish before the server's request list is checked.
        waitFor(() -> true);
        assertTrue(server.requests().isEmpty());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void passwordPageLogsInAndGoesBack() throws InterruptedException {
        List<String> broadcasts = listen("axent_broadcast_login");
        LoginActivity login = openLogin();
        // This button switches to the password page, which has no code button, and the back button
        // brings the SMS page back.
        login.findViewById(R.id.login_third_party).performClick();
        idle();
        assertNull(login.findViewById(R.id.send_verification_code));
        login.findViewById(R.id.button_back).performClick();
        idle();
        assertNotNull(login.findViewById(R.id.send_verification_code));
        login.findViewById(R.id.login_third_party).performClick();
        idle();
        type(login, R.id.phone_input, "13800000001");
        type(login, R.id.password_input, "wrong-one");
        tick(login);
        login.findViewById(R.id.submit_button).performClick();
        // The server refuses the wrong password, and its message is shown as a toast.
        waitFor(() -> "The phone number or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());
        Thread.sleep(800); // LoginActivity drops a tap within 800 ms (wall clock) of the last one
        type(login, R.id.password_input, "demo1234");
        login.findViewById(R.id.submit_button).performClick();
        assertLoggedIn(login, broadcasts, "1");
    }

    @Test
    public void weixinReplyLogsIn() {
        List<String> broadcasts = listen("axent_broadcast_login");
        LoginActivity login = openLogin();
        tick(login);
        login.findViewById(R.id.login_wechat).performClick();
        // The WeChat button starts WXEntryActivity; it is built from that Intent and given a
        // SendAuth.Resp as the WeChat SDK would hand it over.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // On the stub server this code belongs to the account with id 2.
        resp.code = "wx-dealer-demo";
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        assertLoggedIn(login, broadcasts, "2");
        // The request carries type=login, unlike the type=bind request made when binding from the
        // account screen.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("third-party/weixin?type=login")));
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        LoginActivity login = openLogin();
        // The forgotten-password link is on the password page, so that page is opened first.
        login.findViewById(R.id.login_third_party).performClick();
        idle();
        login.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        idle();
        type(forget, R.id.phone, "13800000001");
        forget.findViewById(R.id.send_verification_code).performClick();
        waitFor(() -> server.lastCaptcha("13800000001") != null);
        type(forget, R.id.code, server.lastCaptcha("13800000001"));
        forget.findViewById(R.id.button_submit).performClick();
        idle();
        // Back after the code step must keep the activity open, with the code step's submit button
        // shown again and usable.
        forget.onBackPressed();
        idle();
        assertNotNull(forget.findViewById(R.id.button_submit));
        forget.findViewById(R.id.button_submit).performClick();
        idle();
        // A too-short password is refused without the activity closing.
        type(forget, R.id.et_password, "short");
        forget.findViewById(R.id.tv_submit).performClick();
        assertFalse(forget.isFinishing());
        type(forget, R.id.et_password, "newpass99");
        forget.findViewById(R.id.tv_submit).performClick();
        waitFor(forget::isFinishing);
        // The new password must log in, and after the session is cleared the old one must fail.
        loginAs("13800000001", "newpass99");
        UserSession.clearUser();
        // loginAs throws AssertionError on failure, which is the expected path here; if the old
        // password still works, the IllegalStateException escapes the catch and fails the test.
        try {
            loginAs("13800000001", "demo1234");
            throw new IllegalStateException("the old password still logs in");
        } catch (AssertionError expected) {
            assertFalse(UserSession.isLoggedIn());
        }
    }
}
