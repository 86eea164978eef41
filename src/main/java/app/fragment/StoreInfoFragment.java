/*
 * Shows one store's cover, name, business hours and address, chosen from a store list read out of
 * the local cache. requestStores starts loader 12. When it finishes, loadStores parses the cached
 * list instead of using the loader's result, then picks the store whose code was passed in the
 * arguments, or else the first store. The chosen store is kept in the store field, which the
 * detail click and getStore read. Changing store goes through StoreListActivity with request code
 * 200, and onActivityResult shows the store with the returned code. A broadcast receiver
 * registered in onActivityCreated repeats the same selection and redisplays it.
 */
package app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.CommonWebActivity;
import com.obrinex.axentclub.axentapp.activity.PicExpandActivity;
import com.obrinex.axentclub.axentapp.activity.StoreListActivity;
import com.obrinex.axentclub.axentapp.bean.StoreListBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.cache.CacheKeys;
import app.cache.CacheStore;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.BroadcastRegistry;
import app.util.GsonUtils;
import app.util.LogUtil;
import app.util.ScreenUtils;

/**
 * 门店信息页
 */
public class StoreInfoFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks {
    /**
     * The receiver currently registered with BroadcastRegistry; each registration replaces it.
     */
    private LocationReceiver locationReceiver;
    private LoadingWidget loadingWidget;
    private ImageView changeStoreIcon;
    private RelativeLayout bannerLayout;
    private ImageView coverImage;
    private View coverCountLayout;
    private TextView coverCount;
    private View infoLayout;
    private TextView storeName;
    private TextView businessHours;
    private TextView storeAddress;
    private TextView detailButton;
    private TextView changeStoreButton;
    private LinearLayout coverGallery;

    private StoreListBean.StoreItem store; // 需要展示的门店信息
    /**
     * Null when there are no arguments or the key is absent. Null or empty selects the first
     * store.
     */
    private String selectedStoreCode; // 参数中指定的门店编码

    /**
     * Set only by loadStores, and only from a non-empty cached list, so it stays null until the
     * cache yields stores.
     */
    private ArrayList stores; // 所有门店信息
    /**
     * Defaults to true when there are no arguments or the key is missing.
     */
    private boolean canGotoStoreList;

    /**
     * 获取默认展示的门店
     */
    private StoreListBean.StoreItem getDefaultStore() {
        // Returns the first store, or null when the list is not loaded or is empty.
        if (stores == null || stores.size() == 0) {
            return null;
        }
        return (StoreListBean.StoreItem) stores.get(0);

    }

    /**
     * 选择指定的门店来展示
     */
    private StoreListBean.StoreItem getSelectedStore() {
        // Callers only come here with a non-empty selectedStoreCode. The scan returns the first
        // store whose code matches: with codes A, B and C, code B returns the second store, while
        // code Z falls back to the first.
        if (stores == null || stores.size() == 0) {
            return null;
        } else {
            for (Object object : stores) {
                StoreListBean.StoreItem store = (StoreListBean.StoreItem) object;
                if (selectedStoreCode.equals(store.getCode())) {
                    return store;
                }
            }
        }
        //未找到指定code的门店则使用第一个门店
        return (StoreListBean.StoreItem) stores.get(0);
    }

    public StoreListBean.StoreItem getStore() {
        return store;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(2131296360, container, false);
        // Must run before initViews, which reads canGotoStoreList.
        readArguments();
        initViews(fragmentView);
        return fragmentView;
    }

