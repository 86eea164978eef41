/*
 * Shows the user's saved products in a list, opens a product's detail page on tap, and deletes
 * saved items either by selection or all at once. onCreate builds the views and starts the list
 * request. The list fetch and the delete each run through an ApiLoader chosen by loader id, and
 * every result arrives in handleLoadResult. That method updates the adapter, the loading widget
 * and the title, then destroys the finished loader. The top bar button toggles the adapter's
 * selection mode, and updateEmptyState runs after each change to the item count or the mode so the
 * title matches.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.FavoriteAdapter;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.UserFavoriteListBean;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.HashMap;

/**
 * 收藏功能界面。
 * 1.支持多选全选
 * 2.支持取消收藏
 */
public class FavoriteActivity extends BaseTopBarActivity
        implements LoaderManager.LoaderCallbacks {

    /**
     * The two loader ids tell the list request from the delete request in onCreateLoader and handleLoadResult,
     * so they must stay distinct.
     */
    private static final int LOADER_FAVORITE_LIST = 42;
    private static final int LOADER_FAVORITE_DELETE = 41;

    private LoadingWidget loadingWidget;
    private TopBarWidget topBar;

    private ListView listView;
    private FavoriteAdapter adapter;
    private View emptyView;
    private TextView deleteSelectedButton;
    private TextView deleteAllButton;


    /**
     * The list is fetched in one request with these fixed values, and nothing here asks for a
     * further page.
     */
    private String paginationStart = "start-of-pagination";
    private String pageSize = "200";

    /**
     * Copies each row checkbox state into its item's checked flag, which adapter.getCheckedIds
     * reads later. The tag must hold the row position as an Integer or the int cast fails, and a
     * position with no item is ignored.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (int) buttonView.getTag();
            UserFavoriteListBean.UserFavoriteItem item = (UserFavoriteListBean.UserFavoriteItem) adapter.getItem(position);
            if (item == null) {
                return;
            }
            item.setChecked(isChecked);
        }
    };


    private void deleteFavorite(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }

        // The network check runs before the loading state is shown, so an offline tap only raises
        // a toast and leaves the list unchanged.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.toast_network_error);
            return;
        }

        // Background mode 1 is set here, and a delete that empties the list switches back to mode
        // 0 before showing the empty state.
        loadingWidget.setLoadState(1);
        loadingWidget.setBackgroundMode(1);
        Bundle args = new Bundle();
        HashMap requestMap = RequestParams.buildFavoriteIdParams(ids);
        args.putSerializable("loader_parameter", requestMap);
        // initLoader reuses an existing loader with the same id and ignores new args. A second
        // delete only sends its new ids because handleLoadResult destroys this loader after each
        // result.
        getSupportLoaderManager().initLoader(LOADER_FAVORITE_DELETE,
                args, this);
    }

    private void loadFavoriteList() {
        // Offline uses load state 2, the same state handleLoadResult sets when the list response
        // carries no data, so the reload listener covers both cases.
        if (!NetworkUtils.isNetworkAvailable()) {
            loadingWidget.setLoadState(2);
            return;
        }

        loadingWidget.setLoadState(1);
        Bundle args = new Bundle();
        HashMap requestMap = RequestParams.buildListParams(0,
                paginationStart, pageSize);
        args.putSerializable("loader_parameter", requestMap);
        // restartLoader always starts a new request with these args, even if a list loader already
        // exists, which the reload path depends on.
        getSupportLoaderManager().restartLoader(LOADER_FAVORITE_LIST,
                args, this);
    }

    private void bindListeners() {
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                loadFavoriteList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserFavoriteListBean.UserFavoriteItem item = (UserFavoriteListBean.UserFavoriteItem) adapter.getItem(position);
                if (item == null || item.getProduct() == null) {
                    return;
                }
                ProductDetailActivity.startByProductCode(FavoriteActivity.this,
                        item.getProduct().getProduct_code());
            }
        });


        deleteSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id string means no row is checked, so the user gets a toast instead of
                // deleteFavorite returning silently.
                String ids = adapter.getCheckedIds();
                if (TextUtils.isEmpty(ids)) {
                    ToastUtil.show(FavoriteActivity.this, R.string.toast_unselect_no_warning);
                    return;
                }
                deleteFavorite(ids);
            }
        });

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends every id the adapter holds, and on an empty list deleteFavorite returns at
                // its empty-string check.
                deleteFavorite(adapter.getAllIds());
            }
        });
    }


    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, FavoriteActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 更新topbar title。
     */
    private void updateEmptyState() {
        // An empty list hides the title. With items, selection mode shows the cancel title and
        // normal mode shows the favourites title; for example, one row left in selection mode
        // gives the cancel title.
        if (adapter.getCount() == 0) {
            topBar.setTitleVisible(false);
        } else if (adapter.isSelectionMode()) {
            topBar.setTitleRes(R.string.cancel).setTitleVisible(true);
        } else {
            topBar.setTitleRes(R.string.my_favorite_title).setTitleVisible(true);
        }
    }

    private void initView() {
        loadingWidget = (LoadingWidget) findViewById(R.id.loading);
        loadingWidget.setEmptyTipText(R.string.favorite_empty_tip);

        topBar = (TopBarWidget) findViewById(R.id.title_bar);
        topBar.setLeftTextVisible(true);
        topBar.setSubtitleRes(R.string.edit).setSubtitleVisible(true);
        topBar.setTitleRes(R.string.my_favorite_title);
        topBar.setTopBarBtnClickListener(this);


        listView = (ListView) findViewById(R.id.list);
        adapter = new FavoriteAdapter(this, checkedChangeListener);
        listView.setAdapter(adapter);

        emptyView = findViewById(R.id.empty_view);
        deleteSelectedButton = (TextView) findViewById(R.id.delete_selected);
        deleteAllButton = (TextView) findViewById(R.id.delete_all);
        // bindListeners runs last because its listeners use loadingWidget, listView and both
        // delete buttons, which must already be assigned.
        bindListeners();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LoaderResult) data);
    }

    /**
     * 处理loader返回的数据。
     *
     */
    public void handleLoadResult(Loader loader, LoaderResult data) {
        // The list result has three outcomes: null data sets load state 2, a null or empty item
        // list sets state 3, and any items replace the adapter contents with state 0.
        if (loader.getId() == LOADER_FAVORITE_LIST) {
            UserFavoriteListBean listBean = (UserFavoriteListBean) data.data;
            if (listBean == null) {
                loadingWidget.setLoadState(2);
                return;
            } else if (listBean.getItems() == null || listBean.getItems().size() == 0) {
                loadingWidget.setLoadState(3);
                return;
            } else {
                loadingWidget.setLoadState(0);
                adapter.setItems(listBean.getItems());
                updateEmptyState();
            }
        } else if (loader.getId() == LOADER_FAVORITE_DELETE) {
            // The loading state is cleared before the status check, so a failed delete keeps every
            // row and only shows a toast.
            loadingWidget.setLoadState(0);
            if (data.status == 1) {
                // The ids to remove are read back from the result's request params under
                // favorite_id, not from the rows currently checked.
                String ids = (String) data.params.get("favorite_id");
                adapter.removeItems(ids);
                // Only when the last row is gone does the screen switch to the empty state
                // (background mode 0, load state 3) and hide the title.
                if (adapter.getCount() == 0) {
                    loadingWidget.setBackgroundMode(0);
                    loadingWidget.setLoadState(3);
                    updateEmptyState();
                }
            } else {
                ToastUtil.show(this, R.string.toast_delete_favorite_error);
            }
        }

        // Destroying the loader after every result lets the next initLoader with the same id start
        // a new request instead of returning the old result.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onTopBarButtonClick() {
        // Selection is cleared on every toggle, so entering or leaving the mode starts with no
        // rows checked.
        adapter.clearSelection();
        adapter.setSelectionMode(!adapter.isSelectionMode());
        if (adapter.isSelectionMode()) {
            // emptyView is visible exactly while selection mode is on.
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        updateEmptyState();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_FAVORITE_LIST) {
            ApiLoader loader = new ApiLoader(this, (HashMap) args.
                    getSerializable("loader_parameter"));
            return loader;
        }

        if (id == LOADER_FAVORITE_DELETE) {
            ApiLoader loader = new ApiLoader(this, (HashMap) args.
                    getSerializable("loader_parameter"));
            return loader;
        }

        // An unknown id yields no loader.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        initView();
        loadFavoriteList();
    }
}
