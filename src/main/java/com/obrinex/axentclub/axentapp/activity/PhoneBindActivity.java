/*
 * Binds a phone number in two steps shown in one layout. The first step takes the phone and a code
 * requested with loader 20, while a self-rescheduling message counts the send button down. The
 * second step, in codeSection, takes a password, and bindPhone sends phone, password and code with
 * loader 36. handleLoadResult turns each result into a toast, records the phone in UserSession
 * after a successful bind and finishes, and destroys the loader so the next initLoader with the
 * same id starts a new request. The system back key and the top-bar back button share handleBack,
 * which steps back one section before leaving.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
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

/**
 * Two-step screen: phone and code are entered first, then a password, and all three are sent
 * together. Loader ids 20 (code) and 36 (bind) must match across the request methods, onCreateLoader and
 * handleLoadResult.
 */
public class PhoneBindActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {
    /**
     * The what value of the countdown message. handleMessage2 matches on it, and cancelMessage2
     * uses it to remove a pending tick before the countdown is reset.
     */
    private static final int MSG_CODE_COUNTDOWN = 11;

    private TopBarWidget topBar;
    private LoadingWidget loadingWidget;

    /**
     * Views of the first step. phoneSection and codeSection are swapped between VISIBLE and GONE,
     * and handleBack uses codeSection's visibility to tell which step is showing.
     */
    private View phoneSection;
    private EditText phoneInput;
    private TextView sendCodeButton;
    private EditText codeInput;
    private TextView nextButton;

    /**
     * codeSection holds the password input, its visibility toggle and the submit button of the
     * second step.
     */
    private View codeSection;
    private EditText passwordInput;
    private ImageView passwordToggle;
    private TextView submitButton;

