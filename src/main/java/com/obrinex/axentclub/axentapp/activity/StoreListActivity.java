/*
 * Shows a list of stores that the user can filter by city and pick from. On create it reads
 * whether a pick should open the store's page, builds the views, then fills the list from
 * StoreUtil.getStores() or, when that gives nothing, starts loader 12 and reads the store list
 * JSON from CacheStore once it finishes. The stores field keeps the full list, while the city
 * filter dialog hands the adapter a narrowed copy. Tapping a row either opens StoreActivity for
 * result or returns the chosen store code to the caller with RESULT_OK and finishes.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.StoreListAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.GsonUtils;
import app.util.StoreUtil;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.StoreListBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.lljjcoder.style.citypickerview.CityPickerView;

import app.cache.CacheKeys;
import app.cache.CacheStore;

import java.util.ArrayList;
import java.util.List;

public class StoreListActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    private TopBarWidget topBar;
    private ListView listView;
    private StoreListAdapter adapter;
    private LoadingWidget loadingWidget;

    private boolean gotoStoreInfo;
    private List<StoreListBean.StoreItem> stores;

    CityPickerView cityPicker = new CityPickerView();

    /**
     * Parses the cached store list JSON. A null bean, a missing list or an empty list sets load
     * state 2. Otherwise it sets state 0, replaces stores with the parsed list and passes it to
     * the adapter.
     */
    private void loadCachedStores() {
        String storesJson = CacheStore.get(CacheKeys.storeListKey());
        StoreListBean bean = (StoreListBean) GsonUtils.fromJson(storesJson, StoreListBean.class);
        if (bean == null || bean.getStores() == null || bean.getStores().size() == 0) {
            loadingWidget.setLoadState(2);
        } else {
            loadingWidget.setLoadState(0);
            stores = bean.getStores();
            updateAdapter();
        }
    }

    private void readIntentExtras() {
        Intent receivedIntent = getIntent();
        // Defaults to false, so a caller that starts this screen without the extra gets the
        // pick-and-return behavior.
        gotoStoreInfo = receivedIntent.getBooleanExtra("can_goto_storeinfo", false);
    }

    /**
     * Runs on create and on every reload. A non-empty list from StoreUtil is shown at once and no
     * loader starts. Otherwise load state 1 is shown and loader 12 starts, and its finish is
     * handled in handleLoadResult.
     */
    private void loadStores() {
        stores=StoreUtil.getStores();
        if (stores!= null && stores.size()>0){
            updateAdapter();
        }
        else {
            loadingWidget.setLoadState(1);
            LoaderManager lm = getSupportLoaderManager();
            // initLoader reuses a live loader with the same id. Because handleLoadResult destroys
            // loader 12 after each finish, a later reload creates a new one.
            lm.initLoader(12, null, this);
        }
    }

    private void setListeners() {
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                loadStores();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as-is, with no header offset, unlike the suite and message
                // lists.
                StoreListBean.StoreItem item = (StoreListBean.StoreItem) adapter.getItem(position);

                if (gotoStoreInfo) {
                    // With the flag set, the row opens the store page for result with request code
                    // 200, and this screen stays open.
                    StoreActivity.startForResult(StoreListActivity.this, 200, false, item.getCode());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("select_store_code", item.getCode());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Builds a dialog with one centered text field and only a confirm button. For example, the
     * search "par" becomes "PAR", which matches a store whose city "Paris" upper-cases to "PARIS"
     * and skips a store with a null city.
     */
    private void showCityFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StoreListActivity.this);
        builder.setTitle(R.string.sort_by_title);
        final EditText searchInput=new EditText(this);
        searchInput.setHint(R.string.store_search_hint);
        searchInput.setTextSize(16);
        builder.setView(searchInput);
        searchInput.setGravity(Gravity.CENTER);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing has been loaded to filter, so confirming leaves the list as it is.
                if (stores == null) {
                    return;
                }
                List<StoreListBean.StoreItem> storesItems = new ArrayList<>();
                int i = 0;
                // Both sides are upper-cased, so matching ignores case. An empty search matches
                // every store that has a city.
                String search = searchInput.getText().toString().toUpperCase();
                // keeps the stores whose city contains the search text, skipping stores without a city
                while (i < stores.size()) {
                    String y = stores.get(i).getCity();
                    if (y != null && y.toUpperCase().contains(search)) {
                        storesItems.add(stores.get(i));
                    }
                    i += 1;
                }
                // The filtered list goes only to the adapter and stores keeps every store, so each
                // new search runs against the full list rather than the last result.
                adapter.setItems(storesItems);
                adapter.notifyDataSetChanged();
            }
        });
        builder.create().show();


    }

    private void updateAdapter() {
        // A null or empty list leaves whatever the adapter already shows.
        if (stores != null && stores.size() != 0) {
            adapter.setItems(stores);
        }
    }
    /**
     * A null activity is ignored. The flag is stored under "can_goto_storeinfo", which
     * readIntentExtras reads back.
     */
    public static void startForResult(Activity activity, int requestCode, boolean comeFromStoreInfo) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, StoreListActivity.class);
        intent.putExtra("can_goto_storeinfo", comeFromStoreInfo);
        activity.startActivityForResult(intent, requestCode);
    }
    public static void start(Activity activity, boolean comeFromStoreInfo) {
        // Always uses request code 200.
        startForResult(activity, 200, comeFromStoreInfo);
    }

    /**
     * Wires the top bar clicks to this activity, attaches a new adapter and sets the listeners.
     * This must run before loadStores, which uses the loading widget and the adapter.
     */
    private void initView() {
        topBar = (TopBarWidget) findViewById(R.id.top_bar);
        topBar.setLeftTextVisible(true);
        topBar.setLeftIconVisible(true);
        topBar.setLeftIcon(R.drawable.blue_close);
        topBar.setSubtitleRes(R.string.stores_nearby).setSubtitleVisible(true);
        topBar.setTopBarBtnClickListener(this);

        listView = (ListView) findViewById(R.id.store_list);
        adapter = new StoreListAdapter(this);
        listView.setAdapter(adapter);
        loadingWidget = (LoadingWidget) findViewById(R.id.loading_widget);
        setListeners();
    }

    @Override
    public void onTopBarBtnClick() {//filters the stores by city
        super.onTopBarBtnClick();
        getResources().getConfiguration().locale.getCountry();

        showCityFilterDialog();
    }

    /**
     * The LoaderResult is not read. When loader 12 finishes, the list comes from the cache through
     * loadCachedStores, and then any finished loader is destroyed by its id.
     */
    public void handleLoadResult(Loader loader, LoaderResult result) {
        int id = loader.getId();
        if (id == 12) {
            loadCachedStores();
        }
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Loader 12 is an ApiLoader built with null params, and any other id yields null.
        if (id == 12) {
            return new ApiLoader(StoreListActivity.this, null);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        LoaderResult result = (LoaderResult) data;
        handleLoadResult(loader, result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        // Order matters here: the extra is read and the views are built before loadStores touches
        // the loading widget and the adapter.
        readIntentExtras();
        initView();
        loadStores();
        cityPicker.init(StoreListActivity.this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
