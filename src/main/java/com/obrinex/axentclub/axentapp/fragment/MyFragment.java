/*
 * Builds the account tab: onCreateView inflates the layout, bindViews looks up every view and
 * attaches one shared click listener, and updateLoginState shows either the logged-out or the
 * logged-in set of views based on UserSession. Clicks are routed by view id. Most entries that
 * need an account go through redirectToLoginIfNeeded, which opens the privacy dialog if consent is
 * missing and LoginActivity otherwise. A receiver registered in onActivityCreated and removed in
 * onDestroy reruns updateLoginState on six account broadcasts, so the views follow login, logout
 * and profile changes made elsewhere. The view fields are shared by these paths and must be bound
 * before the listener or the receiver runs.
 */
package com.obrinex.axentclub.axentapp.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.api.utils.JCollectionAuth;

import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.CommonWebActivity;
import com.obrinex.axentclub.axentapp.activity.DownloadManagerActivity;
import com.obrinex.axentclub.axentapp.activity.FavoriteActivity;
import com.obrinex.axentclub.axentapp.activity.LoginActivity;
import com.obrinex.axentclub.axentapp.activity.MyAccountActivity;
import com.obrinex.axentclub.axentapp.activity.PointStoreActivity;
import com.obrinex.axentclub.axentapp.activity.SelectLanguageActivity;
import com.obrinex.axentclub.axentapp.activity.SettingActivity;
import com.obrinex.axentclub.axentapp.activity.ShareActivity;
import com.obrinex.axentclub.axentapp.activity.UserPointActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.fragment.BaseFragment;
import app.config.ApiConfig;
import app.util.AppPreferences;
import app.util.BroadcastRegistry;
import app.util.ToastUtil;
import app.util.UserSession;

/**
 * 我的页面fragment
 */
public class MyFragment extends BaseFragment {
    private TextView helpButton;
    private TextView favoriteButton;
    private TextView pointsButton;
    private TextView settingsButton;
    private TextView loginButton;
    private TextView accountButton;
    private TextView pointStoreButton;
    private TextView webLinkButton;
    private TextView downloadButton;
    private TextView shareButton;
    private TextView levelText;
    private TextView infoText;
    private TextView rowText1;
    private TextView rowText2;
    private TextView rowText3;
    /**
     * These, with the coming-soon items, the row layout and the about entry, are switched between
     * VISIBLE and GONE by updateLoginState.
     */
    private View loggedOutLayout, loggedInLayout;
    private View comingSoonView1, comingSoonView2, comingSoonView3;
    private TextView comingSoonView4;
    private View rowLayout;
    private View languageView;
    private View aboutView;
    private View termsView;
    private ImageView avatarImage;
    private ImageView badgeImage;
    private TextView userName;
    /**
     * Kept so that unregisterReceiver can hand the same instance back to BroadcastRegistry.
     */
    private MyReceiver receiver;

