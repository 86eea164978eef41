/*
 * Shows one store's details: a cover sized to the screen width, name, hours, address, distance and
 * a count of cover pictures, with taps opening a map, a picture viewer, the dialer or a store
 * picker. Once the activity exists it registers a location receiver and starts loader 12. When
 * that loader finishes, the store list is read from CacheStore, not from the loader's result. The
 * parsed list is kept in stores; a store code passed in the arguments wins, otherwise the nearest
 * store is picked, and showStore fills the views and sets the tags the click listeners later read.
 * Location broadcasts and the picker's result pick again from the same list.
 */
package com.obrinex.axentclub.axentapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.MapActivity;
import com.obrinex.axentclub.axentapp.activity.PicExpandActivity;
import com.obrinex.axentclub.axentapp.activity.StoreListActivity;
import com.obrinex.axentclub.axentapp.asynctask.AsyncLoader;
import com.obrinex.axentclub.axentapp.asynctask.LoaderResult;
import com.obrinex.axentclub.axentapp.bean.StoreListBean;
import com.obrinex.axentclub.axentapp.bean.StoreListBean.StoreItem;
import com.obrinex.axentclub.axentapp.cache.ApiUrls;
import com.obrinex.axentclub.axentapp.cache.CacheStore;
import com.obrinex.axentclub.axentapp.location.LocationUtil;
import com.obrinex.axentclub.axentapp.utils.BroadcastHelper;
import com.obrinex.axentclub.axentapp.utils.DisplayUtil;
import com.obrinex.axentclub.axentapp.utils.JsonUtil;
import com.obrinex.axentclub.axentapp.utils.LogUtil;
import com.obrinex.axentclub.axentapp.utils.PhoneUtil;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StoreFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {
    /**
     * Last store list parsed from the cache; null until the first load finishes, and read by the
     * pickers and by onActivityResult.
     */
    private ArrayList<StoreItem> stores;
    private TextView storeListButton;
    private boolean canGotoStoreList;
    private ImageView storeListArrow;
    /**
     * Store currently on screen; the map click and getSelectedStore read it, and it stays null
     * until showStore gets a non-null store.
     */
    private StoreItem selectedStore;
    private ImageView coverImage;
    private RelativeLayout coverLayout;
    private LoadingWidget loadingWidget;
    private View mapLayout;
    private TextView nameText;
    private TextView telText;
    private TextView distanceText;
    private LinearLayout picsLayout;
    private TextView addressText;
    private TextView businessTimeText;
    private TextView managerText;
    private LocationReceiver locationReceiver;
    private View coverCountLayout;
    private TextView coverCountText;
    /**
     * Store code taken from the arguments; when it is non-empty it overrides nearest-store
     * selection on every load and location update.
     */
    private String selectedStoreCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.store_fragment, container, false);

        readArguments();

        bindViews(mainView);

        return mainView;
    }

    /**
     * With no arguments the store list button stays usable and no store is preselected; a missing
     * CAN_GOTO_STORE_LIST key also defaults to true.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            canGotoStoreList = true;
            return;
        }

        canGotoStoreList = arguments.getBoolean("CAN_GOTO_STORE_LIST", true);

        selectedStoreCode = arguments.getString("selectStoreCode");
    }

    private void bindViews(final View mainView) {
        loadingWidget = (LoadingWidget) mainView.findViewById(R.id.loading_widget);
        coverLayout = (RelativeLayout) mainView.findViewById(R.id.cover_layout);
        coverImage = (ImageView) mainView.findViewById(R.id.cover_image);
        coverCountLayout = mainView.findViewById(R.id.cover_count_layout);
        coverCountText = (TextView) mainView.findViewById(R.id.cover_count_text);
        mapLayout = mainView.findViewById(R.id.map_layout);
        nameText = (TextView) mainView.findViewById(R.id.name_text);
        businessTimeText = (TextView) mainView.findViewById(R.id.business_time_text);
        addressText = (TextView) mainView.findViewById(R.id.address_text);
        managerText = (TextView) mainView.findViewById(R.id.manager_text);
        telText = (TextView) mainView.findViewById(R.id.tel_text);
        distanceText = (TextView) mainView.findViewById(R.id.distance_text);
        storeListButton = (TextView) mainView.findViewById(R.id.goto_store_list_button);
        storeListArrow = (ImageView) mainView.findViewById(R.id.goto_store_list_arrow);
        picsLayout = (LinearLayout) mainView.findViewById(R.id.store_pic_layout);

        // Listeners and sizes are set only after every view field above has been assigned, because
        // both steps use those fields.
        initListeners();
        adjustLayoutSizes();

        if (!canGotoStoreList) {
            storeListButton.setVisibility(View.INVISIBLE);
            storeListArrow.setVisibility(View.INVISIBLE);
        }
    }

    // The cover area keeps a 375:253 aspect ratio at full screen width
    private void adjustLayoutSizes() {
        int width = DisplayUtil.getScreenWidth(getActivity().getApplicationContext());
        // Integer division truncates, so a 1080 px wide screen gives 1080 * 253 / 375 = 728 px;
        // the picture strip gets the same height.
        int height = width * 253 / 375;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        coverLayout.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) picsLayout.getLayoutParams();
        params2.height = height;
        picsLayout.setLayoutParams(params2);
    }

    private void initListeners() {
        loadingWidget.setReLoadListener(new LoadingWidget.OnReloadListener() {
            @Override
            public void onReload() {
                loadStores();
            }
        });

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a store has been shown are ignored, since there are no coordinates
                // yet.
                if (selectedStore == null) {
                    return;
                }

                MapActivity.launch(getActivity(), selectedStore.getLatitude(), selectedStore.getLongitude());
            }
        });

        storeListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 200 is the one onActivityResult checks to read the picked store
                // code.
                StoreListActivity.launchForResult(getActivity(), 200, false);
            }
        });

        picsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the cover URL list set in showStore, or null when the store has no
                // covers; the viewer opens at index 0.
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }

                ArrayList urls = (ArrayList) tag;
                PicExpandActivity.launch(getActivity(), urls, 0);
            }
        });

        telText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the phone number that showStore stored.
                PhoneUtil.dial(getActivity(), String.valueOf(v.getTag()));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        registerLocationReceiver();
        loadStores();
    }

    private void registerLocationReceiver() {
        // Drops any earlier receiver first, so calling this again does not leave two receivers
        // registered.
        unregisterLocationReceiver();
        locationReceiver = new LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("axent_broadcast_location_changed");
        BroadcastHelper.getInstance().registerReceiver(locationReceiver, filter);
    }

    private void loadStores() {
        // State 1 is shown while loading; loadStoresFromCache later switches to 0 when stores are
        // found, or to 2 when none are.
        loadingWidget.showState(1);
        getLoaderManager().initLoader(12, null, this);
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == 12) {
            return new AsyncLoader(getActivity(), null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader,
                               LoaderResult data) {
        if (loader.getId() == 12) {
            loadStoresFromCache();
        }

        // The finished loader is destroyed so that the next initLoader with id 12, from reload or
        // the retry button, creates a new loader instead of reusing this finished one.
        getLoaderManager().destroyLoader(loader.getId());
    }

    private void loadStoresFromCache() {
        // The loader's data is not used; the store list comes from the cached body for the store
        // list URL, and a missing or unparsable body ends in state 2.
        String body = CacheStore.get(ApiUrls.getStoreListUrl());
        StoreListBean result = JsonUtil.fromJson(body, StoreListBean.class);
        if (result == null || result.getStores() == null || result.getStores().size() == 0) {
            loadingWidget.showState(2);
        } else {
            loadingWidget.showState(0);
            stores = result.getStores();
            StoreItem store;
            if (!TextUtils.isEmpty(selectedStoreCode)) {
                store = findStoreByCode();
            } else {
                store = findNearestStore();
            }

            showStore(store);
        }
    }

    private StoreItem findStoreByCode() {
        if (stores == null || stores.size() == 0) {
            return null;
        }

        for (StoreItem store : stores) {
            if (selectedStoreCode.equals(store.getCode())) {
                return store;
            }
        }

        // When no store has the requested code, the first store in the list is used.
        return stores.get(0);
    }

    private StoreItem findNearestStore() {
        if (stores == null || stores.size() == 0) {
            return null;
        }

        // Without a known location distances cannot be compared, so the first store is used.
        if (Axentapp.getInstance().getLocation() == null) {
            return stores.get(0);
        }

        StoreItem result = null;
        // -1 marks that no store has been measured yet; for distances 3.2 then 1.5 the second
        // store wins because 3.2 > 1.5.
        double distance = -1;

        for (StoreItem store : stores) {
            // Stores with this fixed code are never chosen as nearest; if every store has it, the
            // result stays null and showStore leaves the screen unchanged.
            if ("SHDKHZY".equals(store.getCode())) {
                continue;
            }

            double curDis = LocationUtil.getDistance(store.getLatitude(), store.getLongitude());
            if (distance == -1 || distance > curDis) {
                result = store;
                distance = curDis;
            }
        }

        return result;
    }

    public void showStore(final StoreItem store) {
        if (store == null) {
            return;
        }

        selectedStore = store;

        // Fields are filled from selectedStore; the pics tag and the tel tag are the values the
        // click listeners read.
        ImageLoader.getInstance().displayImage(selectedStore.getCover(), coverImage);

        if (selectedStore.getCovers() != null && selectedStore.getCovers().size() > 0) {
            coverCountLayout.setVisibility(View.VISIBLE);
            coverCountText.setText(String.valueOf(selectedStore.getCovers().size()));
            picsLayout.setTag(selectedStore.getCovers());
        } else {
            coverCountLayout.setVisibility(View.INVISIBLE);
            picsLayout.setTag(null);
        }

        nameText.setText(selectedStore.getName());
        businessTimeText.setText(String.format(getString(R.string.store_business_time),
                selectedStore.getBusinessTime()));
        addressText.setText(selectedStore.getAddress());
        managerText.setText(String.format(getString(R.string.store_manager),
                selectedStore.getManager() == null ? "" : selectedStore.getManager()));
        telText.setText(selectedStore.getTel());
        telText.setTag(selectedStore.getTel());

        distanceText.setText(LocationUtil.getDistanceText(selectedStore.getLatitude(), selectedStore.getLongitude()));

        managerText.setVisibility(View.GONE);
        telText.setVisibility(View.GONE);
    }

    public StoreItem getSelectedStore() {
        return selectedStore;
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    @Override
    public void reload() {
        loadStores();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            if (data == null) {
                return;
            }

            String code = data.getStringExtra("select_store_code");
            if (TextUtils.isEmpty(code)) {
                return;
            }

            if (stores == null || stores.size() == 0) {
                return;
            }

            // Only an exact code match from the current list is shown; an unknown code leaves the
            // current store on screen.
            for (StoreItem cur : stores) {
                if (code.equals(cur.getCode())) {
                    showStore(cur);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        unregisterLocationReceiver();

        super.onDestroy();
    }

    private void unregisterLocationReceiver() {
        if (locationReceiver != null) {
            BroadcastHelper.getInstance().unregisterReceiver(locationReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String myAction = intent.getAction();
            LogUtil.log("BDLocationListener", "action:" + myAction);
            // The list may still be null when a broadcast arrives; both pickers then return null
            // and showStore does nothing.
            if (myAction == null) {
                return;
            }

            if (myAction.equals("axent_broadcast_location_changed")) {
                StoreItem store;
                if (!TextUtils.isEmpty(selectedStoreCode)) {
                    store = findStoreByCode();
                } else {
                    store = findNearestStore();
                }
                showStore(store);
            }
        }
    }
}
