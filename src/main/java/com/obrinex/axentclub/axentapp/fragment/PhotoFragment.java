/*
 * Shows a pull-to-refresh grid of photo galleries that can be narrowed to one family. It uses two
 * loaders: id 2 fetches gallery pages and id 3 fetches the family list. Every gallery request goes
 * through loadGalleries, whose mode argument decides how handleGalleries applies the reply: 0 is a
 * first load driven by the loading widget, 1 replaces the grid after a pull-down or family change,
 * and 2 appends the next page after a pull-up. The offset field carries the pagination cursor from
 * one reply to the next pull-up. A broadcast carrying a new family name switches the filter and
 * reloads from the first page.
 */
package com.obrinex.axentclub.axentapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.GalleryExpandActivity;
import com.obrinex.axentclub.axentapp.activity.GalleryFamilyActivity;
import com.obrinex.axentclub.axentapp.adapter.GalleryAdapter;
import com.obrinex.axentclub.axentapp.asynctask.AsyncLoader;
import com.obrinex.axentclub.axentapp.asynctask.LoaderResult;
import com.obrinex.axentclub.axentapp.bean.GalleryListBean;
import com.obrinex.axentclub.axentapp.util.BroadcastHelper;
import com.obrinex.axentclub.axentapp.util.GridViewUtil;
import com.obrinex.axentclub.axentapp.util.NetworkUtil;
import com.obrinex.axentclub.axentapp.util.ParamBuilder;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {
    private TextView familyNameView;
    private TextView filterButton;
    private PullToRefreshGridView gridView;
    private LoadingWidget loadingWidget;
    private GalleryAdapter adapter;

    private PhotoFragment.FamilyChangeReceiver familyReceiver;

    /**
     * Family names for the filter screen. This stays null or empty until the family loader returns
     * a non-empty list; after that, "ALL" sits at index 0.
     */
    private ArrayList<String> families;
    /**
     * Cursor from the last successful gallery page. The next pull-up sends it back, and the value
     * "end-of-pagination" turns pull-up off.
     */
    private String offset;
    /**
     * Family filter sent with every gallery request. "ALL" is the starting value and is shown with
     * the home_index_family label instead of as text.
     */
    private String familyName = "ALL";

    private View.OnClickListener onFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.filter) {
                // Passes the current family so the filter screen can mark it. The button is
                // enabled only after families holds at least one entry from the loader.
                GalleryFamilyActivity.start(getActivity(), families, familyName);
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GalleryExpandActivity.start(getActivity(), getString(R.string.photo), position, adapter.getItems());
        }
    };

    private PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pull-down restarts from the first page in mode 1, so the reply replaces the grid's
            // items instead of appending.
            loadGalleries(1, familyName, "start-of-pagination", "20");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pull-up asks for the page after the stored offset in mode 2, which appends to the
            // grid.
            loadGalleries(2, familyName, offset, "20");
        }
    };

    private LoadingWidget.OnReloadListener onReloadListener = new LoadingWidget.OnReloadListener() {
        @Override
        public void onReload() {
            loadGalleries(0, familyName, "start-of-pagination", "20");
        }
    };

    /**
     * Paired with unregisterFamilyReceiver, which runs in onDestroy.
     */
    private void registerFamilyReceiver() {
        familyReceiver = new PhotoFragment.FamilyChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("axent_broadcast_gallery_family_changed");
        BroadcastHelper.getInstance().register(familyReceiver, filter);
    }

    private void unregisterFamilyReceiver() {
        if (familyReceiver != null) {
            BroadcastHelper.getInstance().unregister(familyReceiver);
        }
    }

    private void handleFamilies(LoaderResult result) {
        // A null or empty list leaves the filter disabled and families empty, so the next
        // loadGalleries call asks for the list again.
        families = (ArrayList<String>) result.data;
        boolean enable = false;
        if (families != null && families.size() > 0) {
            // Prepends the catch-all entry so the filter screen offers it first; a reply of
            // ["A","B"] becomes ["ALL","A","B"].
            families.add(0, "ALL");
            enable = true;
        }
        filterButton.setEnabled(enable);
    }

    private void handleGalleries(LoaderResult result) {
        // The load mode is read back from the result's params, which lets one handler serve first
        // loads, refreshes and appends.
        int mode = (int) result.params.get("load_mode");
        GalleryListBean galleryListBean = (GalleryListBean) result.data;
        // A null body counts as a failure. Refreshes only stop the pull spinner and keep the
        // existing items, while a first load puts the widget in state 2, the same state used when
        // no network is available.
        if (galleryListBean == null) {
            if (mode == 1 || mode == 2) {
                gridView.onRefreshComplete();
            } else {
                loadingWidget.setState(2);
            }
            return;
        }
        // Stored before the items are applied so the next pull-up continues from this page.
        offset = galleryListBean.getOffset();
        switch (mode) {
            case 0: {
                loadingWidget.setState(0);
                adapter.setGalleries(galleryListBean.getGalleries());
                break;
            }
            case 1: {
                gridView.onRefreshComplete();
                adapter.setGalleries(galleryListBean.getGalleries());
                break;
            }
            case 2: {
                gridView.onRefreshComplete();
                adapter.addGalleries(galleryListBean.getGalleries());
                break;
            }
        }

        // At the last page only pull-down stays active. Any other offset turns pull-up back on, so
        // a refresh after reaching the end brings paging back.
        if ("end-of-pagination".equals(offset)) {
            gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void initViews(View rootView) {
        loadingWidget = rootView.findViewById(R.id.loading_widget);
        loadingWidget.setReLoadListener(onReloadListener);
        familyNameView = rootView.findViewById(R.id.family_name);
        filterButton = rootView.findViewById(R.id.filter);
        filterButton.setEnabled(false);
        filterButton.setOnClickListener(onFilterClickListener);

        adapter = new GalleryAdapter(getActivity().getApplicationContext());
        gridView = rootView.findViewById(R.id.grid_view);
        gridView.setOnRefreshListener(onRefreshListener);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setAdapter(adapter);
        GridViewUtil.setup(gridView);
    }

    private void loadFamilies() {
        // Uses null args because onCreateLoader builds the parameterless AsyncLoader for id 3.
        // Since onLoadFinished destroys the loader, each later call starts a new fetch instead of
        // reusing a finished loader.
        getLoaderManager().initLoader(3, null, this);
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        // Only id 2 reads args, taking the parameter map that loadGalleries stores under
        // "loader_parameter"; id 3 is started with null args.
        if (id == 2) {
            HashMap<String, Object> params = (HashMap<String, Object>) args.getSerializable("loader_parameter");
            return new AsyncLoader(getActivity(), params);
        } else if (id == 3) {
            return new AsyncLoader(getActivity());
        }
        return null;
    }

    @Override
    public void reload() {
        loadGalleries(0, familyName, "start-of-pagination", "20");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerFamilyReceiver();
        // The first load runs in mode 0 for the current family, from the first page, with 20 items
        // per page.
        loadGalleries(0, familyName, "start-of-pagination", "20");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        unregisterFamilyReceiver();
        super.onDestroy();
    }

    public void loadGalleries(int mode, String familyName, String offset, String size) {
        // With no network, no request is made. Pull gestures need onRefreshComplete to release the
        // spinner, and a first load shows widget state 2.
        if (!NetworkUtil.isNetworkAvailable()) {
            if (mode == 1 || mode == 2) {
                gridView.onRefreshComplete();
            } else {
                loadingWidget.setState(2);
            }
            return;
        }

        if (loadingWidget != null) {
            if (mode == 0) { // 首次加载才显示加载状态
                loadingWidget.setState(1);
            }
        }

        Bundle params = new Bundle();
        HashMap<String, Object> param = ParamBuilder.buildParams(mode, familyName, offset, size);
        params.putSerializable("loader_parameter", param);
        // restartLoader drops any loader still running under this id, so only the result for
        // these args is delivered.
        getLoaderManager().restartLoader(2, params, this);

        // The family list rides along with gallery loads until a non-empty list has arrived.
        if (families == null || families.size() == 0) {
            this.loadFamilies();
        }
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        if (loader.getId() == 2) {
            handleGalleries(result);
        } else if (loader.getId() == 3) {
            handleFamilies(result);
        }
        // Destroying the finished loader lets the next initLoader with the same id create a fresh
        // loader instead of handing back this one.
        getLoaderManager().destroyLoader(loader.getId());
    }

    private class FamilyChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals("axent_broadcast_gallery_family_changed")) {
                String family = intent.getStringExtra("select_family");
                // Picking the family already shown does nothing, so no extra reload happens.
                if (PhotoFragment.this.familyName.equals(family)) {
                    return;
                }

                PhotoFragment.this.familyName = family;
                if ("ALL".equals(familyName)) {
                    familyNameView.setText(R.string.home_index_family);
                } else {
                    familyNameView.setText(PhotoFragment.this.familyName);
                }
                // Mode 1 replaces the grid with the new family's first page through the pull
                // spinner, not the full-screen loading state of mode 0.
                loadGalleries(1, familyName, "start-of-pagination", "20");
            }
        }
    }
}
