/*
 * Lists the product groups of one category, split into sub-category tabs, with pull-to-refresh
 * paging and a price sort chosen in GalleryFamilyActivity. onCreate reads the category id and an
 * optional sub-category code, loads the sub-category list, adds an "all" tab with id -101 in
 * front, and selects the default tab. selectSubCategory either shows the cached items for a tab or
 * starts a loader for its first page. Results are cached per sub-category id, together with the
 * next offset and the pull mode, so switching back to a tab reuses them. Changing the sort clears
 * all three caches.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.ProductCategoryGroup;
import com.obrinex.axentclub.axentapp.bean.ProductSubCategoryListBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.SubCategoryTabIndicator;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ProductGroupAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;

public class ProductSubCategoryActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    private static final int LOADER_SUB_CATEGORY = 9;
    private static final int LOADER_SUB_CATEGORY_PRODUCT = 10;
    /**
     * Handled in handleMessage2, which adds the "no more" footer to the list.
     */
    private static final int MSG_SHOW_NO_MORE = 111;
    /**
     * Request code for the sort picker, checked in onActivityResult.
     */
    private static final int RC_SELECT_FAMILY = 112;
    private TopBarWidget topBarWidget;
    private SubCategoryTabIndicator tabIndicator;
    private PullToRefreshListView listView;
    private TextView familyFilterButton;
    private LoadingWidget loadingWidget;
    private ProductGroupAdapter adapter;
    private List items = null;
    private String categoryId;
    private String subCategoryCode;
    /**
     * "" means recommended, otherwise "price-descend" or "price-ascend"; it is sent with every
     * product request.
     */
    private String sortOrder;
    private List<ProductSubCategoryListBean.ProductSubCategory> subCategories;
    private String currentSubCategoryId;
    private View contentView;
    /**
     * These three maps are keyed by sub-category id, and each holds one tab's items, next paging
     * offset and pull mode.
     */
    private HashMap<String, List> itemsBySubCategory;
    private HashMap<String, String> offsetBySubCategory;
    private HashMap<String, PullToRefreshBase.Mode> modeBySubCategory;
    /**
     * Order matters: index 0 recommended, 1 high to low, 2 low to high; labelToSortKey and
     * sortKeyToLabel map by these indexes.
     */
    private ArrayList<String> sortOptions;
    private SubCategoryTabIndicator.TabSelectedListener tabListener = new SubCategoryTabIndicator.TabSelectedListener() {

        @Override
        public void onTabSelected(int offset) {
            // The tab offset indexes subCategories after the "all" entry was added, so offset 0 is
            // the all tab; out-of-range offsets are ignored.
            if (subCategories != null && offset < subCategories.size()) {
                ProductSubCategoryListBean.ProductSubCategory category = subCategories.get(offset);
                selectSubCategory(category.getId());
            }
        }
    };

    public static void startWithCategory(Activity context, String categoryId) {
        // Does nothing for a null activity or an empty category id; the sub-category variant below
        // also needs a non-empty code.
        if (context == null || TextUtils.isEmpty(categoryId)) {
            return;
        }
        Intent intent = new Intent(context, ProductSubCategoryActivity.class);
        intent.putExtra("category_id", categoryId);
        context.startActivity(intent);
    }

    public static void startWithSubCategory(Activity context, String categoryId, String subCategoryCode) {
        if (context == null || TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(subCategoryCode)) {
            return;
        }
        Intent intent = new Intent(context, ProductSubCategoryActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("sub_category_code", subCategoryCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_sub_category_group);
        initHandler();
        readIntentExtras();
        initView();
        // Without a category id the views are bound but nothing is loaded.
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        loadSubCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCartBadge();
    }

    @Override
    protected void handleMessage2(Message msg) {
        if (msg.what == MSG_SHOW_NO_MORE) {
            addNoMoreFooter(listView);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a sort picker result with a non-empty label is used.
        if (requestCode == RC_SELECT_FAMILY && resultCode == RESULT_OK && data != null) {
            String selectedFamily = data.getStringExtra("select_family");
            if (TextUtils.isEmpty(selectedFamily)) {
                return;
            }
            // The caches hold pages fetched under the old sort, so they are cleared; reselecting
            // the current tab then finds no cache and loads from the start.
            clearCaches();
            sortOrder = labelToSortKey(selectedFamily);
            selectSubCategory(currentSubCategoryId);
        }
    }

    private void clearCaches() {
        itemsBySubCategory.clear();
        offsetBySubCategory.clear();
        modeBySubCategory.clear();
    }

    /**
     * Maps a picker label to a sort key; e.g. the high-to-low label gives "price-descend", and the
     * recommended label or any unknown label gives "".
     */
    private String labelToSortKey(String selectedFamily) {
        String key = "";
        if (sortOptions.get(1).equals(selectedFamily)) {
            key = "price-descend";
        } else if (sortOptions.get(2).equals(selectedFamily)) {
            key = "price-ascend";
        }
        return key;
    }

    /**
     * The reverse mapping: an empty or unknown key gives the recommended label, so the picker
     * marks recommended as selected.
     */
    private String sortKeyToLabel(String selectedFamily) {
        String key = "";
        if ("price-descend".equals(selectedFamily)) {
            key = sortOptions.get(1);
        } else if ("price-ascend".equals(selectedFamily)) {
            key = sortOptions.get(2);
        } else {
            key = sortOptions.get(0);
        }
        return key;
    }

    private void readIntentExtras() {
        categoryId = getIntent().getStringExtra("category_id");
        subCategoryCode = getIntent().getStringExtra("sub_category_code");
        // The adapter and caches are created here, before initView attaches the adapter to the
        // list.
        adapter = new ProductGroupAdapter(this);
        items = new ArrayList();
        itemsBySubCategory = new HashMap<String, List>();
        offsetBySubCategory = new HashMap<String, String>();
        modeBySubCategory = new HashMap<String, PullToRefreshBase.Mode>();
        sortOptions = new ArrayList<String>();
        sortOptions.add(getResources().getString(R.string.recommended));
        sortOptions.add(getResources().getString(R.string.price_high_to_low));
        sortOptions.add(getResources().getString(R.string.price_low_to_high));
    }

    private void initView() {
        loadingWidget = (LoadingWidget) findViewById(R.id.widget_loading);
        topBarWidget = (TopBarWidget) findViewById(R.id.widget_top_bar);
        topBarWidget.setLeftTextVisible(true);
        topBarWidget.setMoreIcon(R.drawable.icon_cart).setMoreIconVisible(true);
        topBarWidget.setTopBarBtnClickListener(this);
        contentView = findViewById(R.id.layout_sub_category_group_content);
        tabIndicator = (SubCategoryTabIndicator) findViewById(R.id.tab_sub_category);
        familyFilterButton = (TextView) findViewById(R.id.button_filter_family);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        bindListeners();
    }

    private void bindListeners() {
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                // An empty current tab means the sub-category list never loaded, so that list is
                // retried; otherwise the current tab is loaded again.
                if (TextUtils.isEmpty(currentSubCategoryId)) {
                    loadSubCategories();
                } else {
                    selectSubCategory(currentSubCategoryId);
                }
            }
        });
        familyFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GalleryFamilyActivity.launchForResult(ProductSubCategoryActivity.this, sortOptions, sortKeyToLabel(sortOrder));
            }
        });
        tabIndicator.setTabSelectedListener(tabListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull down fetches from "start-of-pagination"; pull up sends the offset stored
                // for the current tab. Both ask for 50 items.
                loadProducts(1, categoryId, currentSubCategoryId, sortOrder, "start-of-pagination", "50");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadProducts(2, categoryId, currentSubCategoryId, sortOrder, offsetBySubCategory.get(currentSubCategoryId), "50");
            }
        });
        adapter.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof String) {
                    ProductDetailActivity.startByGroupId(ProductSubCategoryActivity.this, String.valueOf(v.getTag()));
                }

            }
        });

    }

    private void loadSubCategories() {
        if (!NetworkUtils.isNetworkAvailable()) {
            loadingWidget.setLoadState(2);
            return;
        }
        loadingWidget.setLoadState(1);
        Bundle args = new Bundle();
        HashMap<String, Object> params = RequestParams.buildCategoryIdParams(categoryId);
        args.putSerializable("loader_parameter", params);
        // initLoader works with new arguments because onLoaderResult destroys each loader after
        // its result.
        getSupportLoaderManager().initLoader(LOADER_SUB_CATEGORY, args, this);
    }

    // loadMode: 0 = initial load, 1 = pull down to refresh, 2 = pull up for the next page
    private void loadProducts(int loadMode, String categoryId, String subCategoryId, String sort, String offset, String limit) {
        if (!NetworkUtils.isNetworkAvailable()) {
            // With no network, modes 1 and 2 only end the pull gesture, while mode 0 shows the
            // error view.
            if (loadMode == 1 || loadMode == 2) {
                listView.onRefreshComplete();
            } else {
                loadingWidget.setLoadState(2);
            }
            return;
        } else {
            if (loadMode == 0) {
                loadingWidget.setLoadState(1);
            }
        }
        Bundle args = new Bundle();
        HashMap<String, Object> params = RequestParams.buildCategoryPageParams(loadMode, categoryId, subCategoryId, sort, offset, limit);
        args.putSerializable("loader_parameter", params);
        // selectSubCategory destroys this loader before a new tab loads, so initLoader builds a
        // fresh one with these parameters.
        getSupportLoaderManager().initLoader(LOADER_SUB_CATEGORY_PRODUCT, args, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_SUB_CATEGORY) {
            HashMap<String, Object> parameter = (HashMap<String, Object>) args.getSerializable("loader_parameter");
            return new ApiLoader(this, parameter);
        }
        if (id == LOADER_SUB_CATEGORY_PRODUCT) {
            HashMap<String, Object> parameter = (HashMap<String, Object>) args.getSerializable("loader_parameter");
            return new ApiLoader(this, parameter);
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoaderResult(loader, (LoaderResult) data);
    }

    @Override
    public void onShoppingCartClick() {
        gotoShoppingCart();
    }

    private void onProductsLoaded(LoaderResult result) {
        // The request echoes its sub_category_id, and a result for a tab that is no longer
        // selected is dropped.
        if (!String.valueOf(result.params.get("sub_category_id")).equals(currentSubCategoryId)) {
            return;
        }
        int loadMode = (int) result.params.get("load_mode");
        ProductCategoryGroup group = (ProductCategoryGroup) result.data;
        if (group == null) {
            if (loadMode == 1 || loadMode == 2) {
                listView.onRefreshComplete();
            } else {
                loadingWidget.setLoadState(2);
            }
            return;
        }
        // The next offset is stored even when the items are replaced, so a later pull-up continues
        // from this response.
        offsetBySubCategory.put(currentSubCategoryId, group.getOffset());
        List groups = itemsBySubCategory.get(currentSubCategoryId);
        // Items are appended only on a pull-up with items already cached; modes 0 and 1 replace
        // them. E.g. 50 cached items plus a 50-item pull-up give 100, while a pull-down leaves the
        // new 50.
        if (groups == null || groups.size() == 0) {
            groups = group.getItems();
        } else {
            if (loadMode == 2) {
                groups.addAll(group.getItems());
            } else {
                groups = group.getItems();
            }
        }
        itemsBySubCategory.put(currentSubCategoryId, groups);
        switch (loadMode) {
            case 0:
                loadingWidget.setLoadState(0);
                adapter.setProducts(groups);
                break;
            case 1:
                listView.onRefreshComplete();
                adapter.setProducts(groups);
                break;
            case 2:
                listView.onRefreshComplete();
                adapter.setProducts(groups);
                break;
        }
        // "end-of-pagination" allows only pull down and shows the footer after 200 ms; any other
        // offset allows both directions and removes the footer. The mode is cached for the tab.
        if ("end-of-pagination".equals(group.getOffset())) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            modeBySubCategory.put(currentSubCategoryId, PullToRefreshBase.Mode.PULL_FROM_START);
            sendEmptyMessageDelayed(MSG_SHOW_NO_MORE, 200);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            modeBySubCategory.put(currentSubCategoryId, PullToRefreshBase.Mode.BOTH);
            removeNoMoreFooter(listView);
        }
    }

    private void onSubCategoriesLoaded(LoaderResult result) {
        ProductSubCategoryListBean data = (ProductSubCategoryListBean) result.data;
        // A missing response or an empty sub-category list shows the error view;
        // currentSubCategoryId is still empty after the first load, so reload fetches the list
        // again.
        if (data == null) {
            loadingWidget.setLoadState(2);
            return;
        }
        subCategories = data.getSubCategoryList();
        if (subCategories == null || subCategories.size() == 0) {
            loadingWidget.setLoadState(2);
            return;
        }
        if (!TextUtils.isEmpty(data.getTitle())) {
            topBarWidget.setSubtitleText(data.getTitle()).setSubtitleVisible(true);
        }
        // The category id from the response replaces the one from the intent for all later product
        // requests.
        categoryId = String.valueOf(data.getId());

        // Defaults to the all tab at offset 0 unless a sub-category's code matches
        // subCategoryCode; if several match, the last one wins.
        String defaultSubCategoryId = "-101";
        int defaultTabOffset = 0;

        ProductSubCategoryListBean.ProductSubCategory all = new ProductSubCategoryListBean.ProductSubCategory();
        all.setId("-101");
        all.setName(getResources().getString(R.string.all_product_in_category));
        // The all entry is added to the list from the response, which shifts each sub-category one
        // place so list positions match the tab names.
        subCategories.add(0, all);
        List<String> subCategoryNames = new ArrayList<String>();
        for (int i = 0; i < subCategories.size(); i++) {
            ProductSubCategoryListBean.ProductSubCategory category = subCategories.get(i);
            subCategoryNames.add(category.getName());
            if (!TextUtils.isEmpty(subCategoryCode) && subCategoryCode.equals(category.getCode())) {
                defaultSubCategoryId = category.getId();
                defaultTabOffset = i;
            }
        }
        tabIndicator.setTabs(subCategoryNames, defaultTabOffset);
        contentView.setVisibility(View.VISIBLE);
        // A newly loaded category starts with the recommended sort.
        sortOrder = "";
        selectSubCategory(defaultSubCategoryId);
    }

    private void selectSubCategory(String subCategoryId) {
        this.currentSubCategoryId = subCategoryId;
        // The pending footer message is canceled and the product loader destroyed, so a load still
        // running for the previous tab cannot deliver into this one.
        cancelMessage2(MSG_SHOW_NO_MORE);
        getSupportLoaderManager().destroyLoader(LOADER_SUB_CATEGORY_PRODUCT);
        listView.onRefreshComplete();
        List groups = itemsBySubCategory.get(currentSubCategoryId);
        if (groups == null || groups.size() == 0) {
            loadProducts(0, categoryId, currentSubCategoryId, sortOrder, "start-of-pagination", "50");
        } else {
            adapter.setProducts(groups);
            PullToRefreshBase.Mode mode = modeBySubCategory.get(currentSubCategoryId);
            // A tab with cached items but no cached mode falls back to pull-down only, which also
            // shows the footer.
            if (mode == null) {
                mode = PullToRefreshBase.Mode.PULL_FROM_START;
            }
            listView.setMode(mode);
            if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                sendEmptyMessageDelayed(MSG_SHOW_NO_MORE, 200);
            } else {
                removeNoMoreFooter(listView);
            }
        }
    }

    public void onLoaderResult(Loader loader, LoaderResult result) {
        // Always true here, so each loader is destroyed after one result and later initLoader
        // calls run with fresh arguments.
        boolean destroyLoader = true;
        if (loader.getId() == LOADER_SUB_CATEGORY) {
            onSubCategoriesLoaded(result);
        } else if (loader.getId() == LOADER_SUB_CATEGORY_PRODUCT) {
            onProductsLoaded(result);
        }
        if (destroyLoader) {
            getSupportLoaderManager().destroyLoader(loader.getId());
        }
    }
}
