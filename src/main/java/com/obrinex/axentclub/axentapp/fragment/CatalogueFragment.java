/*
 * Shows a paged grid of download-center resources, fetched through a LoaderManager loader with id
 * 53. requestData checks the network, builds the parameters through ParamBuilder and starts the
 * loader. onLoadFinished hands the result to handleLoadResult and then destroys the loader. The
 * load mode, read back from the result parameters, chooses between first load (0), pull-down
 * refresh (1, which replaces the list) and pull-up (2, which appends the page after the stored
 * offset). The resources and offset fields are the state shared between the item click handler and
 * the next page request.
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

/**
 * 资源下载页面。
 */
public class CatalogueFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

  private LoadingWidget loadingWidget;
  private ResourceAdapter gridAdapter;
  private PullToRefreshGridView refreshGridView;
  /**
   * A first load or pull-down replaces this list. A pull-up appends the new page to it.
   */
  ArrayList<DownloadCenterListBean.ResourcesBean> resources;
  /**
   * Pagination cursor taken from the last successful response. A pull-up request sends it back,
   * and the value end-of-pagination turns pull-up off.
   */
  private String offset;

  /**
   * Retrying from the error state restarts at the first page as a first load, so the loading state
   * is shown again.
   */
  private LoadingWidget.OnReloadListener reloadListener = new LoadingWidget.OnReloadListener() {
    @Override
    public void onReload() {
      requestData(0, 0, "start-of-pagination", "20");
    }
  };

  /**
   * Position i indexes resources, which handleLoadResult keeps in step with the adapter's
   * contents.
   */
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      ResourceDownloadActivity.start(getActivity(),getString(R.string.tab_title_catalogue),resources.get(i));
    }
  };

  /**
   * Pull-down restarts at the first page in mode 1. Pull-up asks for the next 20 items after the
   * stored offset in mode 2.
   */
  private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
      requestData(1, 0, "start-of-pagination", "20");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
      requestData(2, 0, offset, "20");
    }
  };

  /**
   * Only id 53 produces a loader, and its parameters come from the bundle that requestData stores
   * under loader_parameter. Any other id returns null.
   */
  @Override
  public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
    switch (id) {
      // 下载中心列表的 Loader ID
      case 53:
        HashMap parameter = (HashMap) args.getSerializable("loader_parameter");
        return new AsyncLoader(getActivity(), parameter);
      default:
        break;
    }
    return null;
  }

  @Override
  public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
    if (loader.getId() == 53) {
      handleLoadResult(data);
    }

    // initLoader with an existing id would reuse the old loader and its cached result. Destroying
    // the loader after each result makes the next requestData start a new request.
    getLoaderManager().destroyLoader(loader.getId());
  }

  /**
   * 加载方式：0 首次加载，1 下拉刷新，2 上拉加载更多。
   */
  private void handleLoadResult(LoaderResult data) {
    // The unboxing assumes load_mode is present. A null bean ends the refresh gesture in modes 1
    // and 2, or shows error state 2 in mode 0, and leaves the old list and offset in place.
    int loadType = (Integer) data.parameters.get("load_mode");
    DownloadCenterListBean bean = (DownloadCenterListBean) data.data;
    if (bean == null) {
      if (loadType == 1 || loadType == 2) {
        refreshGridView.onRefreshComplete();
      } else {
        loadingWidget.setState(2);
      }
      return;
    }
    // Appending copies the list first, so the list taken from an earlier bean is not modified.
    // Example: with 20 items held, a pull-up returning 20 more leaves 40 in resources, while the
    // adapter receives only the new 20 through appendResources.
    if (loadType == 2 && resources != null) {
      resources = new ArrayList<>(resources);
      resources.addAll(bean.getResources());
    } else {
      resources = bean.getResources();
    }
    offset = bean.getOffset();
    // Mode 0 sets the loading widget to state 0, and modes 1 and 2 stop the refresh animation. The
    // adapter gets only the new page, either replacing or appending, to match what happened to
    // resources.
    switch (loadType) {
      case 0:
        loadingWidget.setState(0);
        gridAdapter.replaceResources(bean.getResources());
        break;
      case 1:
        refreshGridView.onRefreshComplete();
        gridAdapter.replaceResources(bean.getResources());
        break;
      case 2:
        refreshGridView.onRefreshComplete();
        gridAdapter.appendResources(bean.getResources());
        break;
      default:
        break;
    }

    // On the last page pull-up is disabled and only pull-down remains; any other offset allows
    // both directions.
    if ("end-of-pagination".equals(offset)) {
      refreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    } else {
      refreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
    }
  }

  @Override
  public void onLoaderReset(Loader<LoaderResult> loader) {
  }

  /**
   * The first page is requested here, after onCreateView has already assigned the views that
   * requestData updates.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    requestData(0, 0, "start-of-pagination", "20");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_download_center_gridview, container, false);
    initViews(view);
    return view;
  }

  private void initViews(View view) {
    loadingWidget = (LoadingWidget) view.findViewById(R.id.loading_widget);
    loadingWidget.setReLoadListener(reloadListener);
    gridAdapter = new ResourceAdapter(getActivity().getApplicationContext());
    refreshGridView = (PullToRefreshGridView) view.findViewById(R.id.gv_download_list);
    refreshGridView.setOnRefreshListener(refreshListener);
    refreshGridView.setOnItemClickListener(itemClickListener);
    refreshGridView.setAdapter(gridAdapter);
    GridViewUtil.initGridView(refreshGridView);
  }

  /**
   * Only loadMode is interpreted here; start, offset and limit pass unchanged to ParamBuilder.
   * Without a network no loader starts: modes 1 and 2 just end the refresh gesture, and any other
   * mode shows error state 2. Mode 0 shows loading state 1 before the request is made.
   */
  public void requestData(int loadMode, int start, String offset, String limit) {
    if (!NetworkUtil.isNetworkAvailable()) {
      if (loadMode == 1 || loadMode == 2) {
        refreshGridView.onRefreshComplete();
      } else {
        loadingWidget.setState(2);
      }
      return;
    }

    if (loadMode == 0) {
      loadingWidget.setState(1);
    }
    Bundle bundle = new Bundle();
    bundle.putSerializable("loader_parameter", ParamBuilder.buildDownloadCenterParams(loadMode, start, offset, limit));
    getLoaderManager().initLoader(53, bundle, this);
  }
}
