/*
 * Lets a user set a password by requesting a verification code for the phone stored in
 * UserSession, then submitting that code with a new password. Tapping sendCodeView calls
 * requestChangePasswordCode, which starts a 60-second countdown through handler message 11 and
 * runs loader 20. Tapping confirmView validates the inputs in attemptSetPassword and runs loader
 * 21. Both loaders report to handleLoadResult, which clears the loading state, shows a toast and
 * destroys the loader. Back navigation is ignored while loadingWidget reports a loading state.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.HashMap;

import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.KeyboardUtils;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import app.util.UserSession;

public class SetPasswordActivity extends BaseTopBarActivity
        implements LoaderManager.LoaderCallbacks {

    private TopBarWidget topBarWidget;

    private LoadingWidget loadingWidget;
    /**
     * Bound to the verification-code field et_verif_input; attemptSetPassword reads it as the
     * code, not as a password.
     */
    private EditText oldPasswordInput;
    private TextView sendCodeView;
    private EditText newPasswordInput;
    private ImageView passwordToggleIcon;
    private TextView confirmView;

    /**
     * The back key, the top-bar back button and a successful submit all use this. It returns
     * without finishing while loadingWidget reports a loading state, so the screen cannot be left
     * while a request is running.
     */
    private void checkBack() {

        if (loadingWidget.isLoadingState()) {
            return;
        }
        finish();
    }

    /**
     * Posts handler message 11 with the seconds left in arg1. handleMessage2 displays that value
     * and posts the next one, so a single call starts a self-repeating chain.
     */
    private void scheduleCountdown(int remaining, long delayMillis) {
        Message message = Message.obtain();
        message.what = 11;
        message.arg1 = remaining;
        this.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Checks run in this order: a stored phone, a non-empty code, a non-empty password, a length
     * of 6 to 14, then network access. The first failure shows its toast and stops, except a
     * missing phone, which returns silently.
     */
    private void attemptSetPassword() {

        String phone = UserSession.getPhone();
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        String verifyCode = oldPasswordInput.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {

            ToastUtil.show(this, 2131492928);
            return;
        }

        String password = newPasswordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {

            ToastUtil.show(this, 2131493079);
            return;
        }

        // Both bounds are inclusive: a password of 6 or 14 characters passes, while 5 or 15 is
        // rejected.
        if (password.length() < 6 || password.length() > 14) {
            ToastUtil.show(this, 2131493078);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(SetPasswordActivity.this, 2131493056);
            return;
        }

        // Hides the keyboard and enters the loading state before the request starts, so checkBack
        // ignores back presses until handleLoadResult resets the state.
        KeyboardUtils.hideKeyboard(newPasswordInput);
        loadingWidget.setLoadState(1);

        Bundle args = new Bundle();
        // The phone, new password and code are packed into the map that onCreateLoader reads back
        // under the same "loader_parameter" key.
        args.putSerializable("loader_parameter", RequestParams.buildLoginParams(phone, password, verifyCode));
        getSupportLoaderManager().initLoader(21, args, this);
    }

    /**
     * The icon's tag records the mode: 1 means characters are masked and 2 means they are shown.
     * initView sets the tag to 1 before attaching the click listener, so the int cast finds a tag
     * on the first tap.
     */
    private void togglePasswordVisibility() {

        if ((int) passwordToggleIcon.getTag() == 1) {
            passwordToggleIcon.setTag(2);
            passwordToggleIcon.setImageResource(2131427370);
            newPasswordInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                    EditorInfo.TYPE_CLASS_TEXT);

        } else {

            passwordToggleIcon.setTag(1);
            passwordToggleIcon.setImageResource(2131427369);
            newPasswordInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD |
                    EditorInfo.TYPE_CLASS_TEXT);
        }
    }

    public static void launch(Activity activity) {

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, SetPasswordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * A null or empty text leaves the current label unchanged and only switches the enabled state.
     */
    private void updateSendCodeView(boolean enabled, String text) {

        if (!TextUtils.isEmpty(text)) {
            sendCodeView.setText(text);
        }
        sendCodeView.setEnabled(enabled);
    }

    private void initView() {

        topBarWidget = (TopBarWidget) findViewById(R.id.top_bar_widget);
        topBarWidget.setTopBarBtnClickListener(this);
        topBarWidget.setBackIconVisible(true);
        topBarWidget.setTitleRes(2131493034).setTitleVisible(true);

        loadingWidget = (LoadingWidget) findViewById(R.id.loading_widget);
        loadingWidget.setBackgroundMode(1);

        oldPasswordInput = (EditText) findViewById(R.id.et_verif_input);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        newPasswordInput = (EditText) findViewById(R.id.et_pwd_input);
        passwordToggleIcon = (ImageView) findViewById(R.id.iv_visible_toggle);
        confirmView = (TextView) findViewById(R.id.tv_confirm);

        // Passes the phone from UserSession, so no request is sent when no phone is stored.
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChangePasswordCode(UserSession.getPhone());
            }
        });

        passwordToggleIcon.setTag(1);
        passwordToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSetPassword();
            }
        });
    }

    public void handleLoadResult(Loader loader, LoaderResult result) {

        // Loader 20 is the code request. On success it only shows a toast, because the countdown
        // is already running. On failure it shows the server message or a fallback, then posts a
        // count of 0, which handleMessage2 treats as the end of the countdown and uses to
        // re-enable the button.
        if (loader.getId() == 20) {

            loadingWidget.setLoadState(0);

            if (result.status == 1) {
                ToastUtil.show(SetPasswordActivity.this, 2131492930);
            }
            else {

                if (!TextUtils.isEmpty(result.errorMessage)) {
                    ToastUtil.show(SetPasswordActivity.this, result.errorMessage);
                }
                else {
                    ToastUtil.show(SetPasswordActivity.this, 2131492929);
                }

                cancelMessage2(11);
                scheduleCountdown(0, 0);
            }

        } else if (loader.getId() == 21) {

            loadingWidget.setLoadState(0);

            // Loader 21 is the password submit. On success it records in UserSession that a
            // password is set, then closes the screen through checkBack, which runs after
            // setLoadState(0) above.
            if (result.status == 1) {

                ToastUtil.show(this, 2131493237);
                UserSession.setPasswordSet(true);

                checkBack();
            }
            else {

                if (!TextUtils.isEmpty(result.errorMessage)) {
                    ToastUtil.show(SetPasswordActivity.this, result.errorMessage);
                }
                else {
                    ToastUtil.show(SetPasswordActivity.this, 2131493236);
                }
            }
        }

        // Destroying the loader lets the next initLoader with the same id build a fresh ApiLoader
        // instead of redelivering this result.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    /**
     * Checks the network before the phone, so an offline user sees a toast even when no phone is
     * stored. The countdown starts before the request is sent, so the button is disabled from the
     * first tick instead of after the reply.
     */
    public void requestChangePasswordCode(String phone) {

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(SetPasswordActivity.this, 2131493056);
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            return;
        }

        scheduleCountdown(60, 0);

        Bundle args = new Bundle();
        args.putSerializable("loader_parameter", RequestParams.buildCaptchaRequestParams(phone, "change-password"));
        getSupportLoaderManager().initLoader(20, args, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        handleLoadResult(loader, (LoaderResult) result);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Ids 20 and 21 build the same kind of ApiLoader from the map stored under
        // "loader_parameter"; any other id returns null.
        if (id == 20) {
            return new ApiLoader(this, (HashMap) args.getSerializable("loader_parameter"));
        }
        else if (id == 21) {
            return new ApiLoader(this, (HashMap) args.getSerializable("loader_parameter"));
        }

        return null;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Called when the loader resets
    }

    @Override
    public void onTopBarBackClick() {
        checkBack();
    }

    @Override
    public void onBackPressed() {
        checkBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(2131296322);

        initView();
        initHandler();
    }

    @Override
    protected void handleMessage2(Message msg) {

        // Example: a countdown from 60 shows "60s" with the button disabled, then posts 59 one
        // second later, continuing down to "2s". A message carrying 1, or the 0 posted after a
        // failed code request, re-enables the button with its string-resource label.
        if (msg.what == 11) {

            int remaining = msg.arg1;
            if (remaining > 1) {

                scheduleCountdown(remaining - 1, 1000);

                String buffer = remaining + "s";
                updateSendCodeView(false, buffer);

            } else {

                String buffer = getString(2131493201);
                updateSendCodeView(true, buffer);
            }
        }
    }
}
