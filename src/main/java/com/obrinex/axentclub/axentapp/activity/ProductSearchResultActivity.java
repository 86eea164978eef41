/*
 * Shows paged product search results for the keyword passed in the "search_text" extra. Every load
 * goes through loadProducts, which packs the request into a Bundle and starts loader 11 (an
 * ApiLoader). onLoadFinished passes the result to handleSearchResult and then destroys the loader,
 * so the next call sends a new request. Load mode 0 is the full-screen initial load or reload, 1
 * is pull-down refresh and 2 is pull-up paging from the saved offset. A sort label returned on
 * request 112 is mapped to a sort order and triggers a fresh mode-0 load.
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

import app.adapter.ProductGroupAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.ProductCategoryGroup;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductSearchResultActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {
    /**
     * This class never changes it, and it is sent unchanged with every request.
     */
    private String categoryId = "-1";
    private String searchText;
    private String sortOrder;
    /**
     * Paging cursor taken from each non-empty result and passed by pull-up loads.
     */
    private String offset;
    private PullToRefreshListView productList;
    /**
     * Sort labels indexed by position: 0 is the default, 1 maps to "price-descend" and 2 to
     * "price-ascend". toSortOrder and toSortLabel depend on this order.
     */
    private ArrayList sortOptions;
    private View emptyView;
    private TextView galleryButton;
    private LoadingWidget loadingWidget;
    private TextView resultTitle;
    private TopBarWidget topBar;
    private ProductGroupAdapter productAdapter;
    /**
     * Products currently shown. A pull-up result is appended to it, and other results replace it.
     */
    private List products;

    /**
     * Maps a label back to its order by position in sortOptions. For example, the label at index 2
     * gives "price-ascend". Any other label, including index 0, gives the empty default order.
     */
    private String toSortOrder(String sortLabel) {
        if (((String) sortOptions.get(1)).equals(sortLabel)) {
            return "price-descend";
        }
        if (((String) sortOptions.get(2)).equals(sortLabel)) {
            return "price-ascend";
        }
        return "";
    }

    /**
     * Inverse of toSortOrder. The empty or any unknown order falls back to the index-0 label,
     * which is the one preselected in the sort picker.
     */
    private String toSortLabel(String sortOrder) {
        if ("price-descend".equals(sortOrder)) {
            return (String) sortOptions.get(1);
        }
        if ("price-ascend".equals(sortOrder)) {
            return (String) sortOptions.get(2);
        }
        return (String) sortOptions.get(0);
    }

    /**
     * Refresh modes 1 and 2 only stop the pull spinner on failure or an empty page, keeping the
     * current list. Mode 0 has no list yet, so it moves the loading widget into a state instead.
     */
    private void handleSearchResult(LoaderResult result) {
        int loadMode = (Integer) result.params.get("load_mode");
        ProductCategoryGroup categoryGroup = (ProductCategoryGroup) result.data;
        if (categoryGroup == null) {
            switch (loadMode) {
                case 1:
                case 2:
                    productList.onRefreshComplete();
                    break;
                default:
                    // State 2 is the same one loadProducts sets when there is no network.
                    loadingWidget.setLoadState(2);
                    break;
            }
            return;
        }
        if (categoryGroup.getItems() == null || categoryGroup.getItems().size() == 0) {
            switch (loadMode) {
                case 1:
                case 2:
                    productList.onRefreshComplete();
                    break;
                default:
                    loadingWidget.setLoadState(3);
                    break;
            }
            return;
        }

        // Set search result title
        String titlePlaceHolder = getResources().getString(R.string.search_result_title);
        resultTitle.setText(String.format(titlePlaceHolder, categoryGroup.getTitle()));

        offset = categoryGroup.getOffset();
        // An empty current list is always replaced, whatever the mode, which covers the sort
        // change that clears it. Otherwise only mode 2 appends: with 50 shown, a pull-up page of
        // 50 leaves 100.
        if (products == null || products.size() == 0) {
            products = categoryGroup.getItems();
        } else {
            if (loadMode == 2) {
                products.addAll(categoryGroup.getItems());
            } else {
                products = categoryGroup.getItems();
            }
        }

        switch (loadMode) {
            case 0:
                loadingWidget.setLoadState(0);
                productAdapter.setProducts(products);
                break;
            case 1:
                productList.onRefreshComplete();
                productAdapter.setProducts(products);
                break;
            case 2:
                productList.onRefreshComplete();
                productAdapter.setProducts(products);
                break;
        }

        // At the end marker, pull-up is turned off and message 111 is posted after 300 ms, so
        // handleMessage2 adds the no-more footer. Any other offset re-enables both directions and
        // removes that footer.
        if ("end-of-pagination".equals(categoryGroup.getOffset())) {
            productList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            sendEmptyMessageDelayed(111, 300L);
        } else {
            productList.setMode(PullToRefreshBase.Mode.BOTH);
            removeNoMoreFooter(productList);
        }
    }

    /**
     * Must run before initView, which attaches the adapter created here, and before any load,
     * which reads searchText and sortOrder.
     */
    private void initData() {
        sortOrder = "";
        searchText = getIntent().getStringExtra("search_text");
        productAdapter = new ProductGroupAdapter(this);

        sortOptions = new ArrayList();
        sortOptions.add(getResources().getString(R.string.gallery_page_sort_common));
        sortOptions.add(getResources().getString(R.string.gallery_page_sort_price_desc));
        sortOptions.add(getResources().getString(R.string.gallery_page_sort_price_asc));
    }

    private void loadProducts(int loadMode, String categoryId, String searchText, String sortOrder, String offset, String limit) {
        // With no network, the call ends the same way a null result does in handleSearchResult,
        // and no loader is started.
        if (!NetworkUtils.isNetworkAvailable()) {
            switch (loadMode) {
                case 1:
                case 2:
                    productList.onRefreshComplete();
                    break;
                default:
                    loadingWidget.setLoadState(2);
                    break;
            }
            return;
        }
        // Only the initial load shows the loading widget, because refresh modes already show the
        // pull spinner.
        if (loadMode == 0) {
            loadingWidget.setLoadState(1);
        }
        Bundle loaderArg = new Bundle();
        loaderArg.putSerializable("loader_parameter", RequestParams.buildCategorySearchParams(loadMode, categoryId, searchText, sortOrder, offset, limit));
        // The fixed id 11 means initLoader reuses a loader that still exists and ignores the new
        // arguments. Each request is fresh only because onResultLoaded destroys the loader after
        // it delivers.
        getSupportLoaderManager().initLoader(11, loaderArg, this);
    }

    private void bindListeners() {
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                // Reload, pull-down and sort changes restart from "start-of-pagination" with a
                // page size of "50". Only pull-up passes the saved offset.
                loadProducts(0, categoryId, searchText, sortOrder, "start-of-pagination", "50");
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFamilyActivity.launchForResult(ProductSearchResultActivity.this, sortOptions, toSortLabel(sortOrder));
            }
        });

        productList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
                loadProducts(1, categoryId, searchText, sortOrder, "start-of-pagination", "50");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
                loadProducts(2, categoryId, searchText, sortOrder, offset, "50");
            }
        });

        productAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item views carry a product group id as a String tag, and taps on views without
                // one are ignored.
                if (!(v.getTag() instanceof String)) {
                    return;
                }
                ProductDetailActivity.startByGroupId(ProductSearchResultActivity.this, String.valueOf(v.getTag()));
            }
        });
    }

    /**
     * Ignores a null context or an empty keyword, so a screen started here always has search text.
     */
    public static void start(Activity context, String keyword) {
        if (context == null || TextUtils.isEmpty(keyword)) {
            return;
        }
        Intent intent = new Intent(context, ProductSearchResultActivity.class);
        intent.putExtra("search_text", keyword);
        context.startActivity(intent);
    }

    private void initView() {
        loadingWidget = (LoadingWidget) findViewById(R.id.loadingWidget);
        topBar = (TopBarWidget) findViewById(R.id.widgetTopBar);
        topBar.setLeftTextVisible(true);
        topBar.setSubtitleRes(R.string.gallery_page_title).setSubtitleVisible(true);
        topBar.setMoreIcon(R.mipmap.more_red).setMoreIconVisible(true);
        topBar.setTopBarBtnClickListener(this);
        emptyView = findViewById(R.id.vLine);
        galleryButton = (TextView) findViewById(R.id.tvGallery);
        resultTitle = (TextView) findViewById(R.id.tvHint);
        productList = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        productList.setAdapter(productAdapter);
        bindListeners();
    }

    /**
     * Destroying the loader after handling lets the next initLoader with the same id run a new
     * request.
     */
    public void onResultLoaded(Loader loader, LoaderResult data) {
        handleSearchResult(data);
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onResultLoaded(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onShoppingCartClick() {
        gotoShoppingCart();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Rebuilds the ApiLoader from the parameter map that loadProducts stored under
        // "loader_parameter".
        return new ApiLoader(this, (HashMap) args.getSerializable("loader_parameter"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chosen sort label arrives under "select_family". Cancelled or empty results leave
        // the current list and order untouched.
        if (requestCode == 112) {
            if (resultCode != RESULT_OK || data == null) {
                return;
            }

            String sortLabel = data.getStringExtra("select_family");
            if (TextUtils.isEmpty(sortLabel)) {
                return;
            }

            sortOrder = toSortOrder(sortLabel);
            // Emptying the list makes the next result replace it, and the mode-0 load shows the
            // loading widget in the meantime.
            if (products != null) {
                products.clear();
            }

            loadProducts(0, categoryId, searchText, sortOrder, "start-of-pagination", "50");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_search_result);
        // The handler is set up first because handleSearchResult posts message 111 to it. initData
        // must come before initView, which uses the adapter.
        initHandler();
        initData();
        initView();
        loadProducts(0, categoryId, searchText, sortOrder, "start-of-pagination", "50");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart badge every time the screen returns to the foreground.
        updateCartBadge();
    }

    @Override
    protected void handleMessage2(Message msg) {
        // Message 111 is the delayed end-of-pagination signal posted by handleSearchResult.
        if (msg.what == 111) {
            addNoMoreFooter(productList);
        }
    }
}
