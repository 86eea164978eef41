/*
 * Shows one downloadable resource passed in by the caller: its cover image, a row with its name
 * and size, and an email field for having the resource sent by email. Tapping the row opens a PDF
 * or video viewer depending on the cover URL. The download icon starts ResourceDownloadService,
 * after a storage permission step on older Android versions, and the share icon opens
 * ShareActivity. The email request runs through loader 54; while it is in flight the submitting
 * flag stops the screen from closing, and handleLoadResult clears it. Keyboard show and hide
 * events from the base class slide the animated view up and back so the email field stays visible.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
import com.obrinex.axentclub.axentapp.bean.DownloadCenterListBean;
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

public class ResourceDownloadActivity extends BaseTopBarActivity implements
        LoaderManager.LoaderCallbacks<LoaderResult> {

    private TopBarWidget topBar;
    private TextView downloadButton;
    private String pageTitle;
    private EditText emailInput;
    private View animatedView;
    private View contentView;
    /**
     * True from submitDownloadEmail until the loader 54 result arrives; while it is set, back and
     * the top bar's left button do nothing.
     */
    private boolean submitting;
    /**
     * Distance the animated view was moved up at the last keyboard show, as computed in
     * onRefreshResult; the same value is used to move it back on hide.
     */
    private int keyboardOffset;
    private LinearLayout resourceContainer;

    /**
     * Resource read from the resource_bean extra; most handlers dereference it, and start refuses
     * to launch without one.
     */
    DownloadCenterListBean.ResourcesBean resource;
    private ImageView coverImage;
    private LoadingWidget loadingWidget;

    /**
     * Does nothing when either the caller or the resource is null, so the activity is only
     * launched with a resource to show.
     */
    public static void start(Activity context, String pagetitle, DownloadCenterListBean.ResourcesBean resource) {
        if (context == null || resource == null) {
            return;
        }
        Intent i = new Intent(context, ResourceDownloadActivity.class);
        i.putExtra("resource_bean", resource);
        i.putExtra("page_title", pagetitle);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.resource_download_page);
        fetchData();
        // readIntentExtras must run before initView and showResourceView, because both read
        // resource and pageTitle.
        readIntentExtras();
        initView();
        showResourceView();
    }

    /**
     * Clears any earlier row first, so calling this again still leaves a single resource row in
     * the container.
     */
    private void showResourceView() {
        if(resourceContainer.getChildCount() > 0){
            resourceContainer.removeAllViews();
        }
        View resourceView = buildResourceView();
        resourceContainer.addView(resourceView);
    }

    private void readIntentExtras() {
        pageTitle = getIntent().getStringExtra("page_title");
        resource = getIntent().getParcelableExtra("resource_bean");
    }

    private void initView() {
        topBar = findViewById(R.id.top_bar);
        topBar.setLeftTextVisible(true);
        topBar.setSubtitleText(pageTitle).setSubtitleVisible(true);
        topBar.setTopBarBtnClickListener(this);

        loadingWidget = findViewById(R.id.loading_widget);

        contentView = findViewById(R.id.root_layout);
        animatedView = findViewById(R.id.animated_view);
        coverImage = (ImageView) findViewById(R.id.preview_image);
        ImageLoader.getInstance().displayImage(resource.getThumbnail(), coverImage);
        resourceContainer = (LinearLayout) findViewById(R.id.resource_container);

        emailInput = (EditText) findViewById(R.id.email_edittext);
        downloadButton = (TextView) findViewById(R.id.download_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDownloadEmail();
            }
        });
        // When UserSession.isShowPrice is false, the email field and send button are hidden;
        // buildResourceView applies the same rule to the download and share icons.
        if(!UserSession.isShowPrice()){
            emailInput.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }else{
            emailInput.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
        }
        // Prefills the address stored by the last submit that passed validation and the network
        // check, using the same preference key as submitDownloadEmail.
        String savedEmail = AppPreferences.getInstance().getString("download_3d_email");
        if (!TextUtils.isEmpty(savedEmail)) {
            emailInput.setText(savedEmail);
        }
    }

    private View buildResourceView() {
        View resourceView = LayoutInflater.from(getApplicationContext()).
                inflate(R.layout.resource_item,
                null);
        TextView resourceTitle = (TextView) resourceView.findViewById(R.id.item_title);
        resourceTitle.setText(resource.getName());
        TextView resourceSize = (TextView) resourceView.findViewById(R.id.item_size);
        resourceSize.setText(resource.getSize());
        ImageView downloadIcon = (ImageView) resourceView.findViewById(R.id.item_download_icon);
        ImageView shareView = (ImageView) resourceView.findViewById(R.id.share_icon);
        if(!UserSession.isShowPrice()){
            downloadIcon.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
        }else{
            downloadIcon.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.VISIBLE);
        }
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.launch(ResourceDownloadActivity.this, pageTitle, resource.getThumbnail(), resource.getCover(), resource.getName());
            }
        });
        downloadIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On API 32 and below both storage permissions are checked; if either is missing,
                // a dialog explains why before ResourcePermissionHelper asks for them, and cancel
                // only closes the dialog. On API 33 and above no storage permission is checked and
                // the download starts at once.
                if (Build.VERSION.SDK_INT <= 32 &&
                        (androidx.core.content.ContextCompat.checkSelfPermission(ResourceDownloadActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                                || androidx.core.content.ContextCompat.checkSelfPermission(ResourceDownloadActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ResourceDownloadActivity.this);
                    builder.setTitle(R.string.storage_permission_title)
                            .setMessage(R.string.storage_permission_message)
                            .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.storage_permission_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ResourcePermissionHelper.requestPermission(ResourceDownloadActivity.this);
                                }
                            }).create().show();

                } else {
                    // Even with both permissions already granted on API 32 and below, the request
                    // still goes through ResourcePermissionHelper, so the outcome is handled in
                    // onRequestPermissionsResult and not here.
                    if (Build.VERSION.SDK_INT <= 32) {
                        ResourcePermissionHelper.requestPermission(ResourceDownloadActivity.this);
                    } else {
                        startDownloadService();
                    }
                }

            }
        });
        resourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover field holds the resource file URL. A name ending in .pdf in any letter
                // case, such as Guide.PDF, opens PDFActivity; anything else is treated as a video.
                String resourceUrl = resource.getCover();
                if (resourceUrl.toLowerCase().endsWith(".pdf")) {
                    PDFActivity.start(ResourceDownloadActivity.this, resource.getName(), resourceUrl);
                } else {
                    VideoActivity.startWithInfo(ResourceDownloadActivity.this, resource.getName(), resource.getThumbnail(), resourceUrl);
                }
            }
        });
        return resourceView;
    }

    /**
     * Checks run in order: a bad address or no network shows a toast and sends nothing. Only after
     * both pass is the keyboard hidden and the address stored for next time.
     */
    private void submitDownloadEmail() {
        String email = emailInput.getText().toString();
        if (!EmailValidator.isValid(email)) {
            ToastUtil.show(this, R.string.wrong_email_address);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.network_error);
            return;
        }
        // hide keyboard
        KeyboardUtils.hideKeyboard(emailInput);

        // save email address into shared preferences
        AppPreferences.getInstance().putString("download_3d_email", email);

        // Load state and background mode 1 cover the screen during the request; handleLoadResult
        // sets both back to 0.
        submitting = true;
        loadingWidget.setLoadState(1);
        loadingWidget.setBackgroundMode(1);
        Bundle parameters = new Bundle();
        parameters.putSerializable("loader_parameter", RequestParams.buildResourceEmailParams(resource.getId(), email));
        // initLoader reuses an existing loader with the same id. That is why handleLoadResult
        // destroys loader 54 after each result, so the next tap sends a new request.
        getSupportLoaderManager().initLoader(54, parameters, this);
    }

    /**
     * Called by the base class with the keyboard state. Example: a root height of 1800 and an
     * animated view of 1200 leave 600 free pixels; an 800 pixel keyboard then covers 200, so
     * keyboardOffset becomes 200 and the view slides up 200. If the free space already fits the
     * keyboard, nothing moves and keyboardOffset keeps its previous value.
     */
    @Override
    protected void onRefreshResult(boolean showKeyboard, int keyboardHeight) {
        if (showKeyboard) {
            int offset = contentView.getHeight() - animatedView.getHeight();
            // the hidden view currently is not in visible area
            if (offset < keyboardHeight) {
                keyboardOffset = keyboardHeight - offset;
                animateContentShift(keyboardOffset);
            }
        } else {
            // Hiding reverses the last stored shift; with keyboardOffset 0, animateContentShift
            // returns at once.
            animateContentShift(-keyboardOffset);
        }
    }

    /**
     * A positive toY animates translationY from 0 to -toY, moving the view up; a negative toY
     * animates from toY back to 0. For toY 200 the view goes from 0 to -200, and the later call
     * with -200 goes from -200 to 0, each over 50 ms.
     */
    private void animateContentShift(int toY) {
        if (toY == 0) {
            return;
        }
        ValueAnimator animator;
        if (toY > 0) {
            animator = ValueAnimator.ofFloat(0, -toY);
        } else {
            animator = ValueAnimator.ofFloat(toY, 0);
        }
        animator.setTarget(animatedView);
        animator.setDuration(50).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedView.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishIfNotSubmitting();
    }

    @Override
    public void onTopBarLeftClick() {
        finishIfNotSubmitting();
    }

    /**
     * Back and the top bar's left button both route here, so neither can close the screen while an
     * email request is pending.
     */
    private void finishIfNotSubmitting() {
        if (submitting) {
            return;
        }
        finish();
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle bundle) {
        if (id == 54) {
            return new ApiLoader(this, (HashMap) bundle.getSerializable("loader_parameter"));
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        handleLoadResult(loader, data);
    }

    /**
     * A loader 54 result clears submitting and restores the loading widget. It then shows a
     * failure toast (null result or status other than 1) or a success toast. The loader is
     * destroyed on both paths, so the next initLoader call builds a fresh request.
     */
    public void handleLoadResult(Loader loader, LoaderResult data) {
        if (loader.getId() == 54) {
            submitting = false;
            loadingWidget.setLoadState(0);
            loadingWidget.setBackgroundMode(0);
            if (data == null || data.status != 1) {
                ToastUtil.show(this, R.string.send_email_fail);
                getSupportLoaderManager().destroyLoader(loader.getId());
                return;
            }
            ToastUtil.show(this, R.string.send_email_success);
        }
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    /**
     * onPermissionRejected, onPermissionRefused and startDownloadService are package-private, so
     * classes in this package can call them; both refusal callbacks lead to the same settings
     * dialog.
     */
    void onPermissionRejected() {
        showSettingsDialog();
    }

    void onPermissionRefused() {
        showSettingsDialog();
    }

    /**
     * Hands the cover URL, the same file the row opens for viewing, to ResourceDownloadService
     * under resource_download_url. The downloading toast is shown right away, without waiting for
     * the service.
     */
    void startDownloadService() {
        Intent downloadServiceIntent = new Intent(this, ResourceDownloadService.class);
        downloadServiceIntent.putExtra("resource_download_url", resource.getCover());
        startService(downloadServiceIntent);
        ToastUtil.show(this, R.string.downloading);
    }

    /**
     * Passes the request code and grant results to ResourcePermissionHelper, which handles
     * whatever follows the system permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ResourcePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * The positive button opens this app's system details screen, found from a package URI built
     * with the app's own package name, where storage permission can be granted by hand.
     */
    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.storage_permission_message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        ResourceDownloadActivity.this.startActivity(intent);
                    }
                }).create().show();
    }
}
