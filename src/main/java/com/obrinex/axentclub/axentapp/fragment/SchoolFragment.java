/*
 * Shows school resource menus in a pull-to-refresh grid fetched through loader 57. Tapping a menu
 * opens its children on a sub screen and logs the menu name as an analytics event. Every load goes
 * through loadResources, which checks the network, shows the loading state only for a first load
 * in mode 0, and starts the loader with a parameter bundle. onLoadFinished replaces the whole grid
 * with the returned list in every mode, then destroys the loader so the next initLoader call
 * fetches again.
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
import com.obrinex.axentclub.axentapp.activity.SchoolSubActivity;
import com.obrinex.axentclub.axentapp.adapter.SchoolAdapter;
import com.obrinex.axentclub.axentapp.asynctask.AsyncLoader;
import com.obrinex.axentclub.axentapp.asynctask.LoaderResult;
import com.obrinex.axentclub.axentapp.bean.SchoolResourceBean;
import com.obrinex.axentclub.axentapp.util.GridViewUtil;
import com.obrinex.axentclub.axentapp.util.NetworkUtil;
import com.obrinex.axentclub.axentapp.util.SettingsUtil;
import com.obrinex.axentclub.axentapp.util.ToastUtil;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import app.util.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SchoolFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {
    /**
     * Backing list for item clicks. onLoadFinished passes this same list to the adapter, so a
     * click position indexes into it.
     */
    ArrayList<SchoolResourceBean> resources;
    private PullToRefreshGridView gridView;
    private LoadingWidget loadingWidget;
    private SchoolAdapter adapter;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<SchoolResourceBean> rs = (ArrayList<SchoolResourceBean>) resources.get(position).getChildren();
            // A menu with no children shows a toast instead of opening an empty sub screen.
            if (rs == null) {
                ToastUtil.show(getContext(), R.string.school_not_opened);
            } else {
                SchoolSubActivity.start(getActivity(), rs);

                //友盟统计
                Map<String, Object> map = new HashMap<>();
                map.put("menuName", resources.get(position).getTypeName());
                MobclickAgent.onEventObject(getContext(), "schoolMenu", map);
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            loadResources(1, 1, "start-of-pagination", "20");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            loadResources(2, 1, "start-of-pagination", "20");
        }
    };

    private LoadingWidget.OnReloadListener onReloadListener = new LoadingWidget.OnReloadListener() {
        @Override
        public void onReload() {
            loadResources(0, 1, "start-of-pagination", "20");
        }
    };

    private void initViews(View rootView) {
        loadingWidget = rootView.findViewById(R.id.loading_widget);
        loadingWidget.setReLoadListener(onReloadListener);

        adapter = new SchoolAdapter(getActivity().getApplicationContext());
        gridView = rootView.findViewById(R.id.grid_view);
        gridView.setOnRefreshListener(onRefreshListener);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setAdapter(adapter);
        GridViewUtil.setup(gridView);
        // When SettingsUtil reports not enabled, the school_hint toast appears each time the view
        // is created.
        if (!SettingsUtil.isEnabled()) {
            ToastUtil.show(getContext(), R.string.school_hint);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == 57) {
            // Parameter map that loadResources stores under "loader_parameter", handed on to
            // AsyncLoader.
            HashMap<String, Object> params = (HashMap<String, Object>) args.getSerializable("loader_parameter");
            return new AsyncLoader(getActivity(), params);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadResources(0, 1, "start-of-pagination", "20");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school, container, false);
        initViews(rootView);
        return rootView;
    }

    public void loadResources(int mode, int data_source, String offset, String size) {
        // With no network, pull gestures stop their spinner and a first load shows state 2.
        if (!NetworkUtil.isNetworkAvailable()) {
            if (mode == 1 || mode == 2) {
                gridView.onRefreshComplete();
            } else {
                loadingWidget.setState(2);
            }
            return;
        }

        if (mode == 0) { // 首次加载才显示加载状态
            loadingWidget.setState(1);
        }

        Bundle params = new Bundle();
        params.putSerializable("loader_parameter", RequestParams.buildLoadModeRangeParams(mode, offset, size));
        // initLoader would return an existing loader with id 57, so repeat loads depend on
        // onLoadFinished destroying it after each result. The bundle is read only when a new
        // loader is created.
        getLoaderManager().initLoader(57, params, this);
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        if (loader.getId() == 57) {
            // The spinner is released in every mode, including a first load where no pull is in
            // progress.
            gridView.onRefreshComplete();
            resources = (ArrayList<SchoolResourceBean>) result.data;
            // A null or empty result shows state 3; anything else shows state 0.
            loadingWidget.setState((resources == null || resources.size() == 0) ? 3 : 0);
            adapter.setItems(resources);
        }
        getLoaderManager().destroyLoader(loader.getId());
    }
}
