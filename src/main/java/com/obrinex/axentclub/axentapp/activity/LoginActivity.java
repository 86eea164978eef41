/*
 * Runs the login screen: it swaps between the two login fragments and sends password, SMS-code and
 * Weixin login requests through loaders. It also drives a resend countdown with handler messages.
 * Every loader result arrives in handleLoaderResult, which hides the loading widget and shows a
 * toast. On a successful login it refreshes the cart count, sends a local login broadcast and
 * finishes. The flags showingLoginPage and countingDown are shared between the fragment-switching
 * methods, the countdown handler and onBackPressed. Weixin logins start from a local broadcast
 * caught by the inner receiver, which is registered in onCreate and removed in onDestroy.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;

import app.fragment.LoginFragment;
import app.fragment.RegisterFragment;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.BroadcastRegistry;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

	private LoadingWidget loadingWidget;

	private RegisterFragment phoneFragment;
	private LoginFragment accountFragment;

	/**
	 * When true, Back closes the activity; when false, Back returns to phoneFragment through
	 * showPhoneLogin.
	 */
	private boolean showingLoginPage;
	/**
	 * Set by sendVerificationCode and cleared when the countdown reaches 1 or when
	 * showAccountLogin cancels it.
	 */
	private boolean countingDown;

	private WeixinLoginReceiver weixinReceiver;

	private FragmentManager fragmentManager;

	/**
	 * A null activity makes this a no-op.
	 */
	public static void start(Activity activity) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	private void registerWeixinReceiver() {
		weixinReceiver = new WeixinLoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("axent_broadcast_weixin_login");

		BroadcastRegistry.getInstance().registerReceiver(weixinReceiver,
				filter);
	}

	private void unregisterWeixinReceiver() {
		if (weixinReceiver != null) {
			BroadcastRegistry.getInstance().unregisterReceiver(weixinReceiver);
		}
	}

	private void initView() {
		fragmentManager = getSupportFragmentManager();

		accountFragment = new LoginFragment();
		phoneFragment = new RegisterFragment();

		loadingWidget = findViewById(R.id.loading);
		loadingWidget.setBackgroundMode(1);
	}

	/**
	 * Clears the account inputs before sliding phoneFragment in from the right, so they start
	 * empty on the next visit.
	 */
	public void showPhoneLogin() {
		showingLoginPage = true;
		accountFragment.clearInputs();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(
				R.anim.slide_right_in,
				R.anim.slide_right_out);
		transaction.replace(R.id.content, phoneFragment);
		transaction.commit();
	}

	public void closeLogin() {
		finish();
	}

	/**
	 * Shows the first page in onCreate, with no animation; it needs fragmentManager, which
	 * initView sets.
	 */
	private void showLoginFragment() {
		showingLoginPage = true;

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, phoneFragment);
		transaction.commit();
	}

	/**
	 * A pending countdown message is cancelled here so that handleMessage2 stops updating
	 * phoneFragment after it has been replaced.
	 */
	public void showAccountLogin() {
		showingLoginPage = false;

		if (isCountingDown()) {
			cancelMessage2(MSG_LOGIN_COUNTDOWN);
			countingDown = false;
			phoneFragment.clearInputs();
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(
				R.anim.slide_left_in,
				R.anim.slide_left_out);
		transaction.replace(R.id.content, accountFragment);
		transaction.commit();
	}

	public boolean isCountingDown() {
		return countingDown;
	}

	public void loginByPassword(String phone, String password) {
		requestLogin(phone, password, null);
	}

	public void loginBySms(String phone, String verifyCode) {
		requestLogin(phone, null, verifyCode);
	}

	/**
	 * Time of the last accepted password or SMS login request, used to drop double taps.
	 */
	long lastRequestTime = 0;

	private void requestLogin(String account, String password, String verifyCode) {
		// ignore repeated taps within 800 ms
		long nowTick = System.currentTimeMillis();
		if (nowTick - lastRequestTime < 800) {
			return;
		}
		// The timestamp is stored before the network check. A tap within 800 ms of an offline
		// toast is therefore also dropped, for example a first tap at 1000 and a second at 1500 (a
		// 500 ms gap).
		lastRequestTime = nowTick;
		
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtil.show(this, R.string.toast_network_error_tip);
			return;
		}

		// Load state 1 is set back to 0 in handleLoaderResult once the request finishes.
		loadingWidget.setLoadState(1);

		Bundle args = new Bundle();
		HashMap<String, Object> params = RequestParams
				.buildHashedPasswordLoginParams(account, password, verifyCode);

		args.putSerializable("loader_parameter", params);
		// LoaderManager reuses an active loader with the same id and ignores the new args.
		// handleLoaderResult destroys the loader after each result so that the next request builds
		// a fresh one.
		getSupportLoaderManager().initLoader(LOADER_ID_LOGIN, args, this);
	}
	
	/**
	 * An empty code returns silently without showing the loading widget. This path has no 800 ms
	 * debounce.
	 */
	public void loginByWeixin(String weixinCode) {
		if (TextUtils.isEmpty(weixinCode)) {
			return;
		}
		
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtil.show(this, R.string.toast_network_error_tip);
			return;
		}

		loadingWidget.setLoadState(1);

		Bundle args = new Bundle();
		HashMap<String, Object> params = 
				RequestParams.buildWeixinLoginParams(weixinCode, "login");

		args.putSerializable("loader_parameter", params);
		getSupportLoaderManager().initLoader(LOADER_ID_WEIXIN_LOGIN, args, this);
	}

	static final int MSG_LOGIN_COUNTDOWN = 11;

	/**
	 * The message carries the seconds left in arg1 and is consumed by handleMessage2.
	 */
	private void sendCountdown(int remain, long delay) {
		Message message = Message.obtain();
		message.what = MSG_LOGIN_COUNTDOWN;
		message.arg1 = remain;
		sendMessageDelayed(message, delay);
	}

	public void sendVerificationCode(String phone) {
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtil.show(this, R.string.toast_network_error_tip);
			return;
		}

		// The countdown starts at once, before the server answers, and a failed captcha result
		// resets it.
		countingDown = true;
		sendCountdown(60, 0);

		Bundle args = new Bundle();
		HashMap<String, Object> params = RequestParams
				.buildCaptchaRequestParams(phone, "login");

		args.putSerializable("loader_parameter", params);
		getSupportLoaderManager().initLoader(LOADER_ID_CAPTCHA, args, this);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleLoaderResult(loader, (LoaderResult) data);
	}

	@Override
	public Loader onCreateLoader(int loaderId, Bundle args) {
		Loader loader = null;
		if (loaderId == LoginActivity.LOADER_ID_CAPTCHA) {
			loader = new ApiLoader(this,
					(HashMap) args.getSerializable("loader_parameter"));
		} else if (loaderId == LoginActivity.LOADER_ID_LOGIN) {
			loader = new ApiLoader(this,
					(HashMap) args.getSerializable("loader_parameter"));
		}
		else if (loaderId == LoginActivity.LOADER_ID_WEIXIN_LOGIN) {
			loader = new ApiLoader(this,
					(HashMap) args.getSerializable("loader_parameter"));
		}

		return loader;
	}

	@Override
	protected void handleMessage2(Message msg) {
		if (msg.what == MSG_LOGIN_COUNTDOWN) {
			int remain = msg.arg1;
			// Trace starting from 60: each message shows the current value, such as "60s", and
			// posts value minus 1 one second later. The message with 1 arrives after 59 seconds
			// and re-enables the button.
			if (remain > 1) {
				sendCountdown(remain - 1, 1000);
				
				phoneFragment.setSendCodeState(false, remain + "s");
			} else {
				countingDown = false;
				
				phoneFragment.setSendCodeState(true, getString(R.string.send_code));
			}
		}
	}

	public void handleLoaderResult(Loader loader, LoaderResult result) {
		if (loader.getId() == LOADER_ID_CAPTCHA) {
			loadingWidget.setLoadState(0);
			if (result.status != 1) {
				if (!TextUtils.isEmpty(result.errorMessage)) {
					ToastUtil.show(this, result.errorMessage);
				} else {
					ToastUtil.show(this, R.string.toast_load_fail_tip);
				}

				// stop the countdown and re-enable sending
				cancelMessage2(MSG_LOGIN_COUNTDOWN);
				// A value of 0 goes straight to the else branch of handleMessage2, which clears
				// countingDown and restores the send-code text.
				sendCountdown(0, 0);

			} else {
				ToastUtil.show(this, R.string.toast_captcha_sent);
			}
		}
		else if (loader.getId() == LOADER_ID_LOGIN) {
			loadingWidget.setLoadState(0);
			if (result.status == 1) {
				ToastUtil.show(this, R.string.toast_login_succeed);

				// Success refreshes the cart count, notifies other screens through a local
				// broadcast and then closes this activity.
				Axentapp.getInstance().refreshCartCount();
				sendLoginBroadcast();
				closeLogin();
			} else {
				if (!TextUtils.isEmpty(result.errorMessage)) {
					ToastUtil.show(this, result.errorMessage);
				} else {
					ToastUtil.show(this, R.string.toast_login_fail);
				}
			}
		}
		else if (loader.getId() == LOADER_ID_WEIXIN_LOGIN) {
			loadingWidget.setLoadState(0);
			if (result.status == 1) {
				ToastUtil.show(this, R.string.toast_login_succeed);
				
				Axentapp.getInstance().refreshCartCount();
				sendLoginBroadcast();
				closeLogin();
			} else {
				if (!TextUtils.isEmpty(result.errorMessage)) {
					ToastUtil.show(this, result.errorMessage);
				} else {
					ToastUtil.show(this, R.string.toast_login_fail);
				}
			}
		}
		// This runs for every loader id, so a later request with the same id starts a new load.
		getSupportLoaderManager().destroyLoader(loader.getId());
	}

	private void sendLoginBroadcast() {
		Intent intent = new Intent("axent_broadcast_login");
		BroadcastRegistry.getInstance().sendLocal(intent);
	}

	@Override
	public void onBackPressed() {
		if (showingLoginPage) {
			closeLogin();
		}
		else {
			// From the account page, Back goes to phoneFragment rather than leaving the screen.
			showPhoneLogin();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// initHandler runs before any countdown message can be sent, and initView must precede
		// showLoginFragment.
		initHandler();
		initView();
		showLoginFragment();
		registerWeixinReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering stops Weixin broadcasts from starting a login after the activity is gone.
		unregisterWeixinReceiver();
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/**
	 * Turns an "axent_broadcast_weixin_login" broadcast carrying a "weixin_code" extra into a
	 * loginByWeixin call.
	 */
	private class WeixinLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			
			final String action = intent.getAction();

			if ("axent_broadcast_weixin_login".equals(action)) {
				final String code = intent.getStringExtra("weixin_code");
				loginByWeixin(code);
			}
		}
	}

	/**
	 * Each request kind has its own id, so handleLoaderResult can tell results apart by
	 * loader.getId().
	 */
	static final int LOADER_ID_CAPTCHA = 20;
	static final int LOADER_ID_LOGIN = 19;
	static final int LOADER_ID_WEIXIN_LOGIN = 22;
}
