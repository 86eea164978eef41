/*
 * Runs a two-step password reset inside one content container: a request step that sends a
 * verification code and counts down, then a password step that submits the new password. The
 * fragments drive the flow through the public methods here. requestVerifyCode starts the code
 * request and the countdown, setAccount stores account and region and moves to the password step,
 * and submitPasswordReset sends account, password and region. Results arrive in handleLoadResult
 * keyed by loader id, and countdown ticks arrive in handleMessage2. onCreate calls initHandler
 * before anything can schedule a tick. Back moves from the password step to the request step, and
 * from the request step it closes the screen.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import app.fragment.ForgetPasswordFragment;
import app.fragment.PasswordInputFragment;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;

import java.util.HashMap;

/**
 * 忘记密码入口界面。
 */
public class ForgetPasswordActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks {
    private static final int LOADER_SEND_CAPTCHA = 20;
    /**
     * Id for the password submission, whose parameters come from the login parameter helper.
     */
    private static final int LOADER_LOGIN = 21;

    private static final int MSG_TICK_TIMER = 11;

    private FragmentManager fragmentManager;
    private ForgetPasswordFragment requestFragment;
    private PasswordInputFragment passwordFragment;
    private LoadingWidget loadingWidget;

    /**
     * True from the moment a code is requested until the final tick runs or showPasswordStep
     * cancels the countdown.
     */
    private boolean countingDown;
    /**
     * Controls what back does: true on the request step, false on the password step.
     */
    private boolean firstStep;

    private String account;
    private String region;

    private void initView() {
        fragmentManager = getSupportFragmentManager();

        requestFragment = new ForgetPasswordFragment();
        passwordFragment = new PasswordInputFragment();

        loadingWidget = (LoadingWidget) findViewById(R.id.loading);
        loadingWidget.setBackgroundMode(1);
    }

    public void backToRequestStep() {
        firstStep = true;
        passwordFragment.resetInput();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_push_in,
                R.anim.left_push_out);
        transaction.replace(R.id.content, requestFragment);
        transaction.commit();
    }

    public void submitPasswordReset(String password) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.toast_network_error);
            return;
        }

        loadingWidget.setLoadState(1);
        Bundle args = new Bundle();
        HashMap requestMap = RequestParams.buildLoginParams(account, password, region);
        args.putSerializable("loader_parameter", requestMap);
        // initLoader keeps an existing loader with the same id and ignores new args. A retry only
        // sends the new password because handleLoadResult destroys this loader after each result.
        getSupportLoaderManager().initLoader(LOADER_LOGIN, args, this);
    }

    public void closeActivity() {
        finish();
    }

    public void showPasswordStep() {
        firstStep = false;
        if (isCountingDown()) {
            cancelMessage2(MSG_TICK_TIMER);
            countingDown = false;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.left_push_in,
                R.anim.right_push_out);
        transaction.replace(R.id.content, passwordFragment);
        transaction.commit();
    }

    public boolean isCountingDown() {
        return countingDown;
    }

    public void setAccount(String account, String region) {
        this.account = account;
        this.region = region;
        showPasswordStep();
    }

    /**
     * 处理loader返回的数据。
     *
     */
    public void handleLoadResult(Loader loader, LoaderResult data) {
        if (loader.getId() == LOADER_SEND_CAPTCHA) {
            loadingWidget.setLoadState(0);
            if (data.status == 1) {
                ToastUtil.show(this, R.string.toast_captcha_success);
            } else {
                ToastUtil.show(this, R.string.toast_random_code_error);
                //发验证码失败，停止计时器
                cancelMessage2(MSG_TICK_TIMER);
                // After the pending tick is cancelled, a tick of 0 seconds is posted at once.
                // handleMessage2 treats it as the final tick, which clears countingDown and
                // re-enables the send button.
                scheduleCountdown(0, 0);
            }
        } else if (loader.getId() == LOADER_LOGIN) {
            loadingWidget.setLoadState(0);
            // A successful reset shows a toast and closes the screen. A rejection shows the
            // server's error text when it is present, and the generic message otherwise.
            if (data.status == 1) {
                ToastUtil.show(this, R.string.toast_change_account_success);
                closeActivity();
            } else {
                //更改密码被拒绝
                if (!TextUtils.isEmpty(data.errorMessage)) {
                    ToastUtil.show(this, data.errorMessage);
                } else {
                    ToastUtil.show(this, R.string.toast_change_account_error);
                }
            }
        }

        // Removing the finished loader lets the next request with this id start over with fresh
        // parameters.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    /**
     * Posts one tick that carries the seconds to display in arg1, after delay milliseconds.
     */
    private void scheduleCountdown(int seconds, long delay) {
        Message msg = Message.obtain();
        msg.what = MSG_TICK_TIMER;
        msg.arg1 = seconds;
        sendMessageDelayed(msg, delay);
    }

    /**
     * This is the initial step shown from onCreate, so it has no slide animation, unlike the
     * return path in backToRequestStep.
     */
    private void showRequestStep() {
        firstStep = true;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, requestFragment);
        transaction.commit();
    }

    /**
     * 获取修改密码的验证码，并开始倒计时。
     */
    public void requestVerifyCode(String account) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.toast_network_error);
            return;
        }
        // The flag is set and the first tick posted at once, before the code request's result is
        // known; a failed request stops the countdown later.
        countingDown = true;
        scheduleCountdown(60, 0);
        Bundle args = new Bundle();
        HashMap requestMap = RequestParams.buildCaptchaRequestParams(account, "change-password");
        args.putSerializable("loader_parameter", requestMap);
        getSupportLoaderManager().initLoader(LOADER_SEND_CAPTCHA,
                args, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_SEND_CAPTCHA) {
            ApiLoader loader = new ApiLoader(this, (HashMap) args.
                    getSerializable("loader_parameter"));
            return loader;
        } else if (id == LOADER_LOGIN) {
            ApiLoader loader = new ApiLoader(this, (HashMap) args.
                    getSerializable("loader_parameter"));
            return loader;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        if (firstStep) {
            closeActivity();
        } else {
            backToRequestStep();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        initHandler();
        initView();
        showRequestStep();
    }

    @Override
    protected void handleMessage2(Message msg) {
        if (msg.what == MSG_TICK_TIMER) {
            int seconds = msg.arg1;
            // Each tick above 1 shows its own value and schedules the next one a second later, and
            // tick 1 ends the countdown. For example, a start of 60 shows 60s, 59s and so on down
            // to 2s, then after about 59 seconds the button reads send again.
            if (seconds > 1) {
                scheduleCountdown(seconds - 1, 1000L);
                requestFragment.setSendCodeState(
                        false, seconds + "s");
            } else {
                countingDown = false;
                requestFragment.setSendCodeState(
                        true, getString(R.string.send));
            }
        }
    }

    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, ForgetPasswordActivity.class);
        activity.startActivity(intent);
    }
}
