/*
 * Lets the user change their nickname, following the same pattern as the password screen. submit
 * validates the text, shows the loading widget and starts an ApiLoader under id 32, and
 * handleLoadResult reports the outcome. On success the new nickname is written to UserSession and
 * announced with the local broadcast "axent_broadcast_user_name_changed", and then the screen
 * closes. finishIfNotLoading blocks leaving while the request is shown as running.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.util.BroadcastRegistry;
import app.util.KeyboardUtils;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import app.util.UserSession;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.HashMap;

public class ModifyUserNameActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    private TopBarWidget topBarWidget;
    private LoadingWidget loadingWidget;
    private EditText nameEdit;
    private TextView submitButton;

    /**
     * Does nothing while loadingWidget reports a loading state, so back presses during the request
     * keep the screen open.
     */
    private void finishIfNotLoading() {
        if (this.loadingWidget.isLoadingState()) {
            return;
        }
        finish();
    }

    private void submit() {
        String nickname = this.nameEdit.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.show(this, R.string.modify_username_empty);
            return;
        }
        // Up to 16 characters pass, so a 16 character name is sent and a 17 character one is
        // refused. length() counts UTF-16 units, so an emoji outside the basic plane counts as
        // two.
        if (nickname.length() > 16) {
            ToastUtil.show(this, R.string.modify_username_up_to);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.network_invalid);
            return;
        }
        KeyboardUtils.hideKeyboard(this.nameEdit);
        this.loadingWidget.setLoadState(1);
        Bundle args = new Bundle();
        args.putSerializable("loader_parameter", RequestParams.buildUserNameParams(nickname));
        // Id 32 ties this request to the checks in onCreateLoader and handleLoadResult.
        getSupportLoaderManager().initLoader(32, args, this);
    }

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ModifyUserNameActivity.class);
        activity.startActivity(intent);
    }

    private void initView() {
        this.topBarWidget = (TopBarWidget) findViewById(R.id.top_bar);
        this.topBarWidget.setTopBarBtnClickListener(this);
        this.topBarWidget.setLeftTextVisible(true);
        this.topBarWidget.setSubtitleRes(R.string.modify_username_title).setSubtitleVisible(true);
        this.loadingWidget = (LoadingWidget) findViewById(R.id.root_loading);
        this.loadingWidget.setBackgroundMode(1);
        this.nameEdit = (EditText) findViewById(R.id.name);
        this.submitButton = (TextView) findViewById(R.id.submit);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyUserNameActivity.this.submit();
            }
        });
    }

    /**
     * Every loader is destroyed on the way out. As a result, a retry after a failure makes
     * initLoader(32) build a new request instead of returning the finished one.
     */
    public void handleLoadResult(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == 32) {
            this.loadingWidget.setLoadState(0);
            if (loaderResult.status == 1) {
                ToastUtil.show(this, R.string.modify_username_success);
                // The stored nickname is the one the request sent under "user_name".
                String nickname = (String) loaderResult.params.get("user_name");
                // Because the session is updated here, screens that read UserSession show the new
                // name when they appear again, such as MyAccountActivity in its onResume refresh.
                UserSession.setNickname(nickname);
                Intent intent = new Intent("axent_broadcast_user_name_changed");
                BroadcastRegistry.getInstance().sendLocal(intent);
                // Runs after setLoadState(0), so the loading check in finishIfNotLoading does not
                // stop the close.
                finishIfNotLoading();
            } else if (!TextUtils.isEmpty(loaderResult.errorMessage)) {
                ToastUtil.show(this, loaderResult.errorMessage);
            } else {
                ToastUtil.show(this, R.string.modify_username_failure);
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
        if (32 == i) {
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
        setContentView(R.layout.modify_username);
        initView();
    }
}
