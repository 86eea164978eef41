/*
 * Shows one subject: a header with its covers and title, and a list of its products below. The id
 * or code comes from the launching intent. loadDetail sends it through loader 60, and the finished
 * result is bound into the top bar subtitle, the header and the product adapter. The stored detail
 * is read later by the cover click handler, which opens the covers full screen at the header's
 * current page. Tapping a product whose view tag is a String opens that product group.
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

import app.adapter.SubjectProductAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.SubjectDetailBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.SubjectDetailHeader;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.HashMap;
import java.util.List;

public class SubjectDetailActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Returns without starting anything for a null activity or an empty id or code, so this screen
     * never opens without one.
     */
    public static void start(Activity activity, String idOrCode) {
        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(idOrCode)) {
            return;
        }

        Intent intent = new Intent(activity, SubjectDetailActivity.class);
        intent.putExtra("idOrCode", idOrCode);
        activity.startActivity(intent);
    }

    private TopBarWidget topBar;
    private LoadingWidget loadingWidget;

    private ListView listView;
    private SubjectDetailHeader header;

    private SubjectProductAdapter adapter;

    private String idOrCode;
    private SubjectDetailBean detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail);

        readIntentExtras();
        initView();
        loadDetail();
    }

    /**
     * Besides reading the extra, this creates the adapter with its click listener. It must run
     * before initView, which sets that adapter on the list.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        idOrCode = intent.getStringExtra("idOrCode");
        adapter = new SubjectProductAdapter(this);
        adapter.setItemClickListener(productClickListener);
    }

    private void initView() {
        loadingWidget = (LoadingWidget) findViewById(R.id.loading_widget);
        loadingWidget.setReLoadListener(reloadListener);

        topBar = (TopBarWidget) findViewById(R.id.top_bar);
        topBar.setLeftTextVisible(true);
        topBar.setMoreIcon(R.drawable.menu_more).setMoreIconVisible(true);
        topBar.setTopBarBtnClickListener(this);

        header = new SubjectDetailHeader(this);
        header.setPicClickListener(picClickListener);

        listView = (ListView) findViewById(R.id.detail_list);
        // The header is added before setAdapter, so it takes the first row of the list.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
    }

    /**
     * Without a network it shows state 2 and sends nothing. Otherwise it shows state 1 and starts
     * loader 60 with params built from idOrCode.
     */
    private void loadDetail() {
        if (!NetworkUtils.isNetworkAvailable()) { //Is network available?
            loadingWidget.setLoadState(2);
            return;
        }

        loadingWidget.setLoadState(1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildIdOrCodeParams(idOrCode));
        LoaderManager lm = getSupportLoaderManager();
        // restartLoader replaces any earlier loader 60, so each reload runs with the new bundle.
        lm.restartLoader(60, bundle, this);
    }



    /**
     * Field initializers run when the activity is constructed, so this listener and the two click
     * listeners below exist before onCreate hands them to widgets.
     */
    private LoadingWidget.ReloadListener reloadListener = new LoadingWidget.ReloadListener() {
        @Override
        public void onReload() {
            loadDetail(); //try to reload the detail
        }
    };

    private View.OnClickListener picClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing opens until a detail with at least one cover has been bound.
            if (detail == null || detail.getCovers() == null
                    || detail.getCovers().size() == 0) {
                return;
            }
            PicExpandActivity.start(SubjectDetailActivity.this, detail.getCovers(),
                    header.getCurSelectPagerPosition());
        }
    };

    private View.OnClickListener productClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Views without a String tag are ignored. The tag text is used as the product group
            // id.
            if (!(tag instanceof String)) {
                return;
            }

            String groupId = String.valueOf(tag);
            ProductDetailActivity.startByGroupId(SubjectDetailActivity.this, groupId);
        }
    };

    /**
     * Keeps the bean for the cover click handler. A blank title leaves the subtitle as it was, and
     * a null or empty product list leaves the adapter unchanged.
     */
    private void bindDetail(SubjectDetailBean bean) {

        detail = bean;

        if (!TextUtils.isEmpty(bean.getTitle())) {
            topBar.setSubtitleText(bean.getTitle()).setSubtitleVisible(true);
        }

        header.bindData(bean);

        List<SubjectDetailBean.SubjectProductsBean> products = bean.getSubjectProducts();
        if (products != null && products.size() > 0) {
            adapter.setData(products);
        }

    }

    /**
     * A missing result or missing data shows state 2 and returns before destroyLoader. The next
     * loadDetail replaces that loader through restartLoader. On success it shows state 0, binds
     * the detail, then destroys the loader.
     */
    public void handleLoadResult(Loader loader, LoaderResult result) {

        if (result == null || result.data == null) {
            loadingWidget.setLoadState(2);
            return;
        }

        //loader success
        loadingWidget.setLoadState(0);
        bindDetail((SubjectDetailBean) result.data);
        getSupportLoaderManager().destroyLoader(loader.getId());

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // args is the bundle built in loadDetail. Any other id yields null.
        if (id == 60) {
            HashMap<String, Object> params =
                    (HashMap<String, Object>) args.getSerializable("loader_parameter");
            return new ApiLoader(this, params);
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
