/*
 * Shows a product group's image and downloadable file links, fetched by group id through an
 * ApiLoader, and lets the user send those files to an email address. onCreate reads the group id
 * from the intent, binds the views, then starts the product loader; its result fills the link rows
 * through bindProduct and createLinkView. Each row can open a PDF viewer, share the link, or start
 * ResourceDownloadService, with ProductSpecificationPermissionHelper involved up to API 32.
 * Submitting an email runs a second loader and sets downloadPending, which blocks leaving the
 * screen until that result arrives.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.obrinex.axentclub.axentapp.bean.Product3DInfoBean.LinkInfosBean;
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

public class ProductSpecificationDownloadActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

	/**
	 * Distinct loader ids let onCreateLoader and onLoaderResult tell the product fetch apart from
	 * the email send.
	 */
	private static final int LOADER_PRODUCT_DOWNLOAD = 49;
	private static final int LOADER_ACTION_SEND = 50;

	private TopBarWidget topBarWidget;
    private LoadingWidget loadingWidget;
	private View topContainer;
	private View bottomBar;
	private ImageView productImageView;
	private LinearLayout linkContainer;
	private EditText emailInput;
	private TextView submitButton;

	private String productGroupId;
	private String productImageUrl;

	/**
	 * True while the email request is in flight; finishIfIdle ignores back presses while it is
	 * set, and only the send loader's result clears it.
	 */
	private boolean downloadPending;

	/**
	 * Pixels the bottom bar is currently raised, kept so that hiding the keyboard can lower it by
	 * the same amount.
	 */
	private int keyboardOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_download_3d_detail);
        fetchData();
		// The intent must be read before loadProduct, which returns early when productGroupId is
		// empty.
		readIntentExtras();
		// Views must be bound before loadProduct, because it drives loadingWidget.
		initView();
		loadProduct();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ProductSpecificationPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
	}

	@Override
	protected void onRefreshResult(boolean isShowKeyboard, int keyboardHeight) {
		if (isShowKeyboard) {
			// The bar only moves when the keyboard is taller than the room between the container
			// and bar heights; e.g. container 1000 and bar 150 give 850, so a 900 px keyboard
			// lifts the bar by 50 px, and a 700 px keyboard leaves it in place.
			int maxTranslation = topContainer.getHeight() - bottomBar.getHeight();
			if (maxTranslation < keyboardHeight) {
				keyboardOffset = keyboardHeight - maxTranslation;
				animateTranslation(keyboardOffset);
			}
		} else {
			// A negative value makes animateTranslation run from the raised position back to 0;
			// when nothing was raised the offset is 0 and the call does nothing.
			animateTranslation(-keyboardOffset);
			keyboardOffset = 0;
		}
	}

	@Override
	public void onBackPressed() {
		finishIfIdle();
	}

	@Override
	public void onBackClick() {
		finishIfIdle();
	}

	/**
	 * Both the hardware back key and the top bar back button go through here, so neither can close
	 * the screen during an email send.
	 */
	private void finishIfIdle() {
		if (downloadPending) {
			return;
		}
		finish();
	}

	/**
	 * Does nothing for a null activity or an empty group id.
	 */
	public static void start(Activity activity, String productGroupId) {
		if (activity == null || TextUtils.isEmpty(productGroupId)) {
			return;
		}
		Intent intent = new Intent(activity, ProductSpecificationDownloadActivity.class);
		intent.putExtra("product_group_id", productGroupId);
		activity.startActivity(intent);
	}

	private void readIntentExtras() {
		productGroupId = getIntent().getStringExtra("product_group_id");
	}

	private void loadProduct() {
		if (TextUtils.isEmpty(productGroupId)) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable()) {
			// Load state 2 is the error view with reload, 1 is loading and 0 hides the widget.
			loadingWidget.setLoadState(2);
			return;
		}
		loadingWidget.setLoadState(1);
		Bundle args = new Bundle();
		HashMap<String, Object> params = RequestParams.buildProductGroupIdParams(productGroupId);
		args.putSerializable("loader_parameter", params);
		// restartLoader replaces any earlier loader with this id, so a reload from the error view
		// runs a fresh request with new arguments.
		getSupportLoaderManager().restartLoader(LOADER_PRODUCT_DOWNLOAD, args, this);
	}

	/**
	 * A positive value animates the bar from 0 up to -translateY, e.g. 50 gives 0 to -50; a
	 * negative value animates from translateY back to 0, e.g. -50 gives -50 to 0.
	 */
	private void animateTranslation(int translateY) {
		if (translateY == 0) {
			return;
		}
		ValueAnimator anim;
		if (translateY > 0) {
			anim = ValueAnimator.ofFloat(0, -translateY);
		} else {
			anim = ValueAnimator.ofFloat(translateY, 0);
		}
		anim.setTarget(bottomBar);
		anim.setDuration(50).start();
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				bottomBar.setTranslationY((Float) animation.getAnimatedValue());
			}
		});

	}

	/**
	 * The image URL is kept for the share action; when the product has no image it stays null.
	 */
	private void bindProduct(Product3DInfoBean product) {

		if (!TextUtils.isEmpty(product.getProductImage())) {
			productImageUrl = product.getProductImage();
			ImageLoader.getInstance().displayImage(product.getProductImage(), productImageView);
		}
		if (product.getLinkInfos() != null && product.getLinkInfos().size() > 0) {

			// Existing rows are cleared before the new rows are added, so rebinding does not
			// duplicate rows; a null or empty link list leaves the current rows as they are.
			if (linkContainer.getChildCount() > 0) {
				linkContainer.removeAllViews();
			}
			for (final LinkInfosBean linkInfo : product.getLinkInfos()) {
				View linkView = createLinkView(linkInfo);
				linkContainer.addView(linkView);
			}
		}
	}

	private void initView() {
		topBarWidget = (TopBarWidget) findViewById(R.id.widget_top_bar);
		topBarWidget.setLeftTextVisible(true);
		topBarWidget.setSubtitleRes(R.string.title_product_3d_detail).setSubtitleVisible(true);
		topBarWidget.setTopBarBtnClickListener(this);
        loadingWidget = (LoadingWidget) findViewById(R.id.widget_loading);
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                loadProduct();
            }
        });
        topContainer = findViewById(R.id.layout_root);
		bottomBar = findViewById(R.id.layout_bottom_bar);
		productImageView = (ImageView) findViewById(R.id.img);
		linkContainer = (LinearLayout) findViewById(R.id.layout_link_container);
		emailInput = (EditText) findViewById(R.id.input_email);
		submitButton = (TextView) findViewById(R.id.button_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitEmail();
			}
		});

        // The email field and submit button follow UserSession.isShowPrice(), the same check that
        // gates the download and share icons on each row.
        if(!UserSession.isShowPrice())
        {
            emailInput.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
        else
        {
            emailInput.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        }


		// Prefills the address that submitEmail saved last time.
		String sendEmail = AppPreferences.getInstance().getString("download_3d_email");
		if (!TextUtils.isEmpty(sendEmail)) {
			emailInput.setText(sendEmail);
		}

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		if (id == LOADER_PRODUCT_DOWNLOAD) {
			HashMap<String, Object> parameter = (HashMap<String, Object>) args.getSerializable("loader_parameter");
			return new ApiLoader(this, parameter);
		}
		if (id == LOADER_ACTION_SEND) {
			HashMap<String, Object> parameter = (HashMap<String, Object>) args.getSerializable("loader_parameter");
			return new ApiLoader(this, parameter);
		}
		return null;
	}

	private View createLinkView(final LinkInfosBean linkInfo) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_link_info, null);
		TextView nameTextView = (TextView) view.findViewById(R.id.text_file_name);
		nameTextView.setText(linkInfo.getName());
		TextView sizeTextView = (TextView) view.findViewById(R.id.text_file_size);
		sizeTextView.setText(linkInfo.getSize());
		ImageView downloadImg = (ImageView) view.findViewById(R.id.send);
		ImageView shareImg = (ImageView) view.findViewById(R.id.share);
        if(!UserSession.isShowPrice())
        {
            downloadImg.setVisibility(View.GONE);
            shareImg.setVisibility(View.GONE);
        }
        else
        {
            downloadImg.setVisibility(View.VISIBLE);
            shareImg.setVisibility(View.VISIBLE);
        }
		shareImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the product image saved in bindProduct together with this row's link and
				// name.
				ShareActivity.launch(ProductSpecificationDownloadActivity.this, getString(R.string.title_product_3d_detail), productImageUrl, linkInfo.getLink(), linkInfo.getName());
			}
		});
        downloadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up to API 32 downloading goes through the permission helper; above 32 the
                // storage permissions cannot be granted and the service starts directly.
                if (Build.VERSION.SDK_INT > 32) {
                    startDownloadService(linkInfo);
                    return;
                }
                ProductSpecificationPermissionHelper.requestPermission(ProductSpecificationDownloadActivity.this, linkInfo);
            }
        });
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Only names ending in .pdf, in any letter case, open the viewer, which uses
                // getNewLink rather than the getLink used for download and share.
                if (linkInfo.getName().toLowerCase().endsWith(".pdf")) {
                    PDFActivity.start(ProductSpecificationDownloadActivity.this, getString(R.string.title_product_3d_detail), linkInfo.getNewLink());
                }
			}
		});
		return view;
	}

	/**
	 * Package-private, like the two permission callbacks below, so other classes in this package
	 * can call it.
	 */
	void startDownloadService(LinkInfosBean link) {
		Intent service = new Intent(this, ResourceDownloadService.class);
		service.putExtra("resource_download_url", link.getLink());
		startService(service);
		ToastUtil.show(this, R.string.message_download_file);
	}

	/**
	 * Plain and permanent denial both show the same dialog.
	 */
	void onPermissionDenied() {
		showSettingsDialog();
	}

	void onPermissionPermanentlyDenied() {
		showSettingsDialog();
	}

	public void showSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.message_download_permission_denied);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Opens this app's details screen in system settings, addressed by a package URI,
				// where the user can grant the permission.
				Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				i.setData(uri);
				startActivity(i);
			}
		});
		builder.create().show();
	}

	/**
	 * Checks run in order: group id present, email valid, network up. Any failure returns before
	 * downloadPending is set, so back navigation stays available.
	 */
	private void submitEmail() {
		if (TextUtils.isEmpty(productGroupId)) {
			return;
		}
		String email = emailInput.getText().toString();
		if (!EmailValidator.isValid(email)) {
			ToastUtil.show(ProductSpecificationDownloadActivity.this, R.string.message_login_invalid_email);
			return;
		}
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtil.show(ProductSpecificationDownloadActivity.this, R.string.message_api_request_error);
			return;
		}
		KeyboardUtils.hideKeyboard(emailInput);
		// The address is saved before the request is sent, so it is prefilled next time whatever
		// the outcome.
		AppPreferences.getInstance().putString("download_3d_email", email);
		downloadPending = true;
		loadingWidget.setLoadState(1);
		// Background mode 1 is used only during the send, and onLoaderResult resets it to 0.
		loadingWidget.setBackgroundMode(1);
		Bundle args = new Bundle();
		HashMap<String, Object> params = RequestParams.buildGroupEmailParams(productGroupId, email);
		args.putSerializable("loader_parameter", params);
		getSupportLoaderManager().restartLoader(LOADER_ACTION_SEND, args, this);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onLoaderResult(loader, (LoaderResult) data);
	}

	/**
	 * A loader is destroyed after success but kept after a failure.
	 */
	public void onLoaderResult(Loader loader, LoaderResult data) {
		boolean destroyLoader = true;
		if (loader.getId() == LOADER_PRODUCT_DOWNLOAD) {
			// Anything other than a Product3DInfoBean counts as failure and shows the error view,
			// whose reload calls loadProduct again.
			if (data.data == null || !(data.data instanceof Product3DInfoBean)) {
				destroyLoader = false;
				loadingWidget.setLoadState(2);
			} else {
				loadingWidget.setLoadState(0);
				bindProduct((Product3DInfoBean) data.data);
			}
		} else if (loader.getId() == LOADER_ACTION_SEND) {
			// The lock and the loading overlay are cleared whatever the outcome. Only status 1
			// counts as success.
			downloadPending = false;
			loadingWidget.setLoadState(0);
			loadingWidget.setBackgroundMode(0);
			if (data == null || data.status != 1) {
				destroyLoader = false;
				ToastUtil.show(ProductSpecificationDownloadActivity.this, R.string.message_download_3d_send_fail); // Error
			} else {
				ToastUtil.show(ProductSpecificationDownloadActivity.this, R.string.message_download_3d_send_success); // Success
			}
		}

		if (destroyLoader) {
			getSupportLoaderManager().destroyLoader(loader.getId());
		}
	}
}