    /**
     * 启动手机号绑定页面。
     *
     * @param activity 发起绑定的Activity
     */
    public static void start(Activity activity) {
        // A null activity is ignored, so callers need no check of their own.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, PhoneBindActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        initView();
        initHandler();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onTopBarBackClick() {
        handleBack();
    }

    private void handleBack() {
        // Back is ignored while the loading widget reports that it is loading.
        if (loadingWidget.isLoadingState()) {
            return;
        }
        // From the second step, back restores the first step's subtitle and section instead of
        // finishing; the phone and code already typed stay in their fields.
        if (codeSection.getVisibility() == View.VISIBLE) {
            topBar.setSubtitleRes(R.string.phone_bind);
            KeyboardUtils.hideKeyboard(passwordInput);
            codeSection.setVisibility(View.GONE);
            phoneSection.setVisibility(View.VISIBLE);
            return;
        }
        finish();
    }

    private void initView() {
        topBar = findViewById(R.id.topbar);
        topBar.setTopBarBtnClickListener(this);
        topBar.setLeftTextVisible(true);
        topBar.setSubtitleRes(R.string.phone_bind).setSubtitleVisible(true);

        loadingWidget = findViewById(R.id.layout_loading);
        loadingWidget.setBackgroundMode(1);

        phoneSection = findViewById(R.id.phone_section);
        phoneInput = findViewById(R.id.text_phone);
        sendCodeButton = findViewById(R.id.tv_send_code);
        codeInput = findViewById(R.id.text_code);
        nextButton = findViewById(R.id.tv_next);

        codeSection = findViewById(R.id.code_section);
        passwordInput = findViewById(R.id.text_password);
        passwordToggle = findViewById(R.id.iv_visible);
        submitButton = findViewById(R.id.tv_bind_phone);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCode();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCodeStep();
            }
        });
        // Tag 1 marks the password as masked and 2 as shown. togglePasswordVisibility unboxes this
        // tag, so it must be set before the first tap.
        passwordToggle.setTag(1);
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePasswordVisibility();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindPhone();
            }
        });
    }

    /**
     * 开始倒计时
     *
     * @param time   总时间
     * @param millis 延迟
     */
    private void scheduleCountdown(int time, long millis) {
        // Each message carries the seconds left in arg1, and handleMessage2 posts the next one, so
        // a single call starts a whole chain. Sending 0 with no delay re-enables the button on the
        // next message.
        Message message = Message.obtain();
        message.what = MSG_CODE_COUNTDOWN;
        message.arg1 = time;
        sendMessageDelayed(message, millis);
    }

    /**
     * 校验手机号并请求验证码。
     */
    private void requestCode() {
        String phone = phoneInput.getText().toString();
        // Only an empty phone is rejected; no format check is made here.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(PhoneBindActivity.this, R.string.default_incorrect_phone);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(PhoneBindActivity.this, R.string.default_network_error);
            return;
        }

        // The countdown starts before the request and disables the button at once, so repeated
        // taps cannot start a second chain; handleLoadResult resets it if sending fails. Starting
        // from 60, the button shows 60s, 59s and so on down to 2s, one second apart, and is
        // re-enabled about 59 seconds later.
        scheduleCountdown(60, 0L);

        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter",
                RequestParams.buildCaptchaRequestParams(phone, "change-phone"));
        // initLoader reuses an existing loader with the same id and ignores the new bundle, which
        // is why handleLoadResult destroys loader 20 after each result.
        getSupportLoaderManager().initLoader(20, bundle, this);
    }

    /**
     * 校验验证码并进入密码验证步骤。
     */
    private void showCodeStep() {
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastUtil.show(PhoneBindActivity.this, R.string.default_incorrect_phone);
            return;
        }
        // The code is checked only for being non-empty; nothing verifies it until bindPhone sends
        // it.
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastUtil.show(PhoneBindActivity.this, R.string.default_incorrect_code);
            return;
        }
        topBar.setSubtitleRes(R.string.phone_bind_verify);
        // The password field is cleared every time the second step opens.
        passwordInput.setText("");

        // Cancelling the pending tick and posting 0 stops the countdown and re-enables the send
        // button, so a new code can be requested after stepping back.
        cancelMessage2(MSG_CODE_COUNTDOWN);
        scheduleCountdown(0, 0L);

        KeyboardUtils.hideKeyboard(codeInput);
        phoneSection.setVisibility(View.GONE);
        codeSection.setVisibility(View.VISIBLE);
    }

    private void togglePasswordVisibility() {
        // The (int) cast unboxes the tag set in initView. A value of 1 switches to visible text,
        // and any other value switches back to a masked password.
        int type = (int) passwordToggle.getTag();
        if (type == 1) {
            passwordToggle.setTag(2);
            passwordToggle.setImageResource(R.mipmap.eye_catch);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordToggle.setTag(1);
            passwordToggle.setImageResource(R.mipmap.eye);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * 根据验证码和密码绑定手机号。
     */
    private void bindPhone() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(PhoneBindActivity.this, R.string.default_incorrect_phone);
            return;
        }
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(PhoneBindActivity.this, R.string.default_incorrect_code);
            return;
        }
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(PhoneBindActivity.this, R.string.password_hint);
            return;
        }
        // The length must be 6 to 14 characters inclusive: 5 and 15 are rejected, while 6 and 14
        // pass.
        if (password.length() < 6 || password.length() > 14) {
            ToastUtil.show(PhoneBindActivity.this, R.string.default_incorrect_password);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(PhoneBindActivity.this, R.string.default_network_error);
            return;
        }
        KeyboardUtils.hideKeyboard(passwordInput);
        // Loading state 1 is set only for the bind request, and handleLoadResult sets 0 for either
        // id.
        loadingWidget.setLoadState(1);

        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter",
                RequestParams.buildPhoneCaptchaPasswordParams(phone, password, code));
        getSupportLoaderManager().initLoader(36, bundle, this);
    }

    /**
     * 获取验证码按钮显示文案。
     */
    private void setCountdownText(boolean enabled, String countdown) {
        // An empty countdown string keeps the current text and changes only the enabled state.
        if (!TextUtils.isEmpty(countdown)) {
            sendCodeButton.setText(countdown);
        }
        sendCodeButton.setEnabled(enabled);
    }

    @Override
    protected void handleMessage2(Message message) {
        switch (message.what) {
            case MSG_CODE_COUNTDOWN:
                int time = message.arg1;
                // When arg1 is above 1, the next tick is posted one second later with one less,
                // and the current value is shown with a trailing s. At 1 or less the chain ends
                // and the button offers a new request. Example: 3 shows 3s and posts 2, which
                // shows 2s and posts 1, which re-enables the button.
                if (time > 1) {
                    scheduleCountdown(time - 1, 1000L);
                    setCountdownText(false, time + "s");
                } else {
                    setCountdownText(true, getString(R.string.reacquire));
                }
                break;
            default:
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Both ids build the same ApiLoader from the serialized parameter map; any other id yields
        // null.
        switch (id) {
            case 20:
            case 36:
                return new ApiLoader(this,
                        (HashMap) args.getSerializable("loader_parameter"));
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void handleLoadResult(Loader loader, LoaderResult result) {
        if (loader.getId() == 20) {
            loadingWidget.setLoadState(0);
            // Status 1 is the only success value. Any other status shows result.errorMessage when
            // it is non-empty, and a default text otherwise.
            if (result.status == 1) {
                ToastUtil.show(this, R.string.default_send_code_success);
            } else {
                if (!TextUtils.isEmpty(result.errorMessage)) {
                    ToastUtil.show(this, result.errorMessage);
                } else {
                    ToastUtil.show(this, R.string.default_send_code_fail);
                }
                // A failed send stops the countdown at once, so the user can retry without
                // waiting.
                cancelMessage2(MSG_CODE_COUNTDOWN);
                scheduleCountdown(0, 0L);
            }
        } else if (loader.getId() == 36) {
            loadingWidget.setLoadState(0);
            if (result.status == 1) {
                ToastUtil.show(this, R.string.bind_success);
                // Loader 返回成功后：本地记录新的手机号。
                UserSession.setPhone((String) result.params.get("phone"));
                // finish does not return from this method, so the loader is still destroyed below.
                finish();
            } else {
                if (!TextUtils.isEmpty(result.errorMessage)) {
                    ToastUtil.show(this, result.errorMessage);
                } else {
                    ToastUtil.show(this, R.string.bind_fail);
                }
            }
        }

        // Destroying the loader after each result lets the next initLoader with this id run a
        // fresh request instead of delivering this result again.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }
}
