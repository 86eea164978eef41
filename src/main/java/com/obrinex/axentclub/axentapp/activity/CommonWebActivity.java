/*
 * Hosts a web page in a CustomWebView under a top bar whose share button the page can turn on. The
 * URL, title and shareable flag come from intent extras set by start or startShareable. The page
 * reports share data through onShare, and the More button passes that data with the URL to
 * ShareActivity. The web view is paused, resumed and destroyed along with the activity.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.CustomWebView;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

public class CommonWebActivity extends BaseWebActivity {

	private TopBarWidget topBar;
	private CustomWebView webView;

	private String title;
	private String url;
	private boolean shareable;

	private String shareTitle;
	private String shareImageUrl;
	private String shareContent;

	/**
	 * A missing title falls back to the URL's axentapp_title query parameter; for example,
	 * ...?axentapp_title=Offers gives "Offers". The shareable flag defaults to false, which is
	 * what start leaves it as.
	 */
	private void readIntentExtras() {

		title = getIntent().getStringExtra("common_web_title");
		url = getIntent().getStringExtra("common_web_url");
		shareable = getIntent().getBooleanExtra("common_shareable", false);
		if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
			title = Uri.parse(url).getQueryParameter("axentapp_title");
		}
	}

	private void loadPage() {

		if (TextUtils.isEmpty(url)) {
			return;
		}

		webView.loadUrl(url);
	}

	public static void startShareable(Activity activity, String url,
			String title) {

		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}

		// Sharing is on unless the axentapp_shareable parameter equals "false" ignoring letter
		// case. A URL without the parameter, or with "no", is shareable, while "FALSE" is not.
		boolean shareable = !"false".equalsIgnoreCase(Uri.parse(url)
				.getQueryParameter("axentapp_shareable"));
		Intent intent = new Intent(activity, CommonWebActivity.class);
		intent.putExtra("common_web_url", url);
		intent.putExtra("common_web_title", title);
		intent.putExtra("common_shareable", shareable);
		activity.startActivity(intent);
	}

	public static void start(Activity activity, String url, String title) {

		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}

		Intent intent = new Intent(activity, CommonWebActivity.class);
		intent.putExtra("common_web_url", url);
		intent.putExtra("common_web_title", title);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(2131296291);
		// Extras must be read first because initView puts the title in the top bar and loadPage
		// needs the URL.
		readIntentExtras();
		initView();
		loadPage();
	}

	@Override
	protected void onDestroy() {

		webView.destory();
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();

		webView.pause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		webView.resume();
	}

	private void initView() {

		topBar = (TopBarWidget) findViewById(R.id.top_bar_common_v);
		topBar.setLeftTextVisible(true);
		topBar.setSubtitleText(title).setSubtitleVisible(true);
		// The icon is set but stays hidden until onShare reports share data for a shareable page.
		topBar.setMoreIcon(2131427366);
		topBar.setTopBarBtnClickListener(this);

		webView = (CustomWebView) findViewById(R.id.web_common_page_v);
		webView.setWebMessageCallBack(this).setRefreshMode(Mode.DISABLED)
				.showLoadingBar();
	}

	@Override
	public void onTopBarMoreClick() {

		ShareActivity.launch(this, shareTitle, shareImageUrl, url,
				shareContent);
	}

	@Override
	public void onWindowClosed() {

		finish();
	}

	/**
	 * Until the page calls this, the share fields are null and the More button stays hidden.
	 */
	@Override
	public void onShare(String title, String desc, String imgUrl) {

		shareTitle = title;
		shareContent = desc;
		shareImageUrl = imgUrl;
		if (shareable) {
			topBar.setMoreIconVisible(true);
		}
	}
}
