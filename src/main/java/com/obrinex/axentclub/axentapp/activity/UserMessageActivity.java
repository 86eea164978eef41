package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.UserMessageAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.SchemeDispatcher;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.UserMessageBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

public class UserMessageActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    private TopBarWidget topBar;
    private LoadingWidget loadingWidget;
    private PullToRefreshListView listView;
    private UserMessageAdapter adapter;
    /**
     * Offset of the last loaded page, sent as the token for the next pull-up.
     */
    private String pageOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        initView();
        loadPage(0, "start-of-pagination", "50");
    }

    private void applyListResult(LoaderResult result) {

        // The mode comes back in the params carried by the result and decides how the page is
        // applied.
        int loadMode = (int) result.params.get("load_mode");

        // A status other than 1 counts as failure. A refresh or load-more just stops the spinner.
        // The first load shows state 3.
        if (result.status != 1) {
            if (loadMode == 1
                    || loadMode == 2) {
                listView.onRefreshComplete();
            } else {
                loadingWidget.setLoadState(3);
            }
            return;
        }

        UserMessageBean bean = (UserMessageBean) result.data;
        // Only the first load treats an empty or missing list as state 3. For modes 1 and 2 it
        // falls through, so the offset is still updated. For example, a pull-up that returns no
        // messages with "end-of-pagination" appends nothing and switches pull-up off.
        if ((bean.getMessageList() == null || bean.getMessageList().size() == 0)
                && loadMode == 0) {
            loadingWidget.setLoadState(3);
            return;
        }

        pageOffset = bean.getOffset(); //update page token

        //update message list
        switch (loadMode) {
            case 0: {
                loadingWidget.setLoadState(0);
                adapter.setData(bean.getMessageList());
                break;
            }
            case 1: {
                listView.onRefreshComplete(); //end list refreshing
                adapter.setData(bean.getMessageList());
                break;
            }
            case 2: {
                listView.onRefreshComplete(); //end list 'load more'
                adapter.appendData(bean.getMessageList());
                break;
            }
        }

        // Same end check as the suite list, but no footer is added here.
        if ("end-of-pagination".equals(pageOffset)) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Without a network, refresh modes stop the spinner and the first load shows state 2. Only
     * mode 0 shows load state 1.
     */
    private void loadPage(int loadMode, String pageToken, String pageSize) {
        if (!NetworkUtils.isNetworkAvailable()) { //Is network available?
            if (loadMode == 1
                    || loadMode == 2) {
                listView.onRefreshComplete();
            } else {
                loadingWidget.setLoadState(2);
            }
            return;
        }

        if (loadMode == 0) {
            loadingWidget.setLoadState(1);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter",
                RequestParams.buildLoadModeRangeParams(
                        loadMode, pageToken, pageSize));
        LoaderManager lm = getSupportLoaderManager();
        // Reuses any live loader 45. handleLoadResult destroys it after each finish, so this
        // bundle takes effect on the next call.
        lm.initLoader(45, bundle, this);
    }

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UserMessageActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns quietly for an empty id or when there is no network, so the read flag already set in
     * the list is then not sent. Each call restarts loader 46 with the new id, which replaces a
     * request still running.
     */
    private void markAsRead(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) { //Is network available?
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter",
                RequestParams.buildMessageIdParams(messageId));
        LoaderManager lm = getSupportLoaderManager();
        lm.restartLoader(46, bundle, this);
    }

    private void initView() {
        loadingWidget = findViewById(R.id.loading_widget);
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                //we should reload list with the initial page-offset
                loadPage(0, "start-of-pagination", "50");
            }
        });

        topBar = findViewById(R.id.top_bar);
        topBar.setSubtitleRes(R.string.user_message)
                .setSubtitleVisible(true);
        topBar.setLeftTextVisible(true);
        topBar.setTopBarBtnClickListener(this);

        listView = findViewById(R.id.user_message_list);
        adapter = new UserMessageAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null)
                    return;

                // the list view's header takes position 0
                UserMessageBean.DataBean item = (UserMessageBean.DataBean) adapter.getItem(position - 1);
                if (item == null) {
                    return;
                }

                // Only an unread message updates the list and sends a request, so tapping a
                // message that is already read sends nothing.
                if (!item.isRead()) {
                    item.setRead(true);
                    adapter.notifyDataSetChanged();
                    markAsRead(item.getId());
                }

                if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().startsWith("axentapp://order")) {
                    SchemeDispatcher.dispatch(UserMessageActivity.this, item.getUrl());
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down always reloads from the first page of 50.
                loadPage(1, "start-of-pagination", "50");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up continues from the offset of the last page loaded.
                loadPage(2, pageOffset, "50");
            }
        });
    }

    /**
     * Applies only the list result from loader 45. The read request's result is dropped, and
     * either loader is destroyed once it finishes.
     */
    public void handleLoadResult(Loader loader, LoaderResult result) {

        if (loader.getId() == 45) {
            applyListResult(result);
        } else if (loader.getId() == 46) {

        }

        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        LoaderResult result = (LoaderResult) data;
        handleLoadResult(loader, result);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Both ids build an ApiLoader from the bundle that loadPage or markAsRead stored. Other
        // ids yield null.
        if (id == 45) {
            HashMap<String, String> params =
                    (HashMap<String, String>) args.getSerializable("loader_parameter");
            return new ApiLoader(this, params);
        } else if (id == 46) {
            HashMap<String, String> params =
                    (HashMap<String, String>) args.getSerializable("loader_parameter");
            return new ApiLoader(this, params);
        }
        return null;
    }
}