    /**
     * Registers the account broadcast receiver; the override of onDestroy removes it. A broadcast runs
     * updateLoginState, which touches view fields, so those fields must already be bound by
     * bindViews.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Drops a receiver left from an earlier call before making a new one, so a repeated
        // onActivityCreated does not leave two receivers both updating the views.
        unregisterReceiver();
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        bindViews(view);
        // Runs right after bindViews because it writes to the bound fields; it sets the first
        // login-dependent state before any broadcast arrives.
        updateLoginState();
        return view;
    }

    private void bindViews(View view) {
        avatarImage = (ImageView) view.findViewById(R.id.iv_avatar);
        loginButton = (TextView) view.findViewById(R.id.tv_login);
        accountButton = (TextView) view.findViewById(R.id.tv_account);

        loggedInLayout = view.findViewById(R.id.layout_logged_in);
        userName = (TextView) view.findViewById(R.id.tv_user_name);
        badgeImage = (ImageView) view.findViewById(R.id.iv_level_badge);
        levelText = (TextView) view.findViewById(R.id.tv_level_title);
        infoText = (TextView) view.findViewById(R.id.tv_user_info);
        comingSoonView1 = view.findViewById(R.id.item1);
        comingSoonView2 = view.findViewById(R.id.item2);
        comingSoonView3 = view.findViewById(R.id.item3);
        rowText1 = (TextView) view.findViewById(R.id.tv_text1);
        rowText2 = (TextView) view.findViewById(R.id.tv_text2);
        rowText3 = (TextView) view.findViewById(R.id.tv_text3);

        loggedOutLayout = view.findViewById(R.id.layout_not_logged_in);
        favoriteButton = (TextView) view.findViewById(R.id.tv_favorites);
        helpButton = (TextView) view.findViewById(R.id.tv_help);
        pointsButton = (TextView) view.findViewById(R.id.tv_points);
        rowLayout = view.findViewById(R.id.layout_row_with_login);
        comingSoonView4 = (TextView) view.findViewById(R.id.item5);
        pointStoreButton = (TextView) view.findViewById(R.id.tv_point_store);
        webLinkButton = (TextView) view.findViewById(R.id.tv_web_link);
        downloadButton = (TextView) view.findViewById(R.id.tv_download);
        settingsButton = (TextView) view.findViewById(R.id.tv_settings);
        aboutView = view.findViewById(R.id.item_about);
        shareButton = (TextView) view.findViewById(R.id.tv_share);
        languageView = view.findViewById(R.id.item_language);
        termsView = view.findViewById(R.id.item_terms);
        // Called last, once every field is bound; a view id absent from the layout leaves its
        // field null, and the setOnClickListener call then throws.
        bindClickListeners();
    }

    private void bindClickListeners() {
        loginButton.setOnClickListener(clickListener);
        accountButton.setOnClickListener(clickListener);
        comingSoonView1.setOnClickListener(clickListener);
        comingSoonView2.setOnClickListener(clickListener);
        comingSoonView3.setOnClickListener(clickListener);

        favoriteButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);
        pointsButton.setOnClickListener(clickListener);
        comingSoonView4.setOnClickListener(clickListener);
        pointStoreButton.setOnClickListener(clickListener);
        webLinkButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);

        downloadButton.setOnClickListener(clickListener);
        aboutView.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        languageView.setOnClickListener(clickListener);
        termsView.setOnClickListener(clickListener);
    }

    /**
     * One listener is shared by every clickable view and picks the action by view id; ids not
     * listed in the switch do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_login://登录
                    // Checks only privacy consent, not the session, because updateLoginState shows
                    // this button only while logged out.
                    if (!Axentapp.getInstance().privacyAgreed) {
                        showPrivacyDialog();
                    } else {
                        LoginActivity.start(getActivity());
                    }
                    break;
                // No login check here, because updateLoginState shows this button only when logged
                // in.
                case R.id.tv_account://个人信息
                    MyAccountActivity.start(getActivity());
                    break;
                case R.id.tv_favorites://收藏
                    // redirectToLoginIfNeeded returns true after sending the user to the privacy
                    // dialog or to login, so the target screen opens only for a logged-in user.
                    if (!redirectToLoginIfNeeded()) {
                        FavoriteActivity.launch(getActivity());
                    }
                    break;
                case R.id.tv_help://帮助
                    if (!redirectToLoginIfNeeded()) {
                        // Help and the web link open the shared web screen with an ApiConfig URL
                        // and a localized title.
                        CommonWebActivity.start(getActivity(), ApiConfig.HELP_URL, getString(R.string.help));
                    }
                    break;
                case R.id.tv_points://我的积分
                    if (!redirectToLoginIfNeeded()) {
                        UserPointActivity.start(getActivity());
                    }
                    break;
                case R.id.tv_point_store://积分商城
                    if (!redirectToLoginIfNeeded()) {
                        PointStoreActivity.start(getActivity());
                    }
                    break;
                case R.id.tv_web_link://申请蓝牙
                    if (!redirectToLoginIfNeeded()) {
                        CommonWebActivity.start(getActivity(), ApiConfig.APPLY_BLE_URL, getString(R.string.title_activity_apply_ble));
                    }
                    break;
                // This case and the ones after it, up to terms, open without any login check.
                case R.id.tv_download://下载管理
                    DownloadManagerActivity.start(getActivity());
                    break;
                case R.id.tv_settings://设置
                    SettingActivity.launch(getActivity());
                    break;
                case R.id.tv_share://分享
                    // The icon is passed as its resource id turned into decimal text;
                    // ShareActivity receives the title, that text, the share URL and the
                    // description, in this order.
                    ShareActivity.launch(getActivity(), getString(R.string.share_to_friend_title),
                            String.valueOf(R.mipmap.icon_bro),
                            ApiConfig.SHARE_URL,
                            getString(R.string.share_to_friend_description));
                    break;
                case R.id.item_language://语言
                    SelectLanguageActivity.start(getActivity());
                    break;
                case R.id.item_about://关于我们
                    CommonWebActivity.start(getActivity(), ApiConfig.ABOUT_URL, getString(R.string.about_us));
                    break;
                case R.id.item_terms://协议
                    CommonWebActivity.start(getActivity(), ApiConfig.TERMS_URL, getString(R.string.terms_and_parivacy));
                    break;
                // These four placeholder entries still require login first, and then only show a
                // toast.
                case R.id.item1:
                    if (!redirectToLoginIfNeeded()) {
                        ToastUtil.show(getActivity(), "敬请期待...");
                    }
                    break;
                case R.id.item2:
                    if (!redirectToLoginIfNeeded()) {
                        ToastUtil.show(getActivity(), "敬请期待...");
                    }
                    break;
                case R.id.item3:
                    if (!redirectToLoginIfNeeded()) {
                        ToastUtil.show(getActivity(), "敬请期待...");
                    }
                    break;
                case R.id.item5:
                    if (!redirectToLoginIfNeeded()) {
                        ToastUtil.show(getActivity(), "敬请期待...");
                    }
                    break;
            }
        }
    };

    void showPrivacyDialog() {
        // A new dialog is built on each call, so every tap made while consent is missing opens a
        // fresh one.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.tip_privacy));
        // A TextView built in code replaces the plain message so the consent text can carry HTML:
        // Html.fromHtml renders the markup, and LinkMovementMethod makes its links respond to
        // taps.
        TextView message = new TextView(getActivity());
        message.setPadding(20, 20, 20, 20);
        message.setText(Html.fromHtml(getString(R.string.tip_privacy_content)));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(message);
        builder.setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Agreeing sets the in-memory flag read by the click paths, enables
                // JCollectionAuth collection, stores the choice under isAgreePrivacy, and then
                // continues straight to login.
                Axentapp.getInstance().privacyAgreed = true;
                JCollectionAuth.setAuth(getContext(),
                        true);
                AppPreferences.getInstance().putBoolean(
                        "isAgreePrivacy", true);
                LoginActivity.start(getActivity());
            }
        });
        builder.setNegativeButton(R.string.privacy_disagree,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining clears the same three places but opens nothing, so the next
                        // login attempt shows this dialog again.
                        Axentapp.getInstance().privacyAgreed = false;
                        // the user declined, so data collection stays off
                        JCollectionAuth.setAuth(getContext(), false);
                        AppPreferences.getInstance().putBoolean(
                                "isAgreePrivacy", false);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton returns the button only after show() has built the dialog, so the color is set
        // after that call.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(
                        getActivity().getColor(R.color.blue_text));
    }

    /**
     * Removes the receiver registered in onActivityCreated, so broadcasts stop touching this fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    private void registerReceiver() {
        // Six actions are listed, and MyReceiver reacts to each of them in the same way.
        IntentFilter filter = new IntentFilter();
        filter.addAction("axent_broadcast_login");
        filter.addAction("axent_broadcast_logout");
        filter.addAction("axent_broadcast_update_user_info");
        filter.addAction("axent_broadcast_user_icon_changed");
        filter.addAction("axent_broadcast_user_name_changed");
        filter.addAction("axent_broadcast_authorization_succ");
        // A new instance is made on every call and replaces the field, so unregisterReceiver can
        // only remove the latest one.
        receiver = new MyReceiver();
        BroadcastRegistry.getInstance().registerReceiver(receiver, filter);
    }

    /**
     * Guards against onDestroy running without a prior registration.
     */
    private void unregisterReceiver() {
        if (receiver == null) {
            return;
        }
        BroadcastRegistry.getInstance().unregisterReceiver(receiver);
    }

