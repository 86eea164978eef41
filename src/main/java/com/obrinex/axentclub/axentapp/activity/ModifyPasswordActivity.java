/*
 * Lets a signed-in user change their password. submit checks the two fields locally, shows the
 * loading widget and starts an ApiLoader under id 31. handleLoadResult then reports the outcome
 * and closes the screen on success. The eye icon switches only the new-password field between
 * masked and visible text, and keeps its current state as an Integer view tag. Back presses from
 * the system or the top bar go through finishIfNotLoading, so the screen cannot be left while the
 * request is shown as running.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.util.KeyboardUtils;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.HashMap;

public class ModifyPasswordActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    private TopBarWidget topBarWidget;
    private LoadingWidget loadingWidget;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private ImageView passwordToggle;
    private TextView submitButton;

    /**
     * Shared by onBackPressed, onTopBarBackClick and the success path. While loadingWidget reports
     * a loading state the call does nothing, so the activity stays open until the loader result
     * arrives.
     */
    private void finishIfNotLoading() {
        if (this.loadingWidget.isLoadingState()) {
            return;
        }
        finish();
    }

    /**
     * Checks run in this order and stop at the first failure with a toast: empty old password,
     * empty new password, new password length, then network. Only after all of them pass is the
     * keyboard hidden and the request started.
     */
    private void submit() {
        String oldPassword = this.oldPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.show(this, R.string.reset_password_empty);
            return;
        }
        String newPassword = this.newPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show(this, R.string.input_password_empty);
            return;
        }
        // Bounds are inclusive: a 6 or 14 character password passes, while "abc12" (5) or a 15
        // character one is refused. The old password is checked only for emptiness.
        if (newPassword.length() < 6 || newPassword.length() > 14) {
            ToastUtil.show(this, R.string.password_length_error);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.network_invalid);
            return;
        }
        KeyboardUtils.hideKeyboard(this.oldPasswordEdit);
        this.loadingWidget.setLoadState(1);
        Bundle args = new Bundle();
        args.putSerializable("loader_parameter", RequestParams.buildChangePasswordParams(oldPassword, newPassword));
        // Id 31 must match the ids tested in onCreateLoader and handleLoadResult. onCreateLoader
        // reads the parameter map back from this Bundle under "loader_parameter".
        getSupportLoaderManager().initLoader(31, args, this);
    }

    // Tag 1: password hidden, tag 2: password shown
    private void togglePasswordVisibility() {
        // The cast relies on initView having set the tag. initView sets it to 1 before attaching
        // the click listener, so the first tap moves to the visible state 2.
        int currentState = (Integer) this.passwordToggle.getTag();
        if (currentState == 1) {
            this.passwordToggle.setTag(2);
            this.passwordToggle.setImageResource(R.mipmap.eye_opened);
            // Both branches keep TYPE_CLASS_TEXT and change only the variation: visible password
            // here, masked password below.
            this.newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            return;
        }
        this.passwordToggle.setTag(1);
        this.passwordToggle.setImageResource(R.mipmap.eye_closed);
        this.newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ModifyPasswordActivity.class);
        activity.startActivity(intent);
    }

    private void initView() {
        this.topBarWidget = (TopBarWidget) findViewById(R.id.top_bar);
        this.topBarWidget.setTopBarBtnClickListener(this);
        this.topBarWidget.setLeftTextVisible(true);
        this.topBarWidget.setSubtitleRes(R.string.modify_password_title).setSubtitleVisible(true);
        this.loadingWidget = (LoadingWidget) findViewById(R.id.root_loading);
        this.loadingWidget.setBackgroundMode(1);
        this.oldPasswordEdit = (EditText) findViewById(R.id.old_password_edit);
        this.newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
        this.passwordToggle = (ImageView) findViewById(R.id.password_toggle);
        this.submitButton = (TextView) findViewById(R.id.submit);
        this.passwordToggle.setTag(1);
        this.passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPasswordActivity.this.togglePasswordVisibility();
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPasswordActivity.this.submit();
            }
        });
    }

    /**
     * Results for other ids are not reported, but every loader passed in is destroyed at the end.
     * Without destroyLoader, a second submit would call initLoader(31) on the finished loader and
     * receive its old result again instead of sending a new request.
     */
    public void handleLoadResult(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == 31) {
            // Cleared before finishIfNotLoading, so the loading check there does not block the
            // close on success.
            this.loadingWidget.setLoadState(0);
            if (loaderResult.status == 1) {
                ToastUtil.show(this, R.string.modify_password_success);
                finishIfNotLoading();
            } else if (!TextUtils.isEmpty(loaderResult.errorMessage)) {
                ToastUtil.show(this, loaderResult.errorMessage);
            } else {
                ToastUtil.show(this, R.string.modify_password_failure);
            }
        }
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        handleLoadResult(loader, (LoaderResult) obj);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onTopBarBackClick() {
        finishIfNotLoading();
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        if (31 == i) {
            return new ApiLoader(this, (HashMap) bundle.getSerializable("loader_parameter"));
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        finishIfNotLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);
        initView();
    }
}
