/*
 * Lists a product group's downloadable 3D files and lets a logged-in user download a file, share
 * it, or submit an email address. Loader 17 fetches a Product3DInfoBean, and each LinkInfosBean
 * becomes a row. A row's download icon goes through PermissionClickListener to the permission
 * helper or to startDownloadService. Loader 18 posts the email while the submitting flag blocks
 * leaving. Keyboard show and hide events shift the content with a short translation animation.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.Product3DInfoBean;
import com.obrinex.axentclub.axentapp.service.ResourceDownloadService;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.AppPreferences;
import app.util.EmailValidator;
import app.util.KeyboardUtils;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import app.util.UserSession;

public class Product3DDownLoadActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

	private TopBarWidget topBar;
	private LoadingWidget loadingWidget;
	private View rootView;
	private View contentView;
	private ImageView productImageView;
	private LinearLayout linkContainer;
	private EditText emailInput;
	private TextView submitButton;

	/**
	 * This is true from submitEmail until loader 18 returns. While it is set, both back paths are
	 * ignored.
	 */
	private boolean submitting;
	/**
	 * This stores how far the content was lifted when the keyboard appeared, so the same distance
	 * is undone on hide.
	 */
	private int keyboardOffset;
	private String productGroupId;
	private String productImageUrl;

	private void finishIfNotSubmitting() {
		if (submitting) {
			return;
		}
		finish();
	}

	/**
	 * One row is built per link. The download and share icons are hidden for logged-out users, but
	 * their listeners are still attached.
	 */
	private View createLinkView(final Product3DInfoBean.LinkInfosBean bean) {
		View result = LayoutInflater.from(getApplicationContext())//
				.inflate(R.layout.item_product_480, null);

		TextView nameText = (TextView) result.findViewById(R.id.item_product_480_name);
		nameText.setText(bean.getName());

		TextView sizeText = (TextView) result.findViewById(R.id.item_product_480_size);
		sizeText.setText(bean.getSize());

		ImageView dowloadSign = (ImageView) result.findViewById(R.id.item_product_480_download);
		ImageView shareSign = (ImageView) result.findViewById(R.id.item_product_480_share);

		if (!UserSession.isLoggedIn()) {
			dowloadSign.setVisibility(View.GONE);
			shareSign.setVisibility(View.GONE);
		} else  {
			dowloadSign.setVisibility(View.VISIBLE);
			shareSign.setVisibility(View.VISIBLE);
		}
		shareSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareActivity.launch(Product3DDownLoadActivity.this,//
						getString(R.string.share_product_480), //
						productImageUrl,//
						bean.getLink(),//
						bean.getName());
			}
		});
        // The download tap goes through the API-level and permission checks in
        // PermissionClickListener.
        dowloadSign.setOnClickListener(new PermissionClickListener(this, bean));
        ImageView nintyDegree = (ImageView) result.findViewById(R.id.item_product_480_nintydegree);
		// The 90-degree icon is always hidden on these rows.
		nintyDegree.setVisibility(View.INVISIBLE);

		return result;
	}

	private void readIntentExtras() {
		productGroupId = getIntent().getStringExtra("product_group_id");
	}

	/**
	 * This uses restartLoader, so a reload always fetches again even if loader 17 still exists
	 * after a failed result.
	 */
	private void loadProductInfo() {
		if (TextUtils.isEmpty(productGroupId)) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable()) {
			loadingWidget.setLoadState(2);
			return;
		}
		loadingWidget.setLoadState(1);
		Bundle args = new Bundle();
		HashMap<String, Object> params = RequestParams.buildProductGroupIdParams(productGroupId);
		args.putSerializable("loader_parameter", params);
		getSupportLoaderManager().restartLoader(17, args, this);
	}

	/**
	 * A positive height animates translation from 0 to -height, lifting the content. A negative
	 * one animates from that value back to 0. Zero does nothing. No property name is set on the
	 * animator, so the update listener applies each value as translationY.
	 */
	private void animateContentOffset(int keyboardHeight) {
		if (keyboardHeight == 0) {
			return;
		}
		ValueAnimator animator;
		if (keyboardHeight > 0) {
			animator = ValueAnimator.ofFloat(0, -keyboardHeight);
		} else {
			animator = ValueAnimator.ofFloat(keyboardHeight, 0);
		}
		animator.setTarget(contentView);
		animator.setDuration(50).start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				contentView.setTranslationY(value);
			}
		});
	}

	/**
	 * The checks run in this order: group ID, email format, network. The email is saved before the
	 * request, so it is prefilled next time even if the submit fails.
	 */
	private void submitEmail() {
		if (TextUtils.isEmpty(productGroupId)) {
			return;
		}
		String email = emailInput.getText().toString();
		if (!EmailValidator.isValid(email)) {
			ToastUtil.show(this, R.string.invalid_email);
			return;
		}
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtil.show(this, R.string.network_not_available);
			return;
		}
		KeyboardUtils.hideKeyboard(emailInput);
		AppPreferences.getInstance().putString("download_3d_email", email);
		submitting = true;
		loadingWidget.setLoadState(1);
		// Background mode 1 is used only during the submit. Loader 18's result sets it back to 0.
		loadingWidget.setBackgroundMode(1);
		Bundle args = new Bundle();
		HashMap<String, Object> params = RequestParams.buildGroupEmailParams(productGroupId, email);
		args.putSerializable("loader_parameter", params);
		getSupportLoaderManager().restartLoader(18, args, this);
	}

	public static void start(Activity activity, String productGroupId) {
		if (activity == null || TextUtils.isEmpty(productGroupId)) {
			return;
		}
		Intent intent = new Intent(activity, Product3DDownLoadActivity.class);
		intent.putExtra("product_group_id", productGroupId);
		activity.startActivity(intent);
	}

	private void showProductInfo(Product3DInfoBean data) {
		if (!TextUtils.isEmpty(data.getProductImage())) {
			ImageLoader.getInstance().displayImage(data.getProductImage(), productImageView);
			productImageUrl = data.getProductImage();
		}
		// An empty link list returns early and keeps any rows already shown.
		if (data.getLinkInfos() == null || data.getLinkInfos().size() <= 0) {
			return;
		}
		// Old rows are removed so that a reload does not duplicate them.
		if (linkContainer.getChildCount() > 0) {
			linkContainer.removeAllViews();
		}
		for (Product3DInfoBean.LinkInfosBean bean : data.getLinkInfos()) {
			View view = createLinkView(bean);
			linkContainer.addView(view);
		}
	}

	private void initView() {
		topBar = (TopBarWidget) findViewById(R.id.top_bar);
		topBar.setLeftTextVisible(true);
		topBar.setSubtitleRes(R.string.share_product_480).setSubtitleVisible(true);
		topBar.setTopBarBtnClickListener(this);
		loadingWidget = (LoadingWidget) findViewById(R.id.loading_widget);
		loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
			@Override
			public void onReload() {
				loadProductInfo();
			}
		});
		rootView = findViewById(R.id.root);
		contentView = findViewById(R.id.content);
		productImageView = (ImageView) findViewById(R.id.product_info_product_image);
		linkContainer = (LinearLayout) findViewById(R.id.product_info_link_container);

		emailInput = (EditText) findViewById(R.id.product_info_email_input);
		submitButton = (TextView) findViewById(R.id.product_info_submit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitEmail();
			}
		});
		// The email form is shown only to logged-in users, matching the row icons.
		if (!UserSession.isLoggedIn()) {
			emailInput.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
		} else {
			emailInput.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
		}
		// The last submitted address is prefilled.
		String emailTxt = AppPreferences.getInstance().getString("download_3d_email");
		if (!TextUtils.isEmpty(emailTxt)) {
			emailInput.setText(emailTxt);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_product_3d_download);
		fetchData();
		readIntentExtras();
		initView();
		loadProductInfo();
	}

	public void onLoaderFinished(Loader loader, LoaderResult result) {
		// Anything other than a Product3DInfoBean shows the error state. This path returns before
		// the loader is destroyed.
		if (loader.getId() == 17) {
			Object data = result.data;
			if (data == null || !(data instanceof Product3DInfoBean)) {
				loadingWidget.setLoadState(2);
				return;
			}
			loadingWidget.setLoadState(0);
			showProductInfo((Product3DInfoBean) result.data);

		} else if (loader.getId() == 18) {
			// The flag and loading state are cleared before the result is checked, so failure also
			// unblocks back.
			submitting = false;
			loadingWidget.setLoadState(0);
			loadingWidget.setBackgroundMode(0);
			// Only status 1 counts as success. A null result is a failure too.
			if (result == null || result.status != 1) {
				ToastUtil.show(this, R.string.submit_email_failed);
				return;
			}
			ToastUtil.show(this, R.string.submit_email_succeed);
		}
		getSupportLoaderManager().destroyLoader(loader.getId());
	}

	@Override
	public void onLoadFinished(Loader loader, Object o) {
		onLoaderFinished(loader, (LoaderResult) o);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onTopBarBackClick() {
		finishIfNotSubmitting();
	}

	@Override
	public Loader onCreateLoader(int i, Bundle bundle) {
		// Both IDs create the same loader type; the parameters put in by the caller decide the
		// request.
		if (i == 17) {
			return new ApiLoader(this, (HashMap<String, Object>) bundle.getSerializable("loader_parameter"));
		} else if (i == 18) {
			return new ApiLoader(this, (HashMap<String, Object>) bundle.getSerializable("loader_parameter"));
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		finishIfNotSubmitting();
	}

	@Override
	protected void onRefreshResult(boolean shown, int keyboardHeight) {
		if (shown) {
			// The height gap between root and content can absorb the keyboard. For example, root
			// 1800 and content 1500 give a gap of 300. A 700 keyboard then lifts the content by
			// 400, and on hide animateContentOffset(-400) moves it from -400 back to 0.
			int offset = rootView.getHeight() - contentView.getHeight();
			if (offset >= keyboardHeight) {
				return;
			}
			keyboardOffset = keyboardHeight - offset;
			animateContentOffset(keyboardOffset);
		} else {
			animateContentOffset(-keyboardOffset);
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request results are passed to the permission helper with this activity.
        Product3DDownloadPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

	/**
	 * The link URL is handed to ResourceDownloadService, and the user is told the download has
	 * begun.
	 */
	void startDownloadService(Product3DInfoBean.LinkInfosBean bean) {
		Intent intent = new Intent(this, ResourceDownloadService.class);
		intent.putExtra("resource_download_url", bean.getLink());
		this.startService(intent);
		ToastUtil.show(this, R.string.download_started);
	}

	/**
	 * Both denial cases show the same settings dialog.
	 */
	void onPermissionDenied() {
		showPermissionSettingsDialog();
	}

	void onPermissionPermanentlyDenied() {
		showPermissionSettingsDialog();
	}

	public void showPermissionSettingsDialog() {
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(R.string.permission_rational);

		builder.setNegativeButton(R.string.right_button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 跳转到系统设置页
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The package URI points the settings screen at this app's own details page.
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		});

		android.app.AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
