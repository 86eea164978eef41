/*
 * Lists school resources under one category id passed in by the caller, split into subcategory
 * tabs when the server returns any. onCreate asks for the subcategories with loader 62. A
 * non-empty list becomes tabs and loads the first tab's resources; an empty list loads the
 * category's own resources instead. Resources come in pages of 20 through loader 63, keyed by an
 * offset token that starts at start-of-pagination and ends at end-of-pagination; pull down reloads
 * and pull up appends. Tapping an item rebuilds a resource from the view's tag and opens
 * ResourceDownloadActivity.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.DownloadCenterListBean;
import com.obrinex.axentclub.axentapp.bean.ResourceTypeBean;
import com.obrinex.axentclub.axentapp.bean.SchoolSubResourceBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.SubCategoryTabIndicator;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.SchoolResourceAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;

public class SchoolSubActivity extends BaseTopBarActivity implements
        LoaderManager.LoaderCallbacks<LoaderResult> {

    private LoadingWidget loadingWidget;
    private TopBarWidget topBar;
    private View tabContainer;
    private SubCategoryTabIndicator tabIndicator;
    private PullToRefreshListView listView;
    private SchoolResourceAdapter adapter;
    /**
     * Offset token from the last successful page, which pull up sends back; the value
     * end-of-pagination turns pull up off.
     */
    private String nextOffset;
    /**
     * Category id from the resource_bean int extra, default 0; loads use it when there are no
     * subcategory tabs.
     */
    private int categoryId;
    /**
     * Index into categories of the current tab; reload and pull refresh use it to pick which
     * subcategory id to load.
     */
    private int selectedTab = 0;
    /**
     * ResourceTypeBean list from loader 62. It stays null until that load succeeds, and until then
     * reload and refresh fall back to categoryId.
     */
    private ArrayList categories;
    private SubCategoryTabIndicator.TabSelectedListener tabListener = new SubCategoryTabIndicator.TabSelectedListener() {
        @Override
        public void onTabSelected(int index) {
            // A selection past the end of categories, or any selection before categories arrive,
            // is ignored.
            if (categories == null || index >= categories.size()) {
                return;
            }
            int parentId = ((ResourceTypeBean) categories.get(index)).getId();
            loadResources(parentId, "");
            selectedTab = index;
        }
    };
    private String title;

    /**
     * The category id goes under the key resource_bean as an int, matching what readIntentExtras
     * reads.
     */
    public static void start(Activity context, int categoryId, String title) {
        if (context == null) {
            return;
        }
        Intent i = new Intent(context, SchoolSubActivity.class);
        i.putExtra("resource_bean", categoryId);
        i.putExtra("title", title);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_sub_page);
        // initView must come first: readIntentExtras writes the title into topBar and starts the
        // category load, whose result uses the list, adapter and tabs.
        initView();
        readIntentExtras();
    }

    private void initView() {
        adapter = new SchoolResourceAdapter(this);
        loadingWidget = (LoadingWidget) findViewById(R.id.loading_widget);

        topBar = (TopBarWidget) findViewById(R.id.top_bar);
        topBar.setLeftTextVisible(true);
        topBar.setSubtitleVisible(true);
        topBar.setTopBarBtnClickListener(this);

        tabContainer = findViewById(R.id.tabs_container);
        tabIndicator = (SubCategoryTabIndicator) findViewById(R.id.tab_indicator);

        TextView uploadView = (TextView) findViewById(R.id.upload_btn);
        uploadView.setVisibility(View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setAdapter(adapter);

        bindListeners();
    }

    private void readIntentExtras() {
        categoryId = getIntent().getIntExtra("resource_bean", 0);
        title = getIntent().getStringExtra("title");
        topBar.setSubtitleText(title);
        loadCategories(categoryId);
    }

    private void bindListeners() {
        // Reload after an error uses mode 1 with the selected tab's id when tabs exist. Otherwise
        // it uses mode 0 with categoryId, which also shows the full loading state.
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                if (categories != null && categories.size() > 0) {
                    loadPage(1, ((ResourceTypeBean) categories.get(selectedTab)).getId(),
                            "", "start-of-pagination", "20");
                }else{
                    loadPage(0, categoryId,
                            "", "start-of-pagination", "20");
                }
            }
        });

        tabIndicator.setTabSelectedListener(tabListener);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down restarts paging from start-of-pagination, with the same choice between
                // the tab id in mode 1 and categoryId in mode 0 as reload.
                if (categories != null && categories.size() > 0) {
                    loadPage(1, ((ResourceTypeBean) categories.get(selectedTab)).getId(),
                            "", "start-of-pagination", "20");
                }else{
                    loadPage(0, categoryId,
                            "", "start-of-pagination", "20");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull up continues from nextOffset in mode 2, with or without categories.
                if (categories != null && categories.size() > 0) {
                    loadPage(2, ((ResourceTypeBean) categories.get(selectedTab)).getId(),
                            "", nextOffset, "20");
                }else{
                    loadPage(2, categoryId,
                            "", nextOffset, "20");
                }
            }
        });

        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter tags each item view with comma-separated fields: url, title, then an
                // optional thumbnail, size and numeric id. For a.pdf,Guide,t.png,2 MB,17 all five
                // are set and the id is 17; a.pdf,Guide leaves the other three unset.
                String data = (String) v.getTag();
                if (data == null) {
                    return;
                }
                String[] results = data.split(",");
                String resourceUrl = results[0];
                String title = results[1];
                DownloadCenterListBean.ResourcesBean resource = new DownloadCenterListBean.ResourcesBean();
                resource.setCover(resourceUrl);
                resource.setName(title);
                if (results.length >= 3) {
                    resource.setThumbnail(results[2]);
                }
                if (results.length >= 4) {
                    resource.setSize(results[3]);
                }
                if (results.length >= 5) {
                    resource.setId(Integer.parseInt(results[4]));
                }
                // Passes this screen's title rather than the item title, and
                // ResourceDownloadActivity shows it as its subtitle.
                ResourceDownloadActivity.start(SchoolSubActivity.this, SchoolSubActivity.this.title, resource);
            }
        });
    }

    // mode: 0 first page, 1 pull down, 2 pull up
    public void loadPage(int mode, int categoryId, String filter, String offset, String limit) {
        // Without network, a first-page load shows the error state, while a pull only ends its
        // refresh animation.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (mode != 1 && mode != 2) {
                loadingWidget.setLoadState(2);
            } else {
                listView.onRefreshComplete();
            }
            return;
        }
        if (mode == 0) {
            loadingWidget.setLoadState(1);
        }
        Bundle parameters = new Bundle();
        // The mode travels inside the request parameters. handleLoadResult reads it back from
        // data.params under load_mode to decide between replacing and appending.
        parameters.putSerializable("loader_parameter",
                RequestParams.buildTypeFamilyParams(mode,
                        "" + categoryId, filter, offset, limit));
        // initLoader reuses a live loader with id 63, so a new request depends on the earlier
        // loader having been destroyed, as handleLoadResult and loadResources both do.
        getSupportLoaderManager().initLoader(63, parameters, this);
    }

    public void loadCategories(int categoryId) {
        // Without network nothing is requested, and the loading widget is left as it is.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putSerializable("loader_parameter",
                RequestParams.buildParentIdParams(categoryId));
        getSupportLoaderManager().initLoader(62, parameters, this);
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle bundle) {
        // Both ids build the same ApiLoader from the request map in the bundle; handleLoadResult
        // uses the id alone to tell how to read the result.
        if (id == 63) {
            return new ApiLoader(this, (HashMap)
                    bundle.getSerializable("loader_parameter"));
        }
        if (id == 62) {
            return new ApiLoader(this, (HashMap)
                    bundle.getSerializable("loader_parameter"));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        handleLoadResult(loader, data);
    }

    // load states: 0 finished, 1 loading, 2 error, 3 empty
    public void handleLoadResult(Loader<LoaderResult> loader, LoaderResult data) {
        if (loader.getId() == 62) {
            // A successful category result with no entries falls back to loading categoryId itself
            // as a single untabbed list.
            if (data.status == 1) {
                categories = (ArrayList) data.data;
                if (categories.size() == 0) {
                    selectedTab = 0;
                    loadResources(categoryId, "");
                    return;
                } else {
                    showCategories();
                }
            } else {
                loadingWidget.setLoadState(2);
            }
        } else if (loader.getId() == 63) {
            listView.onRefreshComplete();
            if (data.status == 1) {
                int loadMode = (Integer) data.params.get("load_mode");
                loadingWidget.setLoadState(0);
                SchoolSubResourceBean schoolSubResourceBean = (SchoolSubResourceBean) data.data;
                // Fresh loads re-attach the adapter so the list starts again from the top; pull up
                // keeps the current position and only appends.
                if (loadMode != 2) {
                    listView.setAdapter(adapter);
                }
                getSupportLoaderManager().destroyLoader(63);
                if (schoolSubResourceBean == null) {
                    if (loadMode != 1 && loadMode != 2) {
                        loadingWidget.setLoadState(2);
                    } else {
                        listView.onRefreshComplete();
                    }
                    return;
                } else if (schoolSubResourceBean.getResult().size() == 0) {
                    if (loadMode != 2) {
                        loadingWidget.setLoadState(3);
                    }
                    return;
                } else {
                    // Modes 0 and 1 replace the adapter's items and mode 2 appends, so page two of
                    // 20 lands after page one.
                    nextOffset = schoolSubResourceBean.getOffset();
                    switch (loadMode) {
                        case 0:
                            loadingWidget.setLoadState(0);
                            adapter.setItems(schoolSubResourceBean.getResult());
                            break;
                        case 1:
                            listView.onRefreshComplete();
                            adapter.setItems(schoolSubResourceBean.getResult());
                            break;
                        case 2:
                            listView.onRefreshComplete();
                            adapter.appendItems(schoolSubResourceBean.getResult());
                            break;
                    }
                    // When the server signals the last page, only pull down stays enabled. Any
                    // other token turns pull up back on, for example after a pull down restarts
                    // paging.
                    if ("end-of-pagination".equals(nextOffset)) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
            } else {
                loadingWidget.setLoadState(2);
            }
        }
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    /**
     * Tab titles come from each type name, the first tab is selected and its resources load at
     * once; selectedTab is not changed here.
     */
    private void showCategories() {
        if (categories == null || categories.size() == 0) {
            loadingWidget.setLoadState(2);
            return;
        }
        List titles = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            titles.add(((ResourceTypeBean) categories.get(i)).getTypeName());
        }
        int selectIndex = 0;
        tabIndicator.setTabs(titles, selectIndex);
        tabContainer.setVisibility(View.VISIBLE);
        loadResources(((ResourceTypeBean) categories.get(0)).getId(), "");
    }

    /**
     * Every switch of category comes through here. A pending loader 63 is destroyed so initLoader
     * starts a new request for the new id, a running pull animation is ended, and the first page
     * loads from start-of-pagination with the full loading state.
     */
    private void loadResources(int parentId, String filter) {
        cancelMessage2(111);
        getSupportLoaderManager().destroyLoader(63);
        listView.onRefreshComplete();
        loadPage(0, parentId, filter,
                "start-of-pagination", "20");
    }
}