    /**
     * An inner class, so it holds a reference to this fragment and can call updateLoginState
     * directly.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every branch makes the same call; the chain only filters out actions other than the
            // six registered ones, which are ignored.
            if ("axent_broadcast_login".equals(action)) {
                updateLoginState();
            } else if ("axent_broadcast_logout".equals(action)) {
                updateLoginState();
            } else if ("axent_broadcast_update_user_info".equals(action)) {
                updateLoginState();
            } else if ("axent_broadcast_user_icon_changed".equals(action)) {
                updateLoginState();
            } else if ("axent_broadcast_user_name_changed".equals(action)) {
                updateLoginState();
            } else if ("axent_broadcast_authorization_succ".equals(action)) {
                updateLoginState();
            }
        }
    }

    /**
     * Reads UserSession each time and flips the same eight views in opposite directions in the two
     * branches, so either state can follow the other without leftover visibility.
     */
    private void updateLoginState() {
        if (!UserSession.isLoggedIn()) {//没登录
            loginButton.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
            accountButton.setVisibility(View.GONE);
            // Resets the avatar so that an image loaded during an earlier session is not shown
            // after logout.
            avatarImage.setImageResource(R.mipmap.avatar_default);
            comingSoonView3.setVisibility(View.GONE);
            loggedOutLayout.setVisibility(View.GONE);
            rowLayout.setVisibility(View.GONE);
            comingSoonView4.setVisibility(View.GONE);
            aboutView.setVisibility(View.GONE);
        } else {//已经登录
            // Logged in: the login button hides, and the account button, profile layouts, rows and
            // about entry appear.
            loginButton.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            accountButton.setVisibility(View.VISIBLE);
            comingSoonView3.setVisibility(View.VISIBLE);
            loggedOutLayout.setVisibility(View.VISIBLE);
            rowLayout.setVisibility(View.VISIBLE);
            comingSoonView4.setVisibility(View.VISIBLE);
            aboutView.setVisibility(View.VISIBLE);
            // An empty or missing header URL skips loading, leaving whatever image the avatar
            // already shows, such as the default set at logout.
            if (!TextUtils.isEmpty(UserSession.getHeader())) {
                ImageLoader.getInstance().displayImage(UserSession.getHeader(), avatarImage);
            }
            // The nickname is set on every update, so a name-change broadcast shows up here.
            userName.setText(UserSession.getNickname());
        }
    }

    /**
     * Returns true when it started LoginActivity or showed the privacy dialog, so callers skip their own action. The session is
     * read once, so the redirect and the return value always agree.
     */
    private boolean redirectToLoginIfNeeded() {//如果需要登录则跳转
        boolean isLoggedIn = UserSession.isLoggedIn();
        if (!isLoggedIn) {
            // Same consent gate as the login button: without consent the dialog appears first, and
            // login follows only if the user agrees.
            if (!Axentapp.getInstance().privacyAgreed) {
                showPrivacyDialog();
            } else {
                LoginActivity.start(getActivity());
            }
        }
        return !isLoggedIn;
    }
}
