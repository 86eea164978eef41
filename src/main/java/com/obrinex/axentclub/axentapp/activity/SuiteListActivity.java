/*
 * Shows a paged suite list with pull-to-refresh, loading each page through loader 5 with a load
 * mode. Mode 0 is the first load or a reload and is shown through the loading widget. Mode 1 is a
 * pull-down refresh that replaces the items, and mode 2 is a pull-up load-more that appends them.
 * The offset returned with each page is kept in pageOffset and sent as the token for the next
 * load-more, starting from "start-of-pagination". When the offset reads "end-of-pagination", only
 * pull-down stays enabled and a "no more" footer is added through a delayed message.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.SuiteListAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.SuiteListBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

public class SuiteListActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {
    private TopBarWidget topBar;
    private LoadingWidget loadingWidget;
    private PullToRefreshListView listView;
    private SuiteListAdapter adapter;
    /**
     * Set from each page that loads, and left as it was when a page comes back empty.
     */
    private String pageOffset;//page offset of suites

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suite_list);
        initHandler();
        initView();
        loadPage(0, "start-of-pagination", "50");
    }

    /**
     * The load mode is read back from the params the result carries. A null bean stops the spinner
     * for modes 1 and 2 and shows state 2 for mode 0, without touching pageOffset.
     */
    private void applyListResult(LoaderResult result) {

        int loadMode = (int) result.params.get("load_mode");

        SuiteListBean bean = (SuiteListBean) result.data;
        if (bean == null) { //no suite item
            if (loadMode == 1
                || loadMode == 2) {
                listView.onRefreshComplete();
            } else {
                loadingWidget.setLoadState(2);
            }
            return;
        }

        pageOffset = bean.getOffset(); //update page token

        //update suite list
        switch (loadMode) {
            case 0: {
                loadingWidget.setLoadState(0);
                adapter.setItems(bean.getSuites());
                break;
            }
            case 1: {
                listView.onRefreshComplete(); //end suite list refreshing
                adapter.setItems(bean.getSuites());
                break;
            }
            case 2: {
                listView.onRefreshComplete(); //end list 'load more'
                adapter.appendItems(bean.getSuites());
                break;
            }
        }

        // For example, a page that returns "end-of-pagination" switches the list to
        // PULL_FROM_START, so pull-up stops firing, and message 111 adds the footer 300 ms later
        // in handleMessage2. Any other offset re-enables both directions and removes the footer.
        if ("end-of-pagination".equals(pageOffset)) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            sendEmptyMessageDelayed(111, 300L);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            removeNoMoreFooter(listView);
        }
    }

    /**
     * Without a network, modes 1 and 2 just stop the list's spinner and mode 0 shows state 2. Only
     * mode 0 shows load state 1, because the refresh modes rely on the list's own spinner.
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
                RequestParams.buildPagingParams(loadMode, pageToken, pageSize));
        LoaderManager lm = getSupportLoaderManager();
        // initLoader would reuse a live loader 5 along with its old bundle. handleLoadResult
        // destroys it after each finish, so the next call builds a new loader from this bundle.
        lm.initLoader(5, bundle, this);
    }

    private void initAdapter() {
        adapter = new SuiteListAdapter(this);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                //we should reload list with the initial page-offset
                loadPage(0, "start-of-pagination", "50");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //the list's header row takes the first position
                SuiteListBean.SuitesItem item = (SuiteListBean.SuitesItem) adapter.getItem(position - 1);
                if (item == null) {
                    return;
                }

                //start suite detail
                SuiteDetailActivity.start(SuiteListActivity.this, item.getCode());
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down always starts again from the first page of 50.
                loadPage(1, "start-of-pagination", "50");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up continues from the offset returned by the last loaded page.
                loadPage(2, pageOffset, "50");
            }
        });
    }

    /**
     * Ignored for a null activity. No extras are needed.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SuiteListActivity.class);
        activity.startActivity(intent);
    }

    private void initView() {
        loadingWidget = findViewById(R.id.loading_widget);
        topBar = findViewById(R.id.top_bar);
        topBar.setSubtitleRes(R.string.suite_title)
                .setSubtitleVisible(true);
        topBar.setLeftTextVisible(true);
        topBar.setMoreIcon(R.drawable.menu_more).setMoreIconVisible(true);
        topBar.setTopBarBtnClickListener(this);

        listView = findViewById(R.id.suite_list);
        initAdapter();
        setListeners();
    }

    /**
     * Only results from loader 5 are applied. Any finished loader is destroyed by its id.
     */
    public void handleLoadResult(Loader loader, LoaderResult result) {

        if (loader.getId() == 5) {
            applyListResult(result);
        }

        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        LoaderResult result = (LoaderResult) data;
        handleLoadResult(loader, result);
    }

    @Override
    protected void handleMessage2(Message msg) {
        // Message 111 is the one applyListResult schedules 300 ms after reaching the last page.
        if (msg.what == 111) {
            addNoMoreFooter(listView);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void onResume() {
        // Refreshes the cart badge each time the list returns to the front.
        super.onResume();
        updateCartBadge();
    }

    @Override
    public void onTopBarLeftClick() {
        gotoShoppingCart();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Builds loader 5 from the bundle made in loadPage. Other ids yield null.
        if (id == 5) {
            HashMap<String, Object> params =
                    (HashMap<String, Object>) args.getSerializable("loader_parameter");
            return new ApiLoader(this, params);
        }
        return null;
    }
}
