/*
 * Shows one suite: a header with its covers and title, and the suite's product list. The suite
 * code arrives under "suite_code". loadDetail requests it through loader 4, and handleLoadResult
 * binds the result to the top bar, header and adapter and keeps it in detail for the cover click
 * handler. Each resume refreshes the cart badge, and here the top bar's left button opens the
 * shopping cart.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.SuiteDetailAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.SuiteDetailBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.SuiteDetailHeader;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.HashMap;
import java.util.List;

public class SuiteDetailActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    private TopBarWidget topBar;

    private LoadingWidget loadingWidget;
    private ListView listView;

    private SuiteDetailHeader header;
    private SuiteDetailAdapter adapter;

    private String suiteCode;
    private SuiteDetailBean detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suite_detail);

        readIntentExtras();
        initView();
        loadDetail();
    }

    /**
     * Creates the adapter and its product click listener, so it must run before initView sets that
     * adapter on the list.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        suiteCode = intent.getStringExtra("suite_code");
        adapter = new SuiteDetailAdapter(this);
        adapter.setItemClickListener(productClickListener);
    }

    private void initView() {
        loadingWidget = (LoadingWidget) findViewById(R.id.loading_widget);
        loadingWidget.setReLoadListener(reloadListener);

        topBar = (TopBarWidget) findViewById(R.id.top_bar);
        topBar.setLeftTextVisible(true);
        topBar.setMoreIcon(R.drawable.menu_more).setMoreIconVisible(true);
        topBar.setTopBarBtnClickListener(this);

        header = new SuiteDetailHeader(this);
        header.setSuitePicClickListener(picClickListener);

        listView = (ListView) findViewById(R.id.detail_list);
        // Adding the header before setAdapter puts it in the first row.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
    }

    /**
     * Without a network it shows state 2 and returns. Otherwise it shows state 1 and starts loader
     * 4 with params built from suiteCode.
     */
    private void loadDetail() {
        if (!NetworkUtils.isNetworkAvailable()) { //network available?
            loadingWidget.setLoadState(2);
            return;
        }

        loadingWidget.setLoadState(1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter",
                RequestParams.buildSuiteCodeParams(suiteCode));
        LoaderManager lm = getSupportLoaderManager();
        // restartLoader drops any earlier loader 4, so a reload always uses the new bundle.
        lm.restartLoader(4, bundle, this);
    }

    /**
     * Ignored for a null activity or an empty suite code. The code travels under "suite_code",
     * which readIntentExtras reads back.
     */
    public static void start(Activity activity, String suiteCode) {
        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(suiteCode)) {
            return;
        }

        Intent intent = new Intent(activity, SuiteDetailActivity.class);
        intent.putExtra("suite_code", suiteCode);
        activity.startActivity(intent);
    }

    /**
     * Created at construction, like the two click listeners below, so all three exist before
     * initView passes them on.
     */
    private LoadingWidget.ReloadListener reloadListener = new LoadingWidget.ReloadListener() {
        @Override
        public void onReload() {
            loadDetail();
        }
    };

    private View.OnClickListener picClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The full-screen view opens only after a detail with at least one cover is bound, and
            // it starts at the header's current page.
            if (detail == null || detail.getCovers() == null
                    || detail.getCovers().size() == 0) {
                return;
            }
            PicExpandActivity.start(SuiteDetailActivity.this, detail.getCovers(),
                    header.getCurSelectPagerPosition());
        }
    };

    private View.OnClickListener productClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Only String tags are accepted, and the tag is passed on as the product group id.
            if (!(tag instanceof String)) {
                return;
            }

            String groupId = String.valueOf(tag);
            ProductDetailActivity.startByGroupId(SuiteDetailActivity.this, groupId);
        }
    };

    /**
     * Stores the bean for the cover handler. A blank title keeps the old subtitle, and a null or
     * empty product list leaves the adapter as it was.
     */
    private void bindDetail(SuiteDetailBean bean) {
        detail = bean;

        if (!TextUtils.isEmpty(bean.getTitle())) {
            topBar.setSubtitleText(bean.getTitle()).setSubtitleVisible(true);
        }

        header.bindData(bean);

        List<SuiteDetailBean.SuiteDetailProduct> products = bean.getProducts();
        if (products != null && products.size() > 0) {
            adapter.setData(products);
        }
    }

    /**
     * A null result or null data shows state 2 and skips destroyLoader. On success it shows state
     * 0, binds the suite, then destroys loader 4.
     */
    public void handleLoadResult(Loader loader, LoaderResult result) {

        if (result == null || result.data == null) {
            loadingWidget.setLoadState(2);
            return;
        }

        //loader success
        loadingWidget.setLoadState(0);
        SuiteDetailBean bean = (SuiteDetailBean) result.data;
        bindDetail(bean);
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    protected void onResume() {
        // Runs each time the screen comes back to the front, so the cart badge is refreshed then.
        super.onResume();
        updateCartBadge();
    }

    @Override
    public void onTopBarLeftClick() {
        gotoShoppingCart();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 4 builds a loader, from the bundle made in loadDetail. Other ids fall through to
        // null.
        switch (id) {
            case 4:
                HashMap<String, Object> params =
                        (HashMap<String, Object>) args.getSerializable("loader_parameter");
                return new ApiLoader(this, params);
            default:
                break;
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
}
