/*
 * Lists a product group's downloadable links and lets the user ask for them by email. onCreate
 * reads the product_group_id extra, builds the views, then runs loader 51, whose Product3DInfoBean
 * becomes one row per link; a row opens VideoActivity and its icon starts the permission-gated
 * download. Loader 52 submits the email, and isDownloading blocks leaving until its result
 * arrives. Both loaders are ApiLoaders fed a parameter map stored under "loader_parameter".
 * Keyboard show and hide events from onRefreshResult slide the scroll view by keyboardOffset.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

/**
 * 详情界面， 视频 tab 的下载页面
 */
public class ProductVideoDownloadActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    private TopBarWidget topBarWidget;
    private ImageView productImage;
    private LinearLayout linkContainer;
    private EditText emailInput;
    private TextView downloadButton;
    private LoadingWidget loadingWidget;
    private View contentView;
    private View animatedView;

    /**
     * Set true when an email submit starts and cleared when loader 52 returns; while true, back
     * and top-bar back are ignored.
     */
    private boolean isDownloading;
    /**
     * Pixels the scroll view was moved up when the keyboard appeared; the hide event reuses it
     * negated to move the view back.
     */
    private int keyboardOffset;
    private String productGroupId;

    /**
     * Both back paths route here, so the screen cannot be left while an email request is running.
     */
    private void finishIfIdle() {
        if (isDownloading) {
            return;
        }
        finish();
    }

    /**
     * The download icon is shown only when UserSession.isShowPrice() is true, the same flag that
     * gates the email field in initView. Tapping the icon goes through the permission flow, while
     * tapping the row plays the link in VideoActivity.
     */
    private View createLinkView(final Product3DInfoBean.LinkInfosBean linkInfo) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final View itemView = inflater.inflate(R.layout.item_product_3d_download_link, null);
        TextView titleView = itemView.findViewById(R.id.download_title);
        titleView.setText(linkInfo.getName());
        TextView sizeView = itemView.findViewById(R.id.download_size);
        sizeView.setText(linkInfo.getSize());
        ImageView downloadIcon = itemView.findViewById(R.id.download_icon);
        if (!UserSession.isShowPrice()) {
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
        }
        downloadIcon.setOnClickListener(new DownloadClickListener(this, linkInfo));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = linkInfo.getName() ;
                VideoActivity.start(com.obrinex.axentclub.axentapp.activity.ProductVideoDownloadActivity.this,linkInfo.getLink());
            }
        });
        return itemView;
    }

    /**
     * Must run before loadProductInfo, which does nothing while productGroupId is empty.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        productGroupId = intent.getStringExtra("product_group_id");
    }

    /**
     * Also called by the loading widget's reload listener. With no network it sets state 2 and
     * sends no request; otherwise it sets state 1 and queries loader 51 by product group id.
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

        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildProductGroupIdParams(productGroupId));
        // restartLoader replaces a loader left alive by a failed result, so a reload sends a new
        // request.
        getSupportLoaderManager().restartLoader(51, bundle, this);
    }

    /**
     * A positive offset animates translationY from 0 to -offset, and a negative one from offset to
     * 0. For example, 400 slides the view up 0 → -400, and -400 slides it back -400 → 0. Zero does
     * nothing, and the update listener copies each animated value onto animatedView.
     */
    private void animateContentShift(int keyboardOffset) {
        if (keyboardOffset == 0) {
            return;
        }
        ValueAnimator valueAnimator;
        if (keyboardOffset > 0) {
            valueAnimator = ValueAnimator.ofFloat(0, -keyboardOffset);
        } else {
            valueAnimator = ValueAnimator.ofFloat(keyboardOffset, 0);
        }
        valueAnimator.setTarget(animatedView);
        valueAnimator.setDuration(50).start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                animatedView.setTranslationY(currentValue);
            }
        });
    }

    /**
     * Checks run in order: product id, then email format, then network. Each failure except the
     * first shows a toast and stops. Only then are the keyboard hidden, the email saved, the
     * loading overlay shown and loader 52 started.
     */
    private void submitEmailDownload() {
        if (TextUtils.isEmpty(productGroupId)) {
            return;
        }
        String email = emailInput.getText().toString();
        if (!EmailValidator.isValid(email)) {
            ToastUtil.show(this, R.string.the_email_format_is_incorrect);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.network_is_disconnected);
            return;
        }
        KeyboardUtils.hideKeyboard(emailInput);

        // Saved before the request is sent, so initView prefills this address next time even if
        // the submit fails.
        AppPreferences.getInstance().putString("download_3d_email", email);

        isDownloading = true;
        loadingWidget.setLoadState(1);
        loadingWidget.setBackgroundMode(1);

        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildGroupEmailParams(productGroupId, email));
        getSupportLoaderManager().restartLoader(52, bundle, this);
    }

    /**
     * A null activity or empty id starts nothing, matching the guard in loadProductInfo.
     */
    public static void start(Activity activity, String productGroupId) {
        if (activity == null || TextUtils.isEmpty(productGroupId)) {
            return;
        }
        Intent intent = new Intent(activity, ProductVideoDownloadActivity.class);
        intent.putExtra("product_group_id", productGroupId);
        activity.startActivity(intent);
    }

    /**
     * The image is loaded only for a non-empty URL. Rows are rebuilt only when the bean has at
     * least one link, so a null or empty list leaves the current rows in place. Clearing first
     * keeps a reload from duplicating rows.
     */
    private void bindProductInfo(Product3DInfoBean bean) {
        if (!TextUtils.isEmpty(bean.getProductImage())) {
            ImageLoader.getInstance().displayImage(bean.getProductImage(), productImage);
        }
        if (bean.getLinkInfos() != null && bean.getLinkInfos().size() > 0) {
            if (linkContainer.getChildCount() > 0) {
                linkContainer.removeAllViews();
            }
            for (Product3DInfoBean.LinkInfosBean linkInfo : bean.getLinkInfos()) {
                View linkView = createLinkView(linkInfo);
                linkContainer.addView(linkView);
            }
        }
    }

    @Override
    public void onTopBarBackClick() {
        finishIfIdle();
    }

    @Override
    public void onBackPressed() {
        finishIfIdle();
    }

    /**
     * readIntentExtras must precede loadProductInfo, and initView must too, because
     * loadProductInfo drives loadingWidget.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_3d_download_layout);
        fetchData();
        readIntentExtras();
        initView();
        loadProductInfo();
    }

    private void initView() {
        topBarWidget = (TopBarWidget) findViewById(R.id.top_bar_widget);
        topBarWidget.setLeftTextVisible(true);
        topBarWidget.setSubtitleRes(R.string.video_download_title)
                .setSubtitleVisible(true);
        topBarWidget.setTopBarBtnClickListener(this);

        loadingWidget = (LoadingWidget) findViewById(R.id.loading);
        // A reload simply repeats the product-info request with the same id.
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                loadProductInfo();
            }
        });

        contentView = findViewById(R.id.rl_root);
        animatedView = findViewById(R.id.scroll_view);
        productImage = (ImageView) findViewById(R.id.product_image);
        linkContainer = (LinearLayout) findViewById(R.id.download_link_container);
        emailInput = (EditText) findViewById(R.id.input_email);
        downloadButton = (TextView) findViewById(R.id.download_btn);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmailDownload();
            }
        });

        // The email field and its button share the isShowPrice gate with the per-row download
        // icons.
        if (!UserSession.isShowPrice()) {
            emailInput.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        } else {
            emailInput.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
        }

        // Prefills the address that submitEmailDownload stored under the same key.
        String email = AppPreferences.getInstance().getString("download_3d_email");
        if (!TextUtils.isEmpty(email)) {
            emailInput.setText(email);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is handed to the helper together with this activity.
        ProductVideoPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onRefreshResult(boolean visible, int height) {
        if (visible) {
            // The space left in the root below the scroll view; the view is moved only when the
            // keyboard is taller than this. For example, a root of 1800 and a scroll view of 1500
            // give 300, so a 700-pixel keyboard sets keyboardOffset to 400.
            int contentOffset = contentView.getHeight() - animatedView.getHeight();
            if (contentOffset < height) {
                keyboardOffset = height - contentOffset;
                animateContentShift(keyboardOffset);
            }
        } else {
            // On hide, the last stored offset is played back in reverse.
            animateContentShift(-keyboardOffset);
        }
    }

    /**
     * Reached from DownloadClickListener on API 32 and up. It hands the link URL to
     * ResourceDownloadService under "resource_download_url" and tells the user the download runs
     * in the background.
     */
    void startResourceDownload(Product3DInfoBean.LinkInfosBean linkInfo) {
        Intent downloadIntent = new Intent(this, ResourceDownloadService.class);
        downloadIntent.putExtra("resource_download_url", linkInfo.getLink());
        startService(downloadIntent);
        ToastUtil.show(this, R.string.toast_download_model_in_background);
    }

    /**
     * For loader 51, any data that is not a Product3DInfoBean gives state 2, the same state used
     * for no network, from which reload can retry. For loader 52, isDownloading and the overlay
     * are cleared before the status check, so back works again after a failure too; status 1 means
     * success. Only the success paths reach destroyLoader.
     */
    public void handleLoaderResult(Loader loader, LoaderResult result) {
        if (loader.getId() == 51) {
            if (result.data == null || !(result.data instanceof Product3DInfoBean)) {
                loadingWidget.setLoadState(2);
                return;
            }
            loadingWidget.setLoadState(0);
            Product3DInfoBean product3DInfoBean = (Product3DInfoBean) result.data;
            bindProductInfo(product3DInfoBean);
        } else if (loader.getId() == 52) {
            isDownloading = false;
            loadingWidget.setLoadState(0);
            loadingWidget.setBackgroundMode(0);
            if (result == null || result.status != 1) {
                ToastUtil.show(this, R.string.submit_email_failed);
                return;
            }
            ToastUtil.show(this, R.string.submit_email_sucess);
        }
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    /**
     * Both denial callbacks lead to the same settings dialog.
     */
    void onPermissionDenied() {
        showPermissionSettingsDialog();
    }

    void onPermissionRationaleDenied() {
        showPermissionSettingsDialog();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoaderResult(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Both ids build the same ApiLoader from the map stored under "loader_parameter"; any other id
     * yields null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == 51) {
            return new ApiLoader(com.obrinex.axentclub.axentapp.activity.ProductVideoDownloadActivity.this, (HashMap<String, Object>) args.getSerializable("loader_parameter"));
        } else if (id == 52) {
            return new ApiLoader(com.obrinex.axentclub.axentapp.activity.ProductVideoDownloadActivity.this, (HashMap<String, Object>) args.getSerializable("loader_parameter"));
        } else {
            return null;
        }
    }


    /**
     * The positive button opens this app's details page in system settings through a "package" URI
     * so the user can grant storage there; the negative button only dismisses.
     */
    public void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.you_need_authorization_to_open_the_model);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.go_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.create().show();
    }
}
