/*
 * Lists resource types under a parent type id, taken from the fragment arguments, in a
 * pull-to-refresh grid. Every request goes through loadResources, which builds the parent-id
 * parameters and starts loader 62. handleLoadResult ends the refresh indicator, sets the loading
 * widget state and hands the list to the adapter, then destroys the loader so the next request is
 * sent fresh. Tapping a type opens a photo screen for id 80 and a sub-list screen for any other
 * id, passing that type's id and name. Pull down, pull up and the reload button all repeat the
 * same request.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.PhotoActivity;
import com.obrinex.axentclub.axentapp.activity.SchoolSubActivity;
import com.obrinex.axentclub.axentapp.bean.ResourceTypeBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapter.ResourceTypeAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import app.util.UserSession;
import app.util.ViewUtils;

/**
 * 学院
 */
public class ResourceFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Read from the arguments in onCreateView and used for every request, including pull-to-refresh and
     * reload.
     */
    int typeId = 0;
    private PullToRefreshGridView resourceGrid;
    private ResourceTypeAdapter resourceAdapter;
    private LoadingWidget loadingWidget;
    /**
     * Replaced by each result and given to the adapter as the same list, so a grid position
     * indexes the matching bean here.
     */
    ArrayList resourceTypes;

    //点击选择资源类型
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position comes from the grid, so it indexes resourceTypes directly. Id 80 takes
            // the photo branch; any other id opens the sub-list screen with that type's id and
            // name.
            if (((ResourceTypeBean) resourceTypes.get(position)).getId() == 80) {
                PhotoActivity.start(getActivity());
            } else {
                SchoolSubActivity.start(getActivity(), ((ResourceTypeBean) resourceTypes.get(position)).getId(),
                        ((ResourceTypeBean) resourceTypes.get(position)).getTypeName());
                Map<String, String> params = new HashMap<>();
                params.put("menuName", ((ResourceTypeBean) resourceTypes.get(position)).getTypeName());
            }
        }
    };


    // 刷新监听
    private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Both pull directions send the same request for typeId; there is no paging.
            loadResources(typeId);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            loadResources(typeId);
        }
    };

    // 重新加载监听
    private LoadingWidget.ReloadListener reloadListener = new LoadingWidget.ReloadListener() {
        @Override
        public void onReload() {
            loadResources(typeId);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here. If the bundle lacks "typeId", getInt yields 0, and
        // that value is used as the parent id.
        View fragmentView = inflater.inflate(2131296358, container, false);
        // typeId must be set here, before onActivityCreated issues the first request with it.
        typeId = getArguments().getInt("typeId");
        initViews(fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadResources(typeId);
    }

    private void initViews(View fragmentView) {
        // 绑定loading的相关参数

        loadingWidget = (LoadingWidget) fragmentView.findViewById(R.id.loading_widget);
        // The reload button repeats the request for typeId.
        loadingWidget.setReLoadListener(reloadListener);
        // 绑定列表相关的参数
        resourceAdapter = new ResourceTypeAdapter(getActivity().getApplicationContext());
        resourceGrid = (PullToRefreshGridView) fragmentView.findViewById(R.id.toutiao_grid);
        resourceGrid.setOnRefreshListener(refreshListener);
        resourceGrid.setOnItemClickListener(itemClickListener);
        resourceGrid.setAdapter(resourceAdapter);
        // Turns off the grid's over-scroll effect.
        ViewUtils.disableOverScroll(resourceGrid);
        //如果没有登录提醒
        if (!UserSession.isLoggedIn()) {
            // Only a reminder: the grid is still set up and onActivityCreated still sends the
            // request.
            ToastUtil.show(getContext(), 2131493234);
        }
    }

    //网络请求
    public void loadResources(int mId) {
        // Without a network this ends the pull indicator, shows the error state with its reload
        // button and starts no loader.
        if (!NetworkUtils.isNetworkAvailable()) {
            resourceGrid.onRefreshComplete();
            loadingWidget.setLoadState(2);
            return;
        }
        Bundle bundle = new Bundle();
        // The parameters travel in the bundle under "loader_parameter", the key that onCreateLoader reads back.
        HashMap params = RequestParams.buildParentIdParams(mId);
        // The parameter map is stored as a Serializable, and onCreateLoader casts it back to
        // HashMap.
        bundle.putSerializable("loader_parameter", params);
        //网络请求
        getLoaderManager().initLoader(62, bundle, this);
    }

    //Loader后台处理类
    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        // Only id 62 creates a loader, built from the bundle passed in by loadResources. Any other
        // id gets null.
        switch (loaderId) {
            case 62:
                return new ApiLoader(getActivity(), (HashMap) args.getSerializable("loader_parameter"));
        }
        return null;
    }

    //UI线程，界面操作类
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LoaderResult) data);
    }

    //UI线程，界面操作，通过不同的handle处理不同的结果
    public void handleLoadResult(Loader loader, LoaderResult result) {
        switch (loader.getId()) {
            case 62:
                // Called before the result is checked, so the pull indicator stops for empty
                // results too.
                resourceGrid.onRefreshComplete();
                resourceTypes = (ArrayList) result.data;
                if (resourceTypes == null || resourceTypes.size() == 0) {
                    // An empty or null list shows state 3. That differs from state 2, which
                    // loadResources uses for no network.
                    loadingWidget.setLoadState(3);
                } else {
                    loadingWidget.setLoadState(0);
                }
                // Called even for a null or empty result, so the adapter drops the previous grid
                // contents.
                resourceAdapter.setTypes(resourceTypes);
                break;

            default:
                break;
        }
        // Destroying the loader lets the next loadResources call send a new request, instead of
        // redelivering this result.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