    private void loadStores() {
        // Reads the cached store list instead of the loader's result. A missing or unparsable
        // cache, or a list with no stores, shows state 2, and the reload button then requests
        // again.
        StoreListBean storeListBean = (StoreListBean) GsonUtils.fromJson(CacheStore.get(CacheKeys
                .storeListKey()), StoreListBean.class);
        if (storeListBean == null || storeListBean.getStores() == null ||
                storeListBean.getStores().size() == 0) {
            loadingWidget.setLoadState(2);

        } else {
            loadingWidget.setLoadState(0);
            stores = storeListBean.getStores();
            StoreListBean.StoreItem store;
            // The same selection rule that the broadcast receiver applies.
            if (TextUtils.isEmpty(selectedStoreCode)) {
                store = getDefaultStore();
            } else {
                store = getSelectedStore();
            }
            showStore(store);
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            // Without arguments, changing store is allowed and no store code is preselected.
            canGotoStoreList = true;
            return;
        }
        canGotoStoreList = bundle.getBoolean("CAN_GOTO_STORE_LIST", true);
        selectedStoreCode = bundle.getString("selectStoreCode");
    }

    private void initViews(View fragmentView) {
        //loading-----
        loadingWidget = (LoadingWidget) fragmentView.findViewById(R.id.loading_widget);
        //banner图-----
        bannerLayout = (RelativeLayout) fragmentView.findViewById(R.id.rl_banner);
        coverImage = (ImageView) fragmentView.findViewById(R.id.iv_cover);
        coverCountLayout = fragmentView.findViewById(R.id.rl_cover_count);
        coverCount = (TextView) fragmentView.findViewById(R.id.tv_cover_count);
        //门店信息-----
        infoLayout = fragmentView.findViewById(R.id.rl_info);
        storeName = (TextView) fragmentView.findViewById(R.id.tv_name);
        businessHours = (TextView) fragmentView.findViewById(R.id.tv_businessHours);
        storeAddress = (TextView) fragmentView.findViewById(R.id.tv_address);
        detailButton = (TextView) fragmentView.findViewById(R.id.tv_detail);
        changeStoreButton = (TextView) fragmentView.findViewById(R.id.tv_change_store);
        coverGallery = (LinearLayout) fragmentView.findViewById(R.id.base_viewpager);
        bindListeners();
        // Runs after the views are found, because it resizes bannerLayout and coverGallery.
        adjustLayoutSize();
        // When changing store is not allowed, the views are made INVISIBLE, so they keep their
        // space in the layout.
        if (!canGotoStoreList) {
            changeStoreButton.setVisibility(View.INVISIBLE);
            if (changeStoreIcon != null) {
                changeStoreIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void requestStores() {
        // State 1 shows loading until handleLoadResult runs loadStores.
        loadingWidget.setLoadState(1);
        // Loader id 12 must match the case in onCreateLoader and in handleLoadResult.
        getLoaderManager().initLoader(12, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver registered here is removed in onDestroy or when a later call replaces it. Each
        // call creates and registers a new receiver.
        registerLocationReceiver();
        requestStores();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code used when starting StoreListActivity. Other codes, cancelled
        // results and missing data leave the current store shown.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            String selectStoreCode = data.getStringExtra("select_store_code");
            if (!TextUtils.isEmpty(selectStoreCode)) {
                if (stores == null || stores.size() == 0) {
                    return;
                }
                // Shows the first store with the returned code; if none matches, the display is
                // unchanged. selectedStoreCode is not updated, so a later broadcast selects again
                // by the argument code.
                for (Object object : stores) {
                    StoreListBean.StoreItem store = (StoreListBean.StoreItem) object;
                    if (selectStoreCode.equals(store.getCode())) {
                        showStore(store);
                        break;
                    }
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void registerLocationReceiver() {
        // Unregistering first means repeated calls leave only the new receiver registered.
        unregisterLocationReceiver();
        locationReceiver = new LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("axent_broadcast_location_changed");
        BroadcastRegistry.getInstance().registerReceiver(locationReceiver, filter);
    }

    private void bindListeners() {
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                requestStores();
            }
        });
        detailButton.setVisibility(View.GONE);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the store field set by showStore as the page title.
                CommonWebActivity.start(getActivity(), "https://vr.justeasy.cn/view/1fh6t978a70p1881-1698045778.html", store.getName());
            }
        });
        changeStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 200 is the code that onActivityResult checks.
                StoreListActivity.startForResult(getActivity(), 200, false);
            }
        });
        coverGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showStore sets the tag to the store's cover list, or to null when there are
                // none, so tapping without covers does nothing. Otherwise the viewer opens at the
                // first cover.
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                ArrayList<String> covers = (ArrayList<String>) tag;
                PicExpandActivity.start(getActivity(), covers, 0);
            }
        });
    }

    /**
     * 调整控件尺寸
     */
    private void adjustLayoutSize() {
        int screenWidth = ScreenUtils.getScreenWidth(getActivity().getApplicationContext());
        // The banner keeps a 375:253 width-to-height ratio. Multiplying before dividing keeps
        // integer precision: a width of 1080 gives 273240 / 375 = 728. Dividing first would give
        // 253 / 375 = 0.
        int bannerHeight = screenWidth * 253 / 375;
        RelativeLayout.LayoutParams bannerLp = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
        bannerLp.width = screenWidth;
        bannerLp.height = bannerHeight;
        bannerLayout.setLayoutParams(bannerLp);
        LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) coverGallery.getLayoutParams();
        // The gallery gets the same height as the banner; its width is left unchanged.
        coverParams.height = bannerHeight;
        coverGallery.setLayoutParams(coverParams);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the receiver stops getting broadcasts once the
        // fragment is destroyed.
        unregisterLocationReceiver();
        super.onDestroy();
    }

    private void unregisterLocationReceiver() {
        // The null check covers a fragment destroyed before onActivityCreated registered a
        // receiver.
        if (locationReceiver != null) {
            BroadcastRegistry.getInstance().unregisterReceiver(locationReceiver);
        }
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        switch (loaderId) {
            case 12:
                // Only id 12 creates a loader, and it takes no parameters. Any other id gets null.
                return new ApiLoader(getActivity(), null);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LoaderResult) data);
    }

    public void handleLoadResult(Loader loader, LoaderResult result) {
        switch (loader.getId()) {
            case 12:
                // The result object is not read; loadStores takes the store list from the cache.
                loadStores();
                break;

            default:
                break;
        }
        // Destroying the loader lets reloadContent and the reload button send a new request,
        // instead of redelivering this result.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void showStore(StoreListBean.StoreItem store) {
        // A null store, such as when no stores are loaded, leaves the current display and the
        // store field unchanged.
        if (store == null) {
            return;
        }
        this.store = store;
        ImageLoader.getInstance().displayImage(this.store.getCover(), coverImage);
        // With covers present, their count is shown and the list is stored as the gallery tag for
        // the click handler; otherwise the count is hidden and the tag is cleared.
        if (this.store.getCovers() != null && this.store.getCovers().size() > 0) {
            coverCountLayout.setVisibility(View.VISIBLE);
            coverCount.setText(String.valueOf(this.store.getCovers().size()));
            coverGallery.setTag(this.store.getCovers());
        } else {
            coverCountLayout.setVisibility(View.INVISIBLE);
            coverGallery.setTag(null);
        }

        storeName.setText(this.store.getName());
        // The business time is inserted into a format string resource.
        businessHours.setText(String.format(getString(2131493262), this.store.getBusinessTime()));
        storeAddress.setText(this.store.getAddress());
    }


    @Override
    public void reloadContent() {
        // Re-requests and then rereads the cached list through loadStores.
        requestStores();
    }

    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.logInfo("BDLocationListener", "action:" + action);
            // Intents without an action are ignored after being logged.
            if (action == null) {
                return;
            }
            if (action.equals("axent_broadcast_location_changed")) {
                StoreListBean.StoreItem store;
                // Uses the already loaded stores. Before loadStores succeeds, stores is null, so
                // this yields null and showStore does nothing.
                if (TextUtils.isEmpty(selectedStoreCode)) {
                    store = getDefaultStore();
                } else {
                    store = getSelectedStore();
                }
                showStore(store);
            }

        }
    }
}
