/*
 * Settings screen that opens the user agreement and about pages, measures and clears a local cache
 * directory, checks for updates, and offers logout and account cancellation. A single click
 * listener dispatches on view id, and the cache, logout and cancel actions go through a
 * ConfirmDialog first. Cache work runs on plain threads, which report back through handler
 * messages 11 (new size) and 12 (cleared) to handleMessage2. Network calls use loaders 16 (update
 * check), 43 (push unregistration) and 64 (account cancellation), all routed to handleLoadResult,
 * which destroys each loader after handling it.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.CheckUpdateBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.HashMap;

import app.config.ApiConfig;
import app.dialog.ConfirmDialog;
import app.dialog.UpdateDialog;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.AppPreferences;
import app.util.BroadcastRegistry;
import app.util.FileSystemUtils;
import app.util.PackageUtil;
import app.util.NetworkUtils;
import app.util.NumberFormatUtil;
import app.util.RequestParams;
import app.util.ToastUtil;
import app.util.UserSession;

public class SettingActivity extends BaseTopBarActivity
        implements LoaderManager.LoaderCallbacks {

    private TopBarWidget topBarWidget;

    private LoadingWidget loadingWidget;
    private View userAgreementView;
    private View clearCacheView;
    private View checkUpdateView;
    private View aboutView;
    private View cancelAccountView;
    private View logoutView;

    private TextView cacheSizeView;

    /**
     * Measures the directory off the main thread and hands the figure to handleMessage2 as message
     * 11, instead of setting the text view from this worker thread.
     */
    private void loadCacheSize() {
        new Thread() {
            public void run() {

                String dir = FileSystemUtils.getAxentClubDir();
                long size = FileSystemUtils.getFileSize(dir);

                // Multiplying by 1.0f makes the division floating point: 3,670,016 bytes / 1024 /
                // 1024 gives 3.5, where long division would give 3. The result is then passed to
                // roundFloat with 1.
                float sizeMb = NumberFormatUtil.roundFloat(size * 1.0f / 1024 / 1024, 1);

                Message msg = Message.obtain();
                msg.what = 11;
                msg.obj = String.valueOf(sizeMb);
                sendMessageDelayed(msg, 0);
            }
        }.start();
    }

    /**
     * When offline it does nothing and shows no toast. Otherwise it enters the loading state and
     * runs loader 16 without arguments, which is why onCreateLoader builds that loader without
     * reading args.
     */
    private void checkUpdate() {

        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        loadingWidget.setLoadState(1);
        getSupportLoaderManager().initLoader(16, null, this);
    }

    /**
     * After the directory contents are deleted, message 12 makes handleMessage2 call loadCacheSize
     * again. The label then shows the size measured after clearing rather than an assumed zero.
     */
    private void clearCache() {
        new Thread() {
            public void run() {

                FileSystemUtils.clearDirectory(FileSystemUtils.getAxentClubDir());

                Message msg = Message.obtain();
                msg.what = 12;
                sendMessageDelayed(msg, 0);
            }
        }.start();
    }

    /**
     * Push unregistration is started first, reading its registration id from AppPreferences. Then
     * the stored user is cleared, the cart count is refreshed, and a local
     * "axent_broadcast_logout" broadcast is sent so receivers registered elsewhere can react
     * before this screen finishes.
     */
    private void logout() {

        // 解播推送
        unregisterPush();

        // 删除用户信息
        UserSession.clearUser();

        Axentapp.getInstance().refreshCartCount();

        BroadcastRegistry.getInstance().sendLocal(new Intent("axent_broadcast_logout"));

        // 关闭Activity
        finish();
    }

    /**
     * Sends the UserSession id through loader 64 with no loading state shown; an offline device
     * returns silently. The local logout happens only when handleLoadResult sees a successful
     * reply with data.
     */
    private void cancelAccount() {

        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        Bundle args = new Bundle();
        args.putSerializable("loader_parameter", RequestParams.buildUserIdParams(UserSession.getId()));
        getSupportLoaderManager().initLoader(64, args, this);
    }

    /**
     * Each confirm dialog dismisses itself on either button, and only the positive button runs the
     * action.
     */
    private void showClearCacheDialog() {

        final ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this);
        dialog.setMessage(2131492939);
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clearCache();
            }
        });
        dialog.show();
    }

    private void showLogoutDialog() {

        final ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this);
        dialog.setMessage(2131493251);
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logout();
            }
        });
        dialog.show();
    }

    private void showCancelAccountDialog() {

        final ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this);
        dialog.setMessage(2131493038);
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelAccount();
            }
        });
        dialog.show();
    }

    private void showUpdateDialog(CheckUpdateBean info) {

        UpdateDialog dialog = new UpdateDialog(SettingActivity.this);
        dialog.setUpdateInfo(info);
        dialog.show();
    }

    /**
     * All six rows share this listener; any other id falls to the default branch and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.rl_user_agreement:

                    CommonWebActivity.start(SettingActivity.this, ApiConfig.userAgreementUrl, getString(R.string.user_agreement));
                    break;

                case R.id.rl_clear_cache:

                    showClearCacheDialog();
                    break;

                case R.id.rl_check_update:

                    checkUpdate();
                    break;

                case R.id.rl_about:

                    AboutActivity.start(SettingActivity.this);
                    break;

                case R.id.ll_cancel_account:

                    showCancelAccountDialog();
                    break;

                case R.id.ll_logout:

                    showLogoutDialog();
                    break;

                default:
                    break;
            }
        }
    };

    public static void launch(Activity activity) {

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Skipped when offline or when no registration id is stored. Otherwise it starts loader 43,
     * whose result handleLoadResult ignores.
     */
    private void unregisterPush() {

        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        String registrationId = AppPreferences.getInstance().getString("jpush_registration_id");
        if (TextUtils.isEmpty(registrationId)) {
            return;
        }

        Bundle args = new Bundle();
        args.putSerializable("loader_parameter", RequestParams.buildJpushRegistrationParams(registrationId));
        getSupportLoaderManager().initLoader(43, args, this);
    }

    /**
     * Called once from onCreate, so the cancel and logout rows reflect the login state at the
     * moment the screen opened.
     */
    private void updateAccountViews() {

        if (UserSession.isLoggedIn()) {
            cancelAccountView.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.VISIBLE);
        }
        else {
            cancelAccountView.setVisibility(View.GONE);
            logoutView.setVisibility(View.GONE);
        }
    }

    private void initView() {

        topBarWidget = (TopBarWidget) findViewById(R.id.top_bar_widget);
        topBarWidget.setTopBarBtnClickListener(this);
        topBarWidget.setBackIconVisible(true);
        topBarWidget.setTitleRes(2131493239).setTitleVisible(true);

        loadingWidget = (LoadingWidget) findViewById(R.id.loading_widget);
        loadingWidget.setBackgroundMode(1);

        userAgreementView = findViewById(R.id.rl_user_agreement);
        clearCacheView = findViewById(R.id.rl_clear_cache);
        checkUpdateView = findViewById(R.id.rl_check_update);

        // The update row is hidden for the "googleplay" channel. Its listener is still attached
        // below, but a view set to GONE receives no taps.
        String channel = PackageUtil.getChannelName();
        if (channel != null && channel.equals("googleplay")) {
            checkUpdateView.setVisibility(View.GONE);
        }

        aboutView = findViewById(R.id.rl_about);
        cancelAccountView = findViewById(R.id.ll_cancel_account);
        logoutView = findViewById(R.id.ll_logout);

        cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);

        userAgreementView.setOnClickListener(clickListener);
        clearCacheView.setOnClickListener(clickListener);
        checkUpdateView.setOnClickListener(clickListener);
        aboutView.setOnClickListener(clickListener);
        cancelAccountView.setOnClickListener(clickListener);
        logoutView.setOnClickListener(clickListener);
    }

    public void handleLoadResult(Loader loader, LoaderResult result) {

        // A null result, a non-success status or null data all show the same failure toast. Only a
        // full success casts data to CheckUpdateBean and opens UpdateDialog.
        if (16 == loader.getId()) {

            loadingWidget.setLoadState(0);

            if (result != null && result.status == 1 && result.data != null) {
                CheckUpdateBean info = (CheckUpdateBean) result.data;
                showUpdateDialog(info);

            } else {
                ToastUtil.show(SettingActivity.this, 2131492919);
            }

        } else if (43 == loader.getId()) {

            // nothing to handle after unregistering push

        } else if (64 == loader.getId()) {

            // A failed cancellation leaves the user logged in and shows nothing.
            if (result != null && result.status == 1 && result.data != null) {

                // 退出登录
                logout();
            }
        }

        // Destroyed so a later tap can start the same id with fresh arguments instead of receiving
        // this cached result.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        handleLoadResult(loader, (LoaderResult) result);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Loader 16 takes no parameters and gets a bare ApiLoader, while 43 and 64 read their map
        // from "loader_parameter". Unknown ids return null.
        if (16 == id) {
            return new ApiLoader(this);
        }
        else if (43 == id) {
            return new ApiLoader(this, (HashMap) args.getSerializable("loader_parameter"));
        }
        else if (64 == id) {
            return new ApiLoader(this, (HashMap) args.getSerializable("loader_parameter"));
        }

        return null;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Called when the loader resets
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(2131296323);

        // initHandler is called before loadCacheSize, whose worker thread posts message 11.
        initHandler();
        initView();
        updateAccountViews();
        loadCacheSize();
    }

    @Override
    protected void handleMessage2(Message msg) {

        // The worker threads can post after the user has left the screen; a finishing activity
        // drops the message instead of updating its views.
        if (isFinishing()) {
            return;
        }

        switch (msg.what) {

            case 11:

                String cacheSize = (String) msg.obj;
                // Shows the value with an "M" suffix, for example "3.5M".
                cacheSizeView.setText(cacheSize + "M");
                break;

            case 12:

                loadCacheSize();
                break;
        }
    }
}
