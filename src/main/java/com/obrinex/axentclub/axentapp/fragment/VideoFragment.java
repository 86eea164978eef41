/*
 * Shows video resources in a pull-to-refresh grid, fetched page by page through a loader with id
 * 53. requestPage checks connectivity, packs the mode, page type, offset and size into the loader
 * arguments and starts the loader. onLoadFinished passes the result to handleLoadResult, which
 * reads the mode from the result's extras and either replaces or appends the adapter's items. It
 * also stores the returned offset for the next pull-up and turns pull-up off once the end marker
 * arrives.
 */
package com.obrinex.axentclub.axentapp.fragment;

import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.ResourceDownloadActivity;
import com.obrinex.axentclub.axentapp.adapter.ResourceAdapter;
import com.obrinex.axentclub.axentapp.asynctask.AsyncLoader;
import com.obrinex.axentclub.axentapp.asynctask.LoaderResult;
import com.obrinex.axentclub.axentapp.bean.DownloadCenterListBean;
import com.obrinex.axentclub.axentapp.util.GridViewUtil;
import com.obrinex.axentclub.axentapp.util.NetworkUtil;
import com.obrinex.axentclub.axentapp.util.ParamBuilder;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    private ResourceAdapter adapter;
    /**
     * Offset returned by the last successful load. A pull-up sends it back to ask for the
     * following page.
     */
    private String offset;

    private LoadingWidget loadingWidget;
    /**
     * Overwritten with each loaded page only, so it never holds the accumulated list the adapter
     * shows.
     */
    ArrayList<DownloadCenterListBean.ResourcesBean> resources;
    private PullToRefreshGridView gridView;

    private LoadingWidget.OnReloadListener reloadListener = new LoadingWidget.OnReloadListener() {
        @Override
        public void onReload() {
            // Mode 0 is used so the loading widget shows state 1 again while the first page is
            // refetched.
            requestPage(0, 1, "start-of-pagination", "20");
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String channel = getString(R.string.title_video);
            // The item at the clicked position is cast to ResourcesBean and opened under the video
            // title as its channel.
            ResourceDownloadActivity.start(getActivity(), channel, (DownloadCenterListBean.ResourcesBean) adapter.getItems().get(position));
        }
    };

    private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pull-down restarts from the first page and replaces the grid's contents.
            requestPage(1, 1, "start-of-pagination", "20");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pull-up sends the stored offset in mode 2, so handleLoadResult appends the new page
            // to the existing items.
            requestPage(2, 1, offset, "20");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lv,container,false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, because requestPage uses gridView and loadingWidget, which
        // initViews assigns.
        requestPage(0, 1, "start-of-pagination", "20");
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        // Only id 53 gets a loader. Its HashMap parameters are read from the "loader_parameter"
        // entry that requestPage puts in the bundle.
        if (id == 53) {
            return new AsyncLoader(getActivity(), (HashMap) args.getSerializable("loader_parameter"));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        if (loader.getId() == 53) {
            handleLoadResult(data);
        }
        // Every finished loader is destroyed. Without this, the next initLoader(53) would reuse
        // the old loader and ignore the new arguments.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    private void initViews(View contentView) {
        loadingWidget = (LoadingWidget) contentView.findViewById(R.id.id_loading_widget);
        loadingWidget.setReLoadListener(reloadListener);
        adapter = new ResourceAdapter(getActivity().getApplicationContext());
        gridView = (PullToRefreshGridView) contentView.findViewById(R.id.lv);
        gridView.setOnRefreshListener(refreshListener);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setAdapter(adapter);
        GridViewUtil.setup(gridView);

    }

    // load mode: 0 = initial load, 1 = pull-down refresh, 2 = pull-up load more
    private void handleLoadResult(LoaderResult results) {
        // Mode 0 is the first load, 1 a pull-down and 2 a pull-up, matching the value passed to
        // requestPage.
        int loadMode = (Integer) results.extras.get("load_mode");
        DownloadCenterListBean resultDatas = (DownloadCenterListBean) results.data;
        // A null result means the load failed. For refreshes only the spinner stops and the
        // current items stay. For a first load the widget goes to state 2, the same state
        // requestPage sets when offline.
        if (resultDatas == null) {
            switch (loadMode) {
                case 1:
                case 2:
                    gridView.onRefreshComplete();
                    break;
                default:
                    loadingWidget.setState(2);
                    break;
            }
            return;
        }
        offset = resultDatas.getOffset();
        resources = resultDatas.getResources();
        switch (loadMode) {
            case 0:
                loadingWidget.setState(0);
                adapter.replace(resultDatas.getResources());
                break;
            case 1:
                gridView.onRefreshComplete();
                adapter.replace(resultDatas.getResources());
                break;
            case 2:
                gridView.onRefreshComplete();
                adapter.append(resultDatas.getResources());
                break;
        }
        // For example, an offset of "end-of-pagination" leaves only PULL_FROM_START, so pull-up
        // can no longer fire. Any other offset keeps both directions.
        if ("end-of-pagination".equals(offset)) {
            gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    public void requestPage(int mode, int pageType, String offset, String size) {
        // Offline handling mirrors the null-result branch in handleLoadResult.
        if (!NetworkUtil.isConnected()) {
            switch (mode) {
                case 1:
                case 2:
                    gridView.onRefreshComplete();
                    break;
                default:
                    loadingWidget.setState(2);
                    break;
            }
            return;
        }
        if (mode == 0) {
            // Only the first load shows the loading widget's state 1. Refreshes rely on the grid's
            // own indicator.
            loadingWidget.setState(1);
        }
        Bundle args = new Bundle();
        args.putSerializable("loader_parameter", ParamBuilder.build(mode, pageType, offset, size));
        // The id must match the check of 53 in onCreateLoader and onLoadFinished.
        getLoaderManager().initLoader(53, args, this);

    }

}
