/*
 * Shows a paged list of cases with pull-down refresh and pull-up load more. loadCases sends a
 * paging request with a load mode, an offset and a page size of 50 through one ApiLoader id.
 * handleListResult reads the mode back from result.params to decide whether to reset the loading
 * widget, replace the items or append them. The offset returned by each page is kept in nextOffset
 * for the next pull-up. The end-of-pagination marker turns off pull-up and adds a no-more footer
 * through a delayed handler message. Tapping a row opens its case detail.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.CaseListBean;
import com.obrinex.axentclub.axentapp.bean.CaseListBean.CaseBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget.ReloadListener;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

import androidx.loader.content.Loader;

import app.adapter.CaseListAdapter;

import app.loader.ApiLoader;
import app.loader.LoaderResult;

import app.util.NetworkUtils;
import app.util.RequestParams;

public class CaseListActivity extends BaseTopBarActivity implements
		LoaderManager.LoaderCallbacks {

	private final static int LID_CASE_LIST = 7;

	private TopBarWidget topBar;
	private LoadingWidget loadingWidget;
	private PullToRefreshListView listView;

	private CaseListAdapter adapter;

	private String nextOffset;

	/**
	 * A null page ends the refresh for modes 1 and 2 but sets state 2 for a first load, keeping
	 * the current items and nextOffset. Example: a pull-up (mode 2) returning offset
	 * "end-of-pagination" appends the rows, ends the refresh, switches to pull-from-start only and
	 * posts message 111, so handleMessage2 adds the footer 300 ms later.
	 */
	private void handleListResult(LoaderResult result) {

		// load mode: 0 first load, 1 pull-down refresh, 2 load more
		int loadMode = (Integer) result.params.get("load_mode");
		CaseListBean cases = (CaseListBean) result.data;
		if (cases == null) {
			if (loadMode == 1
					|| loadMode == 2) {
				listView.onRefreshComplete();

			} else {
				loadingWidget.setLoadState(2);
			}

			return;
		}

		nextOffset = cases.getOffset();
		switch (loadMode) {
		case 0:
			loadingWidget.setLoadState(0);
			adapter.setItems(cases.getCases());
			break;

		case 1:
			listView.onRefreshComplete();
			adapter.setItems(cases.getCases());
			break;

		case 2:
			listView.onRefreshComplete();
			adapter.appendItems(cases.getCases());
			break;
		}

		if ("end-of-pagination".equals(nextOffset)) {
			listView.setMode(Mode.PULL_FROM_START);

			sendEmptyMessageDelayed(111, 300L);

		} else {
			// Any other offset re-enables pull-up and clears any footer left from an earlier last
			// page, as happens when a pull-down refresh follows the end of the list.
			listView.setMode(Mode.BOTH);

			removeNoMoreFooter(listView);
		}
	}

	/**
	 * Only a first load uses the loading widget. Refreshes rely on the pull view's own indicator
	 * and must end it with onRefreshComplete on every path, including no network.
	 */
	private void loadCases(int loadMode, String offset, String max) {

		if (!NetworkUtils.isNetworkAvailable()) {
			if (loadMode == 1
					|| loadMode == 2) {
				listView.onRefreshComplete();

			} else {
				loadingWidget.setLoadState(2);
			}

			return;
		}

		if (loadMode == 0) {
			loadingWidget.setLoadState(1);
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("loader_parameter",
				RequestParams.buildPagingParams(loadMode, offset, max));
		// initLoader returns the existing loader if the id is still registered, so
		// handleLoadResult destroying it after each result is what lets the next call pass new
		// paging arguments.
		getSupportLoaderManager().initLoader(LID_CASE_LIST, bundle, this);
	}

	private void initAdapter() {

		adapter = new CaseListAdapter(this);
		listView.setAdapter(adapter);
	}

	private void setListeners() {

		loadingWidget.setReLoadListener(new ReloadListener() {

			@Override
			public void onReload() {

				// Reload and pull-down both start from the first page, ignoring nextOffset.
				loadCases(0, "start-of-pagination", "50");
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// the list view's header takes position 0
				CaseBean bean = (CaseBean) adapter.getItem(position - 1);
				if (bean == null) {
					return;
				}

				CaseDetailActivity.start(CaseListActivity.this, bean.getCode());
			}
		});

		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				loadCases(1, "start-of-pagination", "50");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// nextOffset holds the offset returned by the last page that loaded.
				loadCases(2, nextOffset, "50");
			}
		});
	}

	public static void start(Activity activity) {

		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, CaseListActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(2131296288);
		// initHandler runs before the first load, ahead of any message that handleListResult
		// posts.
		initHandler();
		initView();
		loadCases(0, "start-of-pagination", "50");
	}

	@Override
	protected void onResume() {

		super.onResume();

		updateCartBadge();
	}

	private void initView() {

		loadingWidget = (LoadingWidget) findViewById(R.id.loading_common_v);

		topBar = (TopBarWidget) findViewById(R.id.top_bar_common_v);
		topBar.setSubtitleRes(2131493139).setSubtitleVisible(true);
		topBar.setLeftTextVisible(true);
		topBar.setMoreIcon(2131427352).setMoreIconVisible(true);
		topBar.setTopBarBtnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.case_list);
		initAdapter();
		setListeners();
	}

	@Override
	public void onTopBarMoreClick() {

		gotoShoppingCart();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {

		Loader loader = null;
		if (id == LID_CASE_LIST) {
			HashMap params = (HashMap) args
					.getSerializable("loader_parameter");
			loader = new ApiLoader(this, params);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {

		handleLoadResult(loader, (LoaderResult) result);
	}

	public void handleLoadResult(Loader loader, LoaderResult result) {

		if (loader.getId() == LID_CASE_LIST) {
			handleListResult(result);
		}

		getSupportLoaderManager().destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
	protected void handleMessage2(Message msg) {

		switch (msg.what) {
		case 111:
			addNoMoreFooter(listView);
			break;
		}
	}
}
