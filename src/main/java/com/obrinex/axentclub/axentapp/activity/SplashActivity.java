/*
 * Runs a privacy gate at launch, then sends the user either to an ad screen or straight to
 * MainActivity. onCreate records a WebView user agent and then either schedules
 * MSG_LOAD_ADVERTISEMENT after one second or shows the privacy dialog. Every dialog button that
 * moves on schedules the same delayed message. handleMessage2 turns that message into
 * loadAdvertisement, which opens MainActivity when offline or starts the ad loader. The loader's
 * result opens the next screen and finishes this one, and the back key is swallowed so the user
 * cannot leave early.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.PackageUtil;
import app.util.AppPreferences;
import app.util.NetworkUtils;

import cn.jiguang.api.utils.JCollectionAuth;

import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.bean.AdvBean;

// 闪屏Activity
public class SplashActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {
    private final static int MSG_LOAD_ADVERTISEMENT = 12;
    private final static int LOADER_ID_ADVERTISEMENT = 55;

    /**
     * Read from the "isFirstOpen" preference in onCreate, which defaults to true when the
     * preference has never been saved.
     */
    private boolean firstOpen = true;


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadResult(loader, (LoaderResult) data);
    }


    /**
     * Every outcome opens exactly one next screen and finishes the splash. The ad screen opens
     * only for status 1 with non-null data.
     */
    public void onLoadResult(Loader loader, LoaderResult data) {
        // 加载广告
        if (LOADER_ID_ADVERTISEMENT == loader.getId()) {
            if ((data != null && data.status == 1) && data.data != null) {
                AdvBean advBean = (AdvBean) data.data;
                if (advBean != null) {
                    InitAdvActivity.launch(this, advBean.getAppImage(), advBean.getAdUrl());
                } else {
                    MainActivity.start(this);
                }
            } else {
                MainActivity.start(this);
            }
            finish();
        }

        // 销毁加载器
        getSupportLoaderManager().destroyLoader(loader.getId());
    }


    @Override
    public void onLoaderReset(Loader loader) {

    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_ID_ADVERTISEMENT) {
            // The ad request needs no parameters, which is why loadAdvertisement passes a null
            // bundle.
            return new ApiLoader(this);
        }
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131296326);

        // 初始化Handler
        initHandler();

        // 设置User Agent
        setupUserAgent();

        // 刷新购物车商品数量
        Axentapp.getInstance().refreshCartCount();

        // 非首次打开、已经同意隐私
        firstOpen = AppPreferences.getInstance().getBoolean("isFirstOpen", true);
        if (!firstOpen && Axentapp.getInstance().privacyAgreed) {
            // 发送加载广告的消息
            sendEmptyMessageDelayed(MSG_LOAD_ADVERTISEMENT, 1000L);
        } else {
            // 显示协议对话框
            showPrivacyDialog();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the splash on screen until the loader or a dialog choice
        // moves on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //禁止返回按钮
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void handleMessage2(Message msg) {
        switch (msg.what) {
            // The message is scheduled one second after agreement or launch and runs here, on the
            // handler set up by initHandler.
            case MSG_LOAD_ADVERTISEMENT: {
                loadAdvertisement();
                break;
            }
        }
    }


    // 截获WebView的User Agent
    private void setupUserAgent() {
        // A throwaway WebView is created only to read the default user agent and is destroyed at
        // once. For example, the stored value ends with " AxentApp/" followed by the version name,
        // then the version code in parentheses.
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        webView.destroy();
        ua += " AxentApp/" + PackageUtil.getVersionName() + "(" + PackageUtil.getVersionCodeString() + ")";
        AppPreferences.getInstance().putString("web_user_agent", ua);
    }


    // 加载广告
    private void loadAdvertisement() {
        // 无网络连接
        if (!NetworkUtils.isNetworkAvailable()) {
            MainActivity.start(this);
            finish();
            return;
        }

        // 初始化加载器
        getSupportLoaderManager().initLoader(LOADER_ID_ADVERTISEMENT, null, this);
    }


    //加载隐私协议内容
    void showPrivacyDialog() {
        // Newlines are turned into <br/> because Html.fromHtml ignores raw line breaks.
        // LinkMovementMethod makes any links in the text clickable.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131492956));
        TextView tv = new TextView(this);
        LinearLayout p = new LinearLayout(this);
        p.setPadding(20, 20, 20, 20);
        p.setGravity(Gravity.CENTER);
        tv.setText(Html.fromHtml(getString(2131492960).replace("\n", "<br/>")));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        p.addView(tv);
        builder.setView(p);
        builder.setPositiveButton(2131492912, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Agreeing saves both preferences and the in-memory flag before scheduling the ad
                // step, so the next launch skips this dialog.
                AppPreferences.getInstance().putBoolean("isFirstOpen", false);
                Axentapp.getInstance().privacyAgreed = true;
                AppPreferences.getInstance().putBoolean("isAgreePrivacy", true);
                sendEmptyMessageDelayed(MSG_LOAD_ADVERTISEMENT, 1000L);
            }
        });
        builder.setNegativeButton(2131493094, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showPrivacyRejectDialog();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Once cancel is switched off, the dialog can only be left through a button. getButton is
        // called after show because the buttons exist only once the dialog is shown.
        dialog.setCancelable(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(2130968633));
    }


    //点击不同意后弹出的对话框
    void showPrivacyRejectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131492956));
        TextView tv = new TextView(this);
        tv.setPadding(20, 20, 20, 20);
        tv.setText(Html.fromHtml(getString(2131492961)));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(tv);
        builder.setPositiveButton(2131492912, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The second chance to agree saves the same state as the first dialog's agree
                // button.
                Axentapp.getInstance().privacyAgreed = true;
                AppPreferences.getInstance().putBoolean("isFirstOpen", false);
                AppPreferences.getInstance().putBoolean("isAgreePrivacy", true);
                sendEmptyMessageDelayed(MSG_LOAD_ADVERTISEMENT, 1000L);
            }
        });
        builder.setNegativeButton(2131492963, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining turns off JCollectionAuth collection and saves the refusal.
                // isFirstOpen is still set to false, and the flow goes on to the ad step either
                // way.
                JCollectionAuth.setAuth(SplashActivity.this, false);
                Axentapp.getInstance().privacyAgreed = false;
                AppPreferences.getInstance().putBoolean("isAgreePrivacy", false);
                AppPreferences.getInstance().putBoolean("isFirstOpen", false);
                sendEmptyMessageDelayed(MSG_LOAD_ADVERTISEMENT, 1000L);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(2130968633));

    }


}
