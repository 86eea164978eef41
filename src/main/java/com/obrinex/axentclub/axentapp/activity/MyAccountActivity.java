/*
 * Shows the signed-in user's account summary from UserSession: avatar, nickname, password state,
 * bound phone, WeChat and email. Each row opens the screen that changes its value. refreshViews
 * rereads UserSession in every onResume, so changes made on those screens appear on return, and
 * the same call fills the first display after onCreate. WeChat binding runs in two steps: the row
 * starts WXEntryActivity, and a code arriving as a local broadcast is passed by
 * AccountBroadcastReceiver to bindWeixin, which sends an ApiLoader request under id 22. The
 * receiver is registered in onCreate, removed in onDestroy, and also refreshes the views when the
 * avatar changes.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.util.BroadcastRegistry;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import app.util.UserSession;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.obrinex.axentclub.axentapp.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class MyAccountActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    private TopBarWidget topBarWidget;
    private LoadingWidget loadingWidget;
    private View iconRow;
    private View nameRow;
    private View passwordRow;
    private View phoneRow;
    private View wechatRow;
    private View emailRow;
    private CircleImageView avatarView;
    private ImageView phoneStatusIcon;
    private ImageView wechatStatusIcon;
    private ImageView emailStatusIcon;
    private TextView nicknameText;
    private TextView passwordText;
    private TextView phoneText;
    private TextView wechatText;
    private TextView emailText;
    /**
     * Null until onCreate registers it; unregisterReceiver checks for that.
     */
    private AccountBroadcastReceiver accountReceiver;
    /**
     * One listener serves all six rows and picks the action from the clicked view's id. A row
     * reacts only if bindClickListeners attached this listener to it and its id has a case here.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.email_row:
                    BindEmailActivity.start(MyAccountActivity.this);
                    break;
                case R.id.icon_row:
                    SelectUserIconActivity.launch(MyAccountActivity.this);
                    break;
                case R.id.name_row:
                    ModifyUserNameActivity.start(MyAccountActivity.this);
                    break;
                case R.id.password_row:
                    // A password can only be set once a phone number is bound
                    if (TextUtils.isEmpty(UserSession.getPhone())) {
                        ToastUtil.show(MyAccountActivity.this, R.string.bind_phone_set_password_alert);
                    } else if (UserSession.isPasswordSet()) {
                        ModifyPasswordActivity.start(MyAccountActivity.this);
                    } else {
                        SetPasswordActivity.launch(MyAccountActivity.this);
                    }
                    break;
                case R.id.phone_row:
                    // Once a phone is bound this row does nothing; it opens binding only while no
                    // phone is stored.
                    if (TextUtils.isEmpty(UserSession.getPhone())) {
                        PhoneBindActivity.start(MyAccountActivity.this);
                    }
                    break;
                case R.id.weixin_row:
                    // Nothing comes back to this call. A WeChat code reaches this screen only
                    // through the "axent_broadcast_weixin_login" broadcast that
                    // AccountBroadcastReceiver handles.
                    WXEntryActivity.launchForLogin(MyAccountActivity.this);
                    break;
            }
        }
    };

    /**
     * A missing or empty code ends the attempt with no message, while a lack of network shows a
     * toast. Otherwise the loading widget is shown and the code is sent with the mode "bind"
     * through RequestParams.buildWeixinLoginParams.
     */
    private void bindWeixin(String weixinCode) {
        if (TextUtils.isEmpty(weixinCode)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.network_invalid);
            return;
        }
        this.loadingWidget.setLoadState(1);
        Bundle args = new Bundle();
        args.putSerializable("loader_parameter", RequestParams.buildWeixinLoginParams(weixinCode, "bind"));
        // Id 22 must match the checks in onCreateLoader and handleLoadResult.
        getSupportLoaderManager().initLoader(22, args, this);
    }

    private void finishIfNotLoading() {
        if (this.loadingWidget.isLoadingState()) {
            return;
        }
        finish();
    }

    /**
     * Both actions share one receiver object, so the single unregister in onDestroy removes both.
     */
    private void registerReceiver() {
        this.accountReceiver = new AccountBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("axent_broadcast_weixin_login");
        filter.addAction("axent_broadcast_user_icon_changed");
        BroadcastRegistry.getInstance().registerReceiver(this.accountReceiver, filter);
    }

    private class AccountBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("axent_broadcast_weixin_login".equals(action)) {
                // An absent "weixin_code" extra gives null, which bindWeixin drops silently.
                String weixinCode = intent.getStringExtra("weixin_code");
                MyAccountActivity.this.bindWeixin(weixinCode);
            } else if ("axent_broadcast_user_icon_changed".equals(action)) {
                // The new avatar URL is not read from the intent; refreshViews reloads it from
                // UserSession.
                MyAccountActivity.this.refreshViews();
            }
        }
    }

    private void bindClickListeners() {
        this.iconRow.setOnClickListener(this.rowClickListener);
        this.nameRow.setOnClickListener(this.rowClickListener);
        this.passwordRow.setOnClickListener(this.rowClickListener);
        this.phoneRow.setOnClickListener(this.rowClickListener);
        this.wechatRow.setOnClickListener(this.rowClickListener);
        this.emailRow.setOnClickListener(this.rowClickListener);
    }

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MyAccountActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Skips the call when registerReceiver never ran.
     */
    private void unregisterReceiver() {
        if (this.accountReceiver != null) {
            BroadcastRegistry.getInstance().unregisterReceiver(this.accountReceiver);
        }
    }

    /**
     * Each section picks its text, colour and icon from one UserSession value. Filled values use
     * text_second, and missing ones show a placeholder string in text_gray_second. The avatar is
     * loaded only when a header URL exists; otherwise the image view keeps what it already shows.
     */
    private void refreshViews() {
        if (!TextUtils.isEmpty(UserSession.getHeader())) {
            ImageLoader.getInstance().displayImage(UserSession.getHeader(), this.avatarView);
        }
        if (TextUtils.isEmpty(UserSession.getNickname())) {
            this.nicknameText.setText(R.string.nickname_tip);
            this.nicknameText.setTextColor(getResources().getColor(R.color.text_gray_second));
        } else {
            this.nicknameText.setText(UserSession.getNickname());
            this.nicknameText.setTextColor(getResources().getColor(R.color.text_second));
        }
        if (UserSession.isPasswordSet()) {
            this.passwordText.setText(R.string.reset_password);
            this.passwordText.setTextColor(getResources().getColor(R.color.text_second));
        } else {
            this.passwordText.setText(R.string.password_not_set);
            this.passwordText.setTextColor(getResources().getColor(R.color.text_gray_second));
        }
        if (TextUtils.isEmpty(UserSession.getPhone())) {
            this.phoneStatusIcon.setImageResource(R.mipmap.ic_red_error);
            this.phoneText.setText(R.string.no_phone_bnd);
            this.phoneText.setTextColor(getResources().getColor(R.color.text_gray_second));
        } else {
            this.phoneStatusIcon.setImageResource(R.mipmap.ic_green_success);
            this.phoneText.setText(UserSession.getPhone());
            this.phoneText.setTextColor(getResources().getColor(R.color.text_second));
        }
        // WeChat state comes from the isWeixinBound flag, which handleLoadResult sets to true
        // after a successful bind.
        if (UserSession.isWeixinBound()) {
            this.wechatStatusIcon.setImageResource(R.mipmap.ic_wechat_success);
            this.wechatText.setText(R.string.tip_bind);
            this.wechatText.setTextColor(getResources().getColor(R.color.text_second));
        } else {
            this.wechatStatusIcon.setImageResource(R.mipmap.ic_wechat_icon);
            this.wechatText.setText(R.string.no_phone_bnd);
            this.wechatText.setTextColor(getResources().getColor(R.color.text_gray_second));
        }
        // The early return stops the bound-email styling below from overwriting the unbound one.
        if (TextUtils.isEmpty(UserSession.getEmail())) {
            this.emailStatusIcon.setImageResource(R.mipmap.ic_email_error);
            this.emailText.setText(R.string.no_phone_bnd);
            this.emailText.setTextColor(getResources().getColor(R.color.text_gray_second));
            return;
        }
        this.emailStatusIcon.setImageResource(R.mipmap.ic_email_success);
        this.emailText.setText(R.string.tip_bind);
        this.emailText.setTextColor(getResources().getColor(R.color.text_second));
    }

    private void initView() {
        this.topBarWidget = (TopBarWidget) findViewById(R.id.top_bar);
        this.topBarWidget.setTopBarBtnClickListener(this);
        this.topBarWidget.setLeftTextVisible(true);
        this.topBarWidget.setSubtitleRes(R.string.my_account_title).setSubtitleVisible(true);
        this.loadingWidget = (LoadingWidget) findViewById(R.id.root_loading);
        this.loadingWidget.setBackgroundMode(1);
        this.iconRow = findViewById(R.id.icon_row);
        this.nameRow = findViewById(R.id.name_row);
        this.passwordRow = findViewById(R.id.password_row);
        this.phoneRow = findViewById(R.id.phone_row);
        this.wechatRow = findViewById(R.id.weixin_row);
        this.emailRow = findViewById(R.id.email_row);
        this.avatarView = (CircleImageView) findViewById(R.id.avatar);
        this.phoneStatusIcon = (ImageView) findViewById(R.id.phone_thumb);
        this.wechatStatusIcon = (ImageView) findViewById(R.id.wechat_thumb);
        this.emailStatusIcon = (ImageView) findViewById(R.id.ic_email);
        this.nicknameText = (TextView) findViewById(R.id.nick_name);
        this.passwordText = (TextView) findViewById(R.id.password_tip);
        this.phoneText = (TextView) findViewById(R.id.tip_phone);
        this.wechatText = (TextView) findViewById(R.id.tip_wechat);
        this.emailText = (TextView) findViewById(R.id.tip_email);
        // Listeners are attached only after every row field is assigned, because
        // bindClickListeners reads those fields.
        bindClickListeners();
    }

    /**
     * Only id 22 updates the screen. On success the flag is stored and the views are redrawn in
     * place instead of closing the activity. Every loader is then destroyed, so a later bind
     * creates a fresh request through initLoader(22).
     */
    public void handleLoadResult(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == 22) {
            this.loadingWidget.setLoadState(0);
            if (loaderResult.status == 1) {
                ToastUtil.show(this, R.string.bind_wechat_success);
                // The flag is set locally from the success status; no fresh account data is
                // fetched.
                UserSession.setWeixinBound(true);
                refreshViews();
            } else if (!TextUtils.isEmpty(loaderResult.errorMessage)) {
                ToastUtil.show(this, loaderResult.errorMessage);
            } else {
                ToastUtil.show(this, R.string.bind_wechat_failure);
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
        if (22 == i) {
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
        setContentView(R.layout.my_account);
        // initView must run before registerReceiver. A broadcast handled afterwards calls
        // refreshViews or bindWeixin, and both use the views and loadingWidget.
        initView();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshViews();
    }
}
