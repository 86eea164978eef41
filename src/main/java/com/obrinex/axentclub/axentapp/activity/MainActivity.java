package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import app.adapter.FragmentListPagerAdapter;
import app.dialog.UpdateDialog;
import app.fragment.BaseFragment;
import app.fragment.ProductCategoryFragment;
import app.fragment.ResourceTabFragment;
import app.fragment.StoreInfoFragment;
import app.fragment.WebViewFragment;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.AppPreferences;
import app.util.BroadcastRegistry;
import app.util.DateUtil;
import app.util.LocaleUtil;
import app.util.LogUtil;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.util.UserSession;

import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.CheckUpdateBean;
import com.obrinex.axentclub.axentapp.bean.UserInfoBean;
import com.obrinex.axentclub.axentapp.fragment.MyFragment;
import com.obrinex.axentclub.axentapp.widget.TabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

	private CheckUpdateBean pendingUpdate;
	private boolean resumed;

	private UpdateDialog updateDialog;
	
	private ViewPager viewPager;
	private LinearLayout tabLayout;

	private MainReceiver receiver;

	private ImageView userIcon;
	private ImageView searchIcon;
	private ImageView settingIcon;
	private ImageView debugIcon;
	private TextView titleText;
	private ImageView phoneIcon;

	private TextView messageDot;

	private List fragments;
	private boolean exitPending;


	public static void start(Activity activity) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}

	public static void startWithTab(Activity activity, int tabType) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("action_selected_tab", tabType);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	public static void startWithAdUrl(Activity activity, String adUrl) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("adUrl", adUrl);
		activity.startActivity(intent);
	}

	/**
	 * setCurrentItem also fires onPageSelected, which updates tabs and title. onFragmentVisible is
	 * called only here, on taps.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			if (!tabView.isEnabled()) {
				return;
			}

			updateTabState(tabView.getPosition());
			viewPager.setCurrentItem(tabView.getPosition());

			BaseFragment fragment = 
					(BaseFragment) (fragments.get(tabView.getPosition()));
			fragment.onFragmentVisible();
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			updateTabState(position);
			updateTitleForTab();
		}
	};


	/**
	 * Checks at most once per 24 h, in seconds. With a last check at 1000, a check is skipped
	 * until now reaches 87400. The time is saved before the request, so a failed check also waits
	 * a day.
	 */
	private void checkUpdate() {
		if (!NetworkUtils.isNetworkAvailable()) {
			return;
		}

		// check at most once a day
		long recentRequestTime = AppPreferences.getInstance().getLong(
				"last_check_update_time");
		long now = DateUtil.currentTimeMillis() / 1000;
		if (recentRequestTime + 24 * 3600 > now) {
			return;
		}
		
		AppPreferences.getInstance().putLong(
				"last_check_update_time", now);
		getSupportLoaderManager().initLoader(LOADER_ID_CHECK_UPDATE, null, this);
	}
	
	
	/**
	 * The selected tab is disabled, so tabClickListener ignores taps on it. Every other tab is
	 * enabled.
	 */
	private void updateTabState(int position) {
		int childCount = tabLayout.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			TabView tab = (TabView) tabLayout.getChildAt(i);
			tab.setEnabled(i != position);
		}
	}

	/**
	 * Returns -1 when no tab matches. Callers treat that as "leave unchanged".
	 */
	private int findTypeByPosition(int position) {
		int childCount = tabLayout.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			TabView tab = (TabView) tabLayout.getChildAt(i);
			if (tab.getPosition() == position) {
				return tab.getTabType();
			}
		}

		return -1;
	}

	private int findPositionByType(int tabType) {
		int childCount = tabLayout.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			TabView tab = (TabView) tabLayout.getChildAt(i);
			if (tab.getTabType() == tabType) {
				return tab.getPosition();
			}
		}

		return -1;
	}

	/**
	 * The array order fixes each tab's position, and createFragment must handle every type listed.
	 * An unhandled type would add null to fragments.
	 */
	private int[] tabTypes() {
		return new int[] { 1, 2, 3, 4, 5 };
	}

	private void initTabs() {
		int[] tabTypes = tabTypes();
		if (tabTypes == null || tabTypes.length == 0) {
			return;
		}

		tabLayout = findViewById(R.id.tab);
		for (int i = 0; i < tabTypes.length; ++i) {
			TabView tab = new TabView(this, tabTypes[i], i);
			tab.setOnClickListener(tabClickListener);
			// Tab 0 starts disabled to match the pager's initial item 0.
			tab.setEnabled(i != 0);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			tab.setLayoutParams(params);
			tabLayout.addView(tab);
		}
	}

	private BaseFragment createFragment(int type) {
		BaseFragment fragment = null;
		switch (type) {
			case 4:
				fragment = new ResourceTabFragment();
				break;
			case 1:
				fragment = new ProductCategoryFragment();
				break;
			case 2:
				fragment = new WebViewFragment();
				break;
			case 3:
				fragment = new StoreInfoFragment();
				break;
			case 5:
				fragment = new MyFragment();
				break;
			default:
				break;
		}

		return fragment;
	}

	private void initPager() {
		int[] tabTypes = tabTypes();
		if (tabTypes == null || tabTypes.length == 0) {
			return;
		}

		fragments = new ArrayList();
		for (int i = 0; i < tabTypes.length; ++i) {
			fragments.add(createFragment(tabTypes[i]));
		}

		viewPager = findViewById(R.id.view_pager);
		// A limit equal to the page count keeps every page's fragment alive while switching tabs.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new FragmentListPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	private void initViews() {

		userIcon = findViewById(R.id.user_icon);
		searchIcon = findViewById(R.id.search_icon);
		settingIcon = findViewById(R.id.setting_icon);
		debugIcon = findViewById(R.id.debug_icon);
		titleText = findViewById(R.id.title_text);
		messageDot = findViewById(R.id.message_dot);
		phoneIcon = findViewById(R.id.phone_icon);

		userIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The unread flag is cleared before opening messages, so the dot is gone on
				// return.
				if (!UserSession.isLoggedIn()) {
					LoginActivity.start(MainActivity.this);
				} else {
					AppPreferences.getInstance().putBoolean(
							"has_new_msg", false);
					refreshMessageDot();

					UserMessageActivity.start(MainActivity.this);
				}
			}
		});

		searchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ProductSearchActivity.start(MainActivity.this);
			}
		});

		settingIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gotoShoppingCart();
			}
		});

		phoneIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dial("4000000000");
			}
		});

		adjustMessageDotMargin();
		debugIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DebugActivity.start(MainActivity.this);
			}
		});
	}

	/**
	 * Order matters: pager and fragments exist before tabs whose listener uses them, and
	 * updateTitleForTab in onCreate needs both.
	 */
	private void initView() {
		initViews();
		initPager();
		initTabs();
	}

	/**
	 * The dot is hidden, while keeping its space, unless a new message is flagged and the user
	 * icon is visible.
	 */
	private void refreshMessageDot() {
		boolean hasNewMessage = AppPreferences.getInstance().getBoolean(
				"has_new_msg");
		if (hasNewMessage && userIcon.getVisibility() == View.VISIBLE) {
			messageDot.setVisibility(View.VISIBLE);
		} else {
			messageDot.setVisibility(View.INVISIBLE);
		}
	}

	// places the unread dot over the top-right corner of the user icon
	private void adjustMessageDotMargin() {
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.mipmap.status_icon_01);
		Context context = getApplicationContext();

		int leftMargin = ScreenUtils.dpToPx(context, 15)
				+ icon.getWidth()
				- ScreenUtils.dpToPx(context, 10)
				* 2 / 3;
		int topMargin = (ScreenUtils.dpToPx(context, 44) - icon.getHeight()) / 2
				- ScreenUtils.dpToPx(context, 10)
				/ 4;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageDot
				.getLayoutParams();
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		messageDot.setLayoutParams(params);
	}

	public class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			LogUtil.logInfo("MainActivity", "action: " + action);
			if ("axent_broadcast_new_message".equals(action)) {
				refreshMessageDot();
			}
			else if ("axent_broadcast_language_changed".equals(action)) {
				refreshFragments();
			}
		}
	}


	/**
	 * A language change makes every page reload its content.
	 */
	private void refreshFragments() {
		if (fragments == null || fragments.size() == 0) {
			return;
		}
		
		for (BaseFragment fragment : (List<BaseFragment>)fragments) {
			fragment.reloadContent();
		}
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("axent_broadcast_new_message");
		filter.addAction("axent_broadcast_language_changed");
		
		receiver = new MainReceiver();
		BroadcastRegistry.getInstance().registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		if (receiver == null) {
			return;
		}
		
		BroadcastRegistry.getInstance().unregisterReceiver(receiver);
	}

	// first back press shows a hint, a second one within 2 s exits
	private void handleExit() {
		if (!exitPending) {
			exitPending = true;
			ToastUtil.show(this, R.string.tip_exit);
			sendEmptyMessageDelayed(105,
					2000);
		} else {
			finish();
		}
	}

	/**
	 * Back is always consumed here and never reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				handleExit();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void releaseResources() {
	}

	private void dial(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + number);
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Needs a network connection and a non-empty registration id. Otherwise nothing is sent.
	 */
	private void registerPush() {
		if (!NetworkUtils.isNetworkAvailable()) {
			return;
		}
		
		String registrationId =
				JPushInterface.getRegistrationID(getApplicationContext());

		if (TextUtils.isEmpty(registrationId)) {
			return;
		}
		
		Bundle args = new Bundle();
		HashMap<String, Object> params =
				RequestParams.buildJpushRegistrationParams(registrationId);
		args.putSerializable("loader_parameter", params);

		getSupportLoaderManager().initLoader(LOADER_ID_JPUSH_REGISTRATION, args, this);
	}

	private void updateTitleForTab() {
		int tabType = findTypeByPosition(viewPager.getCurrentItem());
		switch (tabType) {
			case 1: {
				searchIcon.setVisibility(View.VISIBLE);
				debugIcon.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);
				break;
			}
			case 4: {
				searchIcon.setVisibility(View.GONE);
				debugIcon.setVisibility(View.GONE);
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(R.string.tab_archive);
				break;
			}
			case 5: {
				searchIcon.setVisibility(View.GONE);
				debugIcon.setVisibility(View.GONE);
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(R.string.tab_my);
				break;
			}
			case 3: {
				searchIcon.setVisibility(View.GONE);
				debugIcon.setVisibility(View.GONE);
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(R.string.tab_store);
				break;
			}

			case 2: {
				searchIcon.setVisibility(View.GONE);
				debugIcon.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);
				break;
			}
			default:
				break;
		}
	}

	private void loadUserInfo() {
		if (!NetworkUtils.isNetworkAvailable()) {
			return;
		}

		if (!UserSession.isLoggedIn()) {
			return;
		}
		
		getSupportLoaderManager().initLoader(LOADER_ID_LOAD_USER_INFO, null, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A missing extra gives -1, which matches no tab and is ignored.
		int tabType = intent.getIntExtra(
				"action_selected_tab", -1);
		int position = findPositionByType(tabType);

		if (position >= 0 && position < viewPager.getChildCount()) {
			if (position == viewPager.getCurrentItem()) {
				return;
			}

			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * A single dialog is reused. New info replaces the old one even if it is already showing.
	 */
	private void showUpdateDialog(CheckUpdateBean bean) {
		if (updateDialog == null) {
			updateDialog = new UpdateDialog(this);
		}
		
		updateDialog.setUpdateInfo(bean);

		if (!updateDialog.isShowing()) {
			updateDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Collection authorization is granted only after privacy consent, and before the push
		// registration id is read.
		if (Axentapp.getInstance().privacyAgreed) {
			JCollectionAuth.setAuth(this, true);
			registerPush();
		}

		initHandler();
		initView();

		updateTitleForTab();
		checkUpdate();

		registerReceiver();
		loadUserInfo();

		// Defaults are written only when nothing is stored yet. A default locale containing "zh",
		// such as zh_CN, picks "zh-Hans". Anything else picks "en".
		if (AppPreferences.getInstance().getString("select_district_code") == null) {
			AppPreferences.getInstance().putString("select_district_code",
					"CN");
		}

		if (AppPreferences.getInstance().getString("select_language_code") == null) {
			String languageCode;
			if (Locale.getDefault().toString().contains("zh")) {
				languageCode = "zh-Hans";
			}
			else {
				languageCode = "en";
			}

			AppPreferences.getInstance().putString("select_language_code",
					languageCode);
		}

		// An ad URL passed through startWithAdUrl opens a web page on top of this screen.
		String adUrl = getIntent().getStringExtra("adUrl");
		if (adUrl != null) {
			CommonWebActivity.startShareable(this, adUrl, null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver();
		releaseResources();
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;
		if (pendingUpdate != null) {
			showUpdateDialog(pendingUpdate);
		}

		updateCartBadge();

		if (!LocaleUtil.isChinaRegion()) {
			phoneIcon.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		resumed = false;
	}

	public void handleLoaderResult(Loader loader, LoaderResult result) {
		if (LOADER_ID_CHECK_UPDATE == loader.getId()) {
			if (result != null) {
				if (result.status == 1
						&& result.data != null) {
					CheckUpdateBean bean = (CheckUpdateBean) result.data;

					// show now if in foreground, otherwise on next resume
					if (resumed) {
						showUpdateDialog(bean);
					} else {
						pendingUpdate = bean;
					}
				}
			}
		}
		else if (LOADER_ID_LOAD_USER_INFO == loader.getId()) {
			UserInfoBean userInfo = (UserInfoBean) result.data;
			if (userInfo != null) {
				UserSession.saveUser(userInfo);
			}

			// The user-info broadcast goes out even when no user data came back.
			Intent broadIntent = new Intent("axent_broadcast_update_user_info");
			BroadcastRegistry.getInstance().sendLocal(broadIntent);
		}
		else if (LOADER_ID_JPUSH_REGISTRATION == loader.getId()) {
		}
		
		getSupportLoaderManager().destroyLoader(loader.getId());
	}


	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleLoaderResult(loader, (LoaderResult) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public Loader onCreateLoader(int loaderId, Bundle args) {
		// Update check and user info need no parameters. Push registration reads its map from
		// "loader_parameter".
		Loader loader = null;
		if (loaderId == LOADER_ID_CHECK_UPDATE
				|| loaderId == LOADER_ID_LOAD_USER_INFO) {
			loader = new ApiLoader(this);
		}
		else if (loaderId == LOADER_ID_JPUSH_REGISTRATION) {
			loader = new ApiLoader(this,
					(HashMap) args.getSerializable("loader_parameter"));
		}

		return loader;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results are forwarded to every page, because the requesting one is not tracked.
		for (BaseFragment fragment : (List<BaseFragment>) fragments) {
			fragment.dispatchActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void handleMessage2(Message msg) {
		if (msg.what == 105) {
			exitPending = false;
		}
	}

	static final int LOADER_ID_CHECK_UPDATE = 16;
	static final int LOADER_ID_LOAD_USER_INFO = 23;
	static final int LOADER_ID_JPUSH_REGISTRATION = 43;
}
