/*
 * Works through MyAccountActivity's rows for nickname, password, phone binding, WeChat and e-mail.
 * Each test logs in by calling the loader handlers directly, opens the account screen as the app
 * does, taps a row and drives the screen it starts. It then returns through pause and resume and
 * checks both the redrawn text and the user state the stub server keeps. openAccount sets the
 * controller field, so it must run before openRow, backToAccount or text.
 */
package com.obrinex.axentclub.axentapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.MyAccountActivity;
import com.obrinex.axentclub.axentapp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.loader.AsyncLoaderHandler;
import app.loader.LoaderResult;
import app.util.RequestParams;
import app.util.UserSession;

public class MyAccountTest extends AppTestCase {

    /**
     * A controller is kept, not just the activity, so that backToAccount can pause and resume the
     * same instance.
     */
    private ActivityController<MyAccountActivity> account;

    /** Opens MyAccountActivity as MyFragment's account entry does. */
    private MyAccountActivity openAccount() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyAccountActivity.start(from);
        account = Robolectric.buildActivity(MyAccountActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        return account.get();
    }

    /** Taps a row of MyAccountActivity and builds the screen it starts. */
    private <T extends Activity> T openRow(int rowId, Class<T> type) {
        account.get().findViewById(rowId).performClick();
        Intent next = shadowOf(account.get()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Back on MyAccountActivity: it redraws from the session in onResume. */
    private void backToAccount() {
        // Pausing then resuming runs onResume, where the screen reads the session again.
        account.pause().resume();
        idle();
    }

    private String text(int id) {
        return ((TextView) account.get().findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String state(String phone) {
        // The JSON that the stub server stores for the user with this phone.
        return server.userState(phone);
    }

    /** A WeChat-only account: no phone, no password. */
    private static void loginByWeixin(String code) {
        // Calls the same handler as the app's WeChat login, without any screen.
        LoaderResult result = new LoaderResult();
        result.params = RequestParams.buildWeixinLoginParams(code, "login");
        AsyncLoaderHandler.loginWithWeixin(result);
        // Status 1 is success, the same check loginAs makes.
        assertEquals(1, result.status);
    }

    @Test
    public void nicknameIsChanged() {
        loginAs("13800000001", "demo1234");
        openAccount();
        assertEquals("Demo User", text(R.id.nick_name));
        Activity modify = openRow(R.id.name_row, com.obrinex.axentclub.axentapp.activity.ModifyUserNameActivity.class);
        // An empty name and a 17-letter one are both refused before any request, which the check
        // below proves by finding no request mentioning a nickname.
        type(modify, R.id.name, "");
        modify.findViewById(R.id.submit).performClick();
        type(modify, R.id.name, "abcdefghijklmnopq");
        modify.findViewById(R.id.submit).performClick();
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("nickname")));
        type(modify, R.id.name, "Lin");
        modify.findViewById(R.id.submit).performClick();
        waitFor(modify::isFinishing);
        backToAccount();
        assertEquals("Lin", text(R.id.nick_name));
        assertTrue(state("13800000001").contains("\"nickname\":\"Lin\""));
    }

    @Test
    public void passwordIsChanged() {
        loginAs("13800000001", "demo1234");
        openAccount();
        Activity modify = openRow(R.id.password_row, com.obrinex.axentclub.axentapp.activity.ModifyPasswordActivity.class);
        // The server refuses the wrong old password with a toast, and the screen stays for another
        // try.
        type(modify, R.id.old_password_edit, "not-it");
        type(modify, R.id.new_password_edit, "changed77");
        modify.findViewById(R.id.submit).performClick();
        waitFor(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        type(modify, R.id.old_password_edit, "demo1234");
        modify.findViewById(R.id.submit).performClick();
        waitFor(modify::isFinishing);
        // Clearing the session and logging in with the new password proves the server stored it.
        UserSession.clearUser();
        loginAs("13800000001", "changed77");
    }

    @Test
    public void weixinUserBindsPhoneThenSetsPassword() {
        loginByWeixin("wx-new-user");
        openAccount();
        // A WeChat-only account shows the no_phone_bnd text on the phone row.
        assertEquals(account.get().getString(R.string.no_phone_bnd), text(R.id.tip_phone));
        // Without a bound phone, the password row only asks, by toast, for a phone to be bound
        // first.
        account.get().findViewById(R.id.password_row).performClick();
        assertEquals(account.get().getString(R.string.bind_phone_set_password_alert), ShadowToast.getTextOfLatestToast());

        Activity bind = openRow(R.id.phone_row, com.obrinex.axentclub.axentapp.activity.PhoneBindActivity.class);
        type(bind, R.id.text_phone, "13900000009");
        bind.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> server.lastCaptcha("13900000009") != null);
        type(bind, R.id.text_code, server.lastCaptcha("13900000009"));
        // The next button moves to the password step of the same activity.
        bind.findViewById(R.id.tv_next).performClick();
        type(bind, R.id.text_password, "phone1234");
        bind.findViewById(R.id.tv_bind_phone).performClick();
        waitFor(bind::isFinishing);
        backToAccount();
        assertEquals("13900000009", text(R.id.tip_phone));
        // The new phone's state keeps the WeChat link, so binding added the phone to the same
        // account.
        assertTrue(state("13900000009").contains("\"weixin\":true"));

        Activity set = openRow(R.id.password_row, com.obrinex.axentclub.axentapp.activity.SetPasswordActivity.class);
        set.findViewById(R.id.tv_send_code).performClick();
        // A code for this phone already exists from binding, so the wait also needs the
        // change-password code request, or it could pass on the old code.
        waitFor(() -> server.lastCaptcha("13900000009") != null
                && server.requests().stream().anyMatch(r -> r.contains("type=change-password")));
        type(set, R.id.et_verif_input, server.lastCaptcha("13900000009"));
        type(set, R.id.et_pwd_input, "setpass12");
        set.findViewById(R.id.tv_confirm).performClick();
        waitFor(set::isFinishing);
        backToAccount();
        // Once a password is set, the row offers to reset it.
        assertEquals(account.get().getString(R.string.reset_password), text(R.id.password_tip));
        UserSession.clearUser();
        loginAs("13900000009", "setpass12");
    }

    @Test
    public void weixinIsBound() {
        loginAs("13800000001", "demo1234");
        openAccount();
        // The WeChat row starts WXEntryActivity, whose response here asks the server to bind this
        // code.
        account.get().findViewById(R.id.weixin_row).performClick();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(account.get()).getNextStartedActivity()).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-demo-user";
        entry.onResp(resp);
        waitFor(() -> account.get().getString(R.string.bind_wechat_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(account.get().getString(R.string.tip_bind), text(R.id.tip_wechat));
        assertTrue(state("13800000001").contains("\"weixinCode\":\"wx-demo-user\""));
        assertTrue(server.requests().contains("GET /user/third-party/weixin?type=bind&code=wx-demo-user"));
    }

    /** The e-mail push that the server's confirmation would send, as JPush hands it to the app. */
    private void pushEmail(boolean bound, String email) {
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        // Nests the status and address inside the JSON string held by data; the address is joined
        // in unescaped.
        push.putExtra("cn.jpush.android.EXTRA", "{\"data\":\"{\\\"type\\\":\\\"email\\\",\\\"data\\\":{\\\"status\\\":"
                + bound + ",\\\"email\\\":\\\"" + email + "\\\"}}\"}");
        account.get().sendBroadcast(push);
        idle();
    }

    @Test
    public void emailIsBoundAndUnboundOncePerMinute() {
        loginAs("13800000002", "dealer1234");
        openAccount();
        Activity bind = openRow(R.id.email_row, com.obrinex.axentclub.axentapp.activity.BindEmailActivity.class);
        TextView action = bind.findViewById(R.id.action_btn_bind_email_v);
        type(bind, R.id.email_input_bind_email_v, "not-an-address");
        // An invalid address sends nothing; the count of e-mail requests below proves it.
        action.performClick();
        type(bind, R.id.email_input_bind_email_v, "dealer@example.com");
        action.performClick();
        waitFor(() -> bind.getString(R.string.send_email_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(state("13800000002").contains("\"email\":\"dealer@example.com\""));
        // A second tap within the minute is refused with a toast, and only one e-mail request
        // reached the server.
        action.performClick();
        assertEquals(bind.getString(R.string.operate_many), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /user/email")).count());

        // The push with status true confirms the binding, and the screen then shows the bound
        // address.
        pushEmail(true, "dealer@example.com");
        assertEquals(String.format(bind.getString(R.string.already_bind_email), "dealer@example.com"),
                ((TextView) bind.findViewById(R.id.email_label_bind_email_v)).getText().toString());
        backToAccount();
        assertEquals(account.get().getString(R.string.tip_bind), text(R.id.tip_email));
        // Once bound, the same button unbinds, sending DELETE, after which the stored address is
        // empty.
        action.performClick();
        waitFor(() -> server.requests().contains("DELETE /user/email"));
        waitFor(() -> state("13800000002").contains("\"email\":\"\""));
        // Unbinding falls under the same once-per-minute limit.
        action.performClick();
        assertEquals(bind.getString(R.string.operate_many), ShadowToast.getTextOfLatestToast());
        // The push with status false clears the binding, and the e-mail row goes back to the
        // unbound text.
        pushEmail(false, "");
        backToAccount();
        assertEquals(account.get().getString(R.string.no_phone_bnd), text(R.id.tip_email));
    }
}
