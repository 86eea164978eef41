/*
 * Shows one case fetched by its case code: a header view with the case covers and details above a
 * list of its products. onCreate reads the code and builds the adapter, wires the views, then
 * calls loadCaseDetail, which starts an ApiLoader. A result with data flows through
 * handleLoadResult into bindDetail, which fills the subtitle, header and adapter. Product taps
 * open the product detail using the code in the row's tag, and cover taps open the picture viewer
 * at the header's current page.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.CaseDetailBean;
import com.obrinex.axentclub.axentapp.bean.CaseDetailBean.CaseDetailProduct;
import com.obrinex.axentclub.axentapp.widget.CaseDetailHeader;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget.ReloadListener;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.HashMap;
import java.util.List;

import androidx.loader.content.Loader;

import app.adapter.CaseDetailAdapter;

import app.loader.ApiLoader;
import app.loader.LoaderResult;

import app.util.NetworkUtils;
import app.util.RequestParams;

public class CaseDetailActivity extends BaseTopBarActivity implements
		LoaderManager.LoaderCallbacks {

	private final static int LID_CASE_DETAIL = 8;

	private TopBarWidget topBar;
	private LoadingWidget loadingWidget;
	private ListView listView;
	private CaseDetailHeader headerView;

	private CaseDetailAdapter adapter;

	private CaseDetailBean detail;

	private String caseCode;

	/**
	 * Called on create and by the loading widget's reload. restartLoader drops any loader
	 * registered for the id, so a retry always sends a new request.
	 */
	private void loadCaseDetail() {

		if (!NetworkUtils.isNetworkAvailable()) {
			loadingWidget.setLoadState(2);
			return;
		}

		loadingWidget.setLoadState(1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("loader_parameter",
				RequestParams.buildCaseCodeParams(caseCode));
		getSupportLoaderManager().restartLoader(LID_CASE_DETAIL, bundle, this);
	}

	/**
	 * Returns without starting anything for a null activity or an empty code, so the screen is
	 * never opened without a code to load.
	 */
	public static void start(Activity activity, String caseCode) {

		if (activity == null || TextUtils.isEmpty(caseCode)) {
			return;
		}

		Intent intent = new Intent(activity, CaseDetailActivity.class);
		intent.putExtra("case_code", caseCode);
		activity.startActivity(intent);
	}

	private void readIntentAndInitAdapter() {

		caseCode = getIntent().getStringExtra("case_code");

		adapter = new CaseDetailAdapter(this);
		adapter.setClickListener(productClickListener);
	}

	/**
	 * Keeps the bean so coverClickListener can read the covers later. The subtitle is left
	 * unchanged when the name is empty, and a null or empty product list leaves the adapter
	 * untouched.
	 */
	private void bindDetail(CaseDetailBean detail) {

		this.detail = detail;
		if (!TextUtils.isEmpty(detail.getName())) {
			topBar.setSubtitleText(detail.getName()).setSubtitleVisible(true);
		}
		headerView.bindData(detail);

		List<CaseDetailProduct> cases = detail.getProducts();
		if (cases != null && cases.size() > 0) {
			adapter.setProducts(cases);
		}
	}

	/**
	 * Rows carry the product code as a String tag; a view with any other tag is ignored.
	 */
	private OnClickListener productClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getTag() instanceof String) {
				ProductDetailActivity.startByProductCode(CaseDetailActivity.this, String.valueOf(v.getTag()));
			}
		}
	};
	
	private OnClickListener coverClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Before covers are loaded there is nothing to expand, so taps before the first result
			// are ignored.
			if (detail == null
					|| detail.getCovers() == null
					|| detail.getCovers().size() == 0) {
				return;
			}

			PicExpandActivity.start(CaseDetailActivity.this,
					detail.getCovers(), headerView.getCurSelectPagerPosition());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(2131296287);
		// The adapter must exist before initView attaches it to the list, and caseCode must be
		// read before loadCaseDetail builds the request.
		readIntentAndInitAdapter();
		initView();
		loadCaseDetail();
	}

	@Override
	protected void onResume() {

		super.onResume();

		updateCartBadge();
	}

	private void initView() {

		loadingWidget = (LoadingWidget) findViewById(R.id.loading_common_v);
		loadingWidget.setReLoadListener(new ReloadListener() {

			@Override
			public void onReload() {

				loadCaseDetail();
			}
		});

		topBar = (TopBarWidget) findViewById(R.id.top_bar_common_v);
		topBar.setLeftTextVisible(true);
		topBar.setMoreIcon(2131427352).setMoreIconVisible(true);
		topBar.setTopBarBtnClickListener(this);

		headerView = new CaseDetailHeader(this);
		headerView.setCasePicClickListener(coverClickListener);
		
		listView = (ListView) findViewById(R.id.list_view);
		// The header is added before setAdapter so it sits above the product rows.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
	}

	@Override
	public void onTopBarMoreClick() {

		gotoShoppingCart();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {

		Loader loader = null;
		if (id == LID_CASE_DETAIL) {
			HashMap params = (HashMap) args
					.getSerializable("loader_parameter");
			loader = new ApiLoader(this, params);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader,
			Object result) {

		handleLoadResult(loader, (LoaderResult) result);
	}

	public void handleLoadResult(Loader loader, LoaderResult result) {

		// A missing result or missing data sets state 2 and returns before destroyLoader is
		// reached.
		if (result == null || result.data == null) {
			loadingWidget.setLoadState(2);

			return;
		}

		loadingWidget.setLoadState(0);
		CaseDetailBean detail = (CaseDetailBean) result.data;
		bindDetail(detail);

		getSupportLoaderManager().destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}
}
