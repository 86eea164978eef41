/*
 * Lets the user bind an email to the account or unbind the current one, switching a single screen
 * between the two modes based on UserSession.getEmail(). refreshBindState rewires the action
 * button to either submitBindEmail or requestUnbindEmail. Each of those checks its preconditions,
 * applies a one-minute throttle, puts the loading widget into state 1 and starts an ApiLoader
 * under its own loader id. handleLoadResult resets the widget, toasts the outcome and destroys the
 * loader. The displayed mode changes only when a bind or unbind broadcast reaches bindReceiver,
 * which is registered in onCreate and unregistered in onDestroy.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.HashMap;

import androidx.loader.content.Loader;

import app.loader.ApiLoader;
import app.loader.LoaderResult;

import app.util.AppPreferences;
import app.util.BroadcastRegistry;
import app.util.DateUtil;
import app.util.EmailValidator;
import app.util.KeyboardUtils;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import app.util.UserSession;

public class BindEmailActivity extends BaseTopBarActivity implements
		LoaderManager.LoaderCallbacks {

	/**
	 * Loader ids that onCreateLoader and handleLoadResult use to tell the bind request from the
	 * unbind request.
	 */
	private final static int LID_EMAIL_BIND = 34;
	private final static int LID_EMAIL_UNBIND = 35;

	private TopBarWidget topBar;
	private LoadingWidget loadingWidget;

	private TextView emailLabel;
	private EditText emailInput;
	private TextView bindHint;
	private TextView actionButton;

	/**
	 * Checks run in order: empty, format, network, throttle. Each failure shows its own toast and
	 * returns before the throttle time is written, so only an attempt that passes every check
	 * counts toward the one-minute limit.
	 */
	private void submitBindEmail() {

		String email = emailInput.getText().toString();
		if (TextUtils.isEmpty(email)) {

			ToastUtil.show(this, 2131493120);
			return;
		}

		if (!EmailValidator.isValid(email)) {
			ToastUtil.show(this, 2131492983);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtil.show(this, 2131493056);
			return;
		}

		// allow at most one request per minute
		if (AppPreferences.getInstance().getLong(
				"last_bind_email_time")
				+ 60000L > DateUtil.currentTimeMillis()) {

			// Example: last stored time 1,000,000 ms, now 1,030,000. Since 1,060,000 > 1,030,000
			// the request is refused; at exactly 1,060,000 the test is false and it goes ahead.
			ToastUtil.show(this, 2131493098);
			return;
		}
		// The time is stored before the request is sent, so a failed request still blocks another
		// try for a minute.
		AppPreferences.getInstance().putLong(
				"last_bind_email_time",
				DateUtil.currentTimeMillis());

		KeyboardUtils.hideKeyboard(emailInput);

		// The widget stays in this state until handleLoadResult sets 0; while isLoadingState
		// reports true, finishIfIdle ignores back presses.
		loadingWidget.setLoadState(1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("loader_parameter",
				RequestParams.buildEmailParams(email));
		// initLoader reuses a loader already registered under this id and ignores the new bundle,
		// so handleLoadResult destroys the loader after each result to let the next call build a
		// fresh one with the current email.
		getSupportLoaderManager().initLoader(LID_EMAIL_BIND, bundle, this);
	}

	@Override
	public void onBackPressed() {

		finishIfIdle();
	}

	@Override
	public void onTopBarBackClick() {

		finishIfIdle();
	}

	/**
	 * Shared by the hardware back key and the top bar back button, so both ways of leaving are
	 * blocked the same way while a request is running.
	 */
	private void finishIfIdle() {

		if (loadingWidget.isLoadingState()) {
			return;
		}
		finish();
	}

	public static void start(Activity activity) {

		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, BindEmailActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Sends no parameters and does no input checks. It keeps its own throttle key, so a recent
	 * bind does not block an unbind.
	 */
	private void requestUnbindEmail() {

		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtil.show(this, 2131493056);
			return;
		}

		// allow at most one request per minute
		if (AppPreferences.getInstance().getLong(
				"last_unbind_email_time")
				+ 60000L > DateUtil.currentTimeMillis()) {

			ToastUtil.show(this, 2131493098);
			return;
		}
		AppPreferences.getInstance().putLong(
				"last_unbind_email_time",
				DateUtil.currentTimeMillis());

		loadingWidget.setLoadState(1);
		// A null bundle works here because onCreateLoader builds the unbind loader without reading
		// args.
		getSupportLoaderManager().initLoader(LID_EMAIL_UNBIND, null, this);
	}

	private void registerBindReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("axent_broadcast_bind_email");
		filter.addAction("axent_broadcast_unbind_email");
		BroadcastRegistry.getInstance().registerReceiver(bindReceiver, filter);
	}

	private void unregisterBindReceiver() {

		if (bindReceiver == null) {
			return;
		}
		BroadcastRegistry.getInstance().unregisterReceiver(bindReceiver);
	}

	/**
	 * Reacts to bind or unbind broadcasts by toasting and redrawing the screen from UserSession;
	 * this is how the view changes after a request. Other actions are ignored.
	 */
	private BroadcastReceiver bindReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("axent_broadcast_bind_email".equals(action)) {
				ToastUtil.show(BindEmailActivity.this,
						2131492981);
				refreshBindState();

			} else if ("axent_broadcast_unbind_email".equals(action)) {
				ToastUtil.show(BindEmailActivity.this,
						2131492984);
				refreshBindState();
			}
		}
	};

	/**
	 * An empty stored email shows the input and hint, with the button wired to submitBindEmail.
	 * Otherwise the email is formatted into the label and the button calls requestUnbindEmail.
	 * Each call replaces the previous listener, so the button always matches the state last read.
	 */
	private void refreshBindState() {

		String email = UserSession.getEmail();

		if (TextUtils.isEmpty(email)) {
			emailLabel.setVisibility(View.GONE);
			emailInput.setVisibility(View.VISIBLE);
			bindHint.setVisibility(View.VISIBLE);
			actionButton.setText(2131493231);
			actionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					submitBindEmail();
				}
			});

		} else {
			emailLabel.setText(String.format(
					getString(2131492918), email));
			emailLabel.setVisibility(View.VISIBLE);
			emailInput.setVisibility(View.GONE);
			bindHint.setVisibility(View.GONE);
			actionButton.setText(2131493277);
			actionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					requestUnbindEmail();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// initView must run before refreshBindState, which reads the view fields; the receiver is
		// registered only after the first draw.
		setContentView(2131296286);
		initView();
		refreshBindState();
		registerBindReceiver();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		unregisterBindReceiver();
	}

	private void initView() {

		topBar = (TopBarWidget) findViewById(R.id.top_bar_common_v);
		topBar.setTopBarBtnClickListener(this);
		topBar.setLeftTextVisible(true);
		topBar.setSubtitleRes(2131492980).setSubtitleVisible(true);

		loadingWidget = (LoadingWidget) findViewById(R.id.loading_common_v);
		loadingWidget
				.setBackgroundMode(1);

		emailLabel = (TextView) findViewById(R.id.email_label_bind_email_v);
		emailInput = (EditText) findViewById(R.id.email_input_bind_email_v);
		bindHint = (TextView) findViewById(R.id.bind_hint_tag_bind_email_v);
		actionButton = (TextView) findViewById(R.id.action_btn_bind_email_v);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {

		Loader loader = null;
		if (id == LID_EMAIL_BIND) {
			HashMap params = (HashMap) args
					.getSerializable("loader_parameter");
			loader = new ApiLoader(this, params);

		} else if (id == LID_EMAIL_UNBIND) {
			loader = new ApiLoader(this, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader,
			Object result) {

		handleLoadResult(loader, (LoaderResult) result);
	}

	/**
	 * Both branches reset the loading widget and toast success or failure, preferring the server's
	 * errorMessage over the fixed failure text. The screen itself is not redrawn here.
	 */
	public void handleLoadResult(Loader loader, LoaderResult result) {

		if (loader.getId() == LID_EMAIL_BIND) {
			loadingWidget.setLoadState(0);
			if (result.status == 1) {
				ToastUtil.show(this, 2131493233);

			} else {
				if (!TextUtils.isEmpty(result.errorMessage)) {
					ToastUtil.show(this, result.errorMessage);

				} else {
					ToastUtil.show(this, 2131493232);
				}
			}

		} else if (loader.getId() == LID_EMAIL_UNBIND) {
			loadingWidget.setLoadState(0);
			if (result.status == 1) {
				ToastUtil.show(this, 2131493233);

			} else {
				if (!TextUtils.isEmpty(result.errorMessage)) {
					ToastUtil.show(this, result.errorMessage);

				} else {
					ToastUtil.show(this, 2131493278);
				}
			}
		}

		getSupportLoaderManager().destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}
}
