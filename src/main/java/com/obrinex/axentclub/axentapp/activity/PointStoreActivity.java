/*
 * Shows the points mall in a web view. On create, loadPoints checks the network and starts loader
 * 44 with paging parameters. The loaded UserPointListBean's mall URL is then opened in the web
 * view. The loading widget moves through state 1 while fetching, 0 on success and 2 on no network
 * or empty data. Its reload callback runs loadPoints again.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.UserPointListBean;
import com.obrinex.axentclub.axentapp.widget.CustomWebView;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;

import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;

public class PointStoreActivity extends BaseWebActivity implements LoaderManager.LoaderCallbacks {

	private TopBarWidget topBar;
	private LoadingWidget loadingWidget;
	private CustomWebView webView;

	public static void start(Activity activity) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, PointStoreActivity.class);
		activity.startActivity(intent);
	}

	private void initView() {
		topBar = (TopBarWidget) findViewById(R.id.top_bar);
		topBar.setTopBarBtnClickListener(this);
		topBar.setLeftTextVisible(true);
		topBar.setSubtitleRes(R.string.back_to_point_store).setSubtitleVisible(true);
		loadingWidget = (LoadingWidget) findViewById(R.id.loading_widget);
		loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
			@Override
			public void onReload() {
				loadPoints();
			}
		});
		webView = (CustomWebView) findViewById(R.id.web_view);
		webView.setWebMessageCallBack(this)//
				.setRefreshMode(PullToRefreshBase.Mode.DISABLED)//
				.showLoadingBar();
	}

	/**
	 * This uses initLoader rather than restartLoader. That works because onPointsLoaded destroys
	 * loader 44 after every result, so a reload creates a fresh loader instead of re-delivering
	 * the old one.
	 */
	private void loadPoints() {
		if (!NetworkUtils.isNetworkAvailable()) {
			loadingWidget.setLoadState(2);
			return;
		}
		loadingWidget.setLoadState(1);
		Bundle args = new Bundle();
		HashMap<String, Object> params = RequestParams.buildPagingParams(0, "start-of-pagination", "10");
		args.putSerializable("loader_parameter", params);
		getSupportLoaderManager().initLoader(44, args, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_store);
		initView();
		loadPoints();
	}

	public void onPointsLoaded(Loader loader, LoaderResult result) {
		if (loader.getId() == 44) {
			UserPointListBean data = (UserPointListBean) result.data;
			// A missing bean or an empty mall URL counts as failure and leaves the error state up
			// for a retry.
			if (data == null || TextUtils.isEmpty(data.getMall())) {
				loadingWidget.setLoadState(2);
				// The loader is destroyed here as well, because the early return skips the destroy
				// call at the end.
				getSupportLoaderManager().destroyLoader(loader.getId());
				return;
			}
			loadingWidget.setLoadState(0);
			webView.loadUrl(data.getMall());
		}
		getSupportLoaderManager().destroyLoader(loader.getId());
	}

	@Override
	public Loader onCreateLoader(int i, Bundle bundle) {
		// Only ID 44 is served; any other ID yields no loader.
		if (i == 44) {
			return new ApiLoader(this, (HashMap<String, String>) bundle.getSerializable("loader_parameter"));
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader loader, Object o) {
		// Every finished load is treated as a LoaderResult and routed by loader ID.
		onPointsLoaded(loader, (LoaderResult) o);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}
}
