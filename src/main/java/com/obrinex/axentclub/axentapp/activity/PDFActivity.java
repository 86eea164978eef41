/*
 * Displays a PDF named by the "title" and "down_load_url" extras that start puts into the intent.
 * loadPdf picks the source in order: a path under external storage is shown directly, then a
 * cached copy at FileSystemUtils.getPdfFilePath. Otherwise an ApiLoader request under id 14
 * fetches the file and hands its local path to handleLoadResult. The PDFView listeners keep the
 * page counter current and show the share icon once loading completes. When
 * UserSession.isShowPrice is true, the top bar offers sharing, and downloading through
 * ResourceDownloadService after a storage permission check; otherwise the share button goes to the
 * shopping cart.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.util.FileSystemUtils;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import app.util.UserSession;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.service.ResourceDownloadService;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PDFActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {
    private static final String TAG = "PDFActivity";

    private TopBarWidget topBarWidget;
    private PDFView pdfView;
    private LoadingWidget loadingWidget;
    private TextView pageText;
    /**
     * parseIntentExtras sets this whenever a URL is present, even if the URL carries no share
     * query parameters.
     */
    private boolean hasShareInfo;
    private String shareTitle;
    private String shareDescription;
    private String shareImage;
    private String downloadUrl;
    private String title;
    /**
     * Wall-clock milliseconds taken at the end of onCreate; onDestroy uses it for the viewing
     * duration.
     */
    private long startTime;

    private OnLoadCompleteListener loadCompleteListener = new OnLoadCompleteListener() {
        @Override
        public void loadComplete(int totalPages) {
            Log.d(PDFActivity.TAG, "PDF load complete: " + totalPages);
            PDFActivity.this.updateShareVisibility();
        }
    };

    private OnErrorListener loadErrorListener = new OnErrorListener() {
        @Override
        public void onError(Throwable throwable) {
            ToastUtil.show(PDFActivity.this, throwable.getMessage());
        }
    };

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageChanged(int page, int totalPages) {
            // The reported page is zero-based, so page 0 of 12 appears as "1/12".
            int currentPage = page + 1;
            int pages = totalPages;
            Log.d(PDFActivity.TAG, "PDF page changed: " + currentPage + "/" + pages);
            PDFActivity.this.pageText.setText(currentPage + "/" + pages);
        }
    };

    /**
     * Share data is carried in the URL's query string. For example,
     * ".../guide.pdf?axentapp_share_title=Guide" gives shareTitle "Guide", shareDescription the
     * whole URL and shareImage the fixed default image. Without a URL the method returns before
     * setting any field besides title and downloadUrl.
     */
    private void parseIntentExtras() {
        Intent intent = getIntent();
        this.title = intent.getStringExtra("title");
        this.downloadUrl = intent.getStringExtra("down_load_url");
        if (TextUtils.isEmpty(this.downloadUrl)) {
            return;
        }
        Uri uri = Uri.parse(this.downloadUrl);
        this.hasShareInfo = true;
        this.shareTitle = uri.getQueryParameter("axentapp_share_title");
        this.shareDescription = uri.getQueryParameter("axentapp_share_description");
        this.shareImage = uri.getQueryParameter("axentapp_share_image");
        if (this.shareTitle == null) {
            this.shareTitle = this.title;
        }
        if (this.shareDescription == null) {
            this.shareDescription = this.downloadUrl;
        }
        if (this.shareImage == null) {
            this.shareImage = "http://cdn.example/product-wutu-6d3aca8ea5d969c69e64ff70ab5c60f0.jpg";
        }
    }

    /**
     * With no network it sets state 2, the reload state, and the reload listener from initView
     * calls this method again. Otherwise the widget shows state 1 and the download request starts.
     */
    private void loadRemotePdf() {
        if (!NetworkUtils.isNetworkAvailable()) {
            this.loadingWidget.setLoadState(2);
            return;
        }
        this.loadingWidget.setLoadState(1);
        Bundle args = new Bundle();
        args.putSerializable("loader_parameter", RequestParams.buildDownloadPackageParams(this.downloadUrl));
        // Retries work only because handleLoadResult destroys loader 14 after each result.
        // Otherwise initLoader would return the finished loader together with its earlier result.
        getSupportLoaderManager().initLoader(14, args, this);
    }

    /**
     * Results come back through the three listener fields: loadComplete reveals sharing, onError
     * shows a toast and onPageChanged updates the counter.
     */
    private void showPdf(String filePath) {
        this.pdfView.useBestQuality(true);
        this.pdfView.fromFile(new File(filePath))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .onLoad(this.loadCompleteListener)
                .onError(loadErrorListener)
                .onPageChange(pageChangeListener)
                .load();
    }

    /**
     * Called from loadComplete. Does nothing without share data; otherwise one non-empty field
     * among title, description and image is enough to show the more icon.
     */
    private void updateShareVisibility() {
        if (!this.hasShareInfo) {
            return;
        }
        if (!TextUtils.isEmpty(this.shareTitle) || !TextUtils.isEmpty(this.shareDescription) || !TextUtils.isEmpty(this.shareImage)) {
            this.topBarWidget.setMoreIconVisible(true);
        }
    }

    // Opens a local file directly, a cached download if present, otherwise downloads it
    private void loadPdf() {
        // Needs a non-null downloadUrl, which start guarantees by refusing empty URLs. The
        // external storage test comes first, so a local file is opened in place and never looked
        // up in the cache.
        String pdfPath = FileSystemUtils.getPdfFilePath(this.downloadUrl);
        if (this.downloadUrl.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            this.loadingWidget.setLoadState(0);
            showPdf(this.downloadUrl);
        } else if (FileSystemUtils.fileExists(pdfPath)) {
            this.loadingWidget.setLoadState(0);
            showPdf(pdfPath);
        } else {
            loadRemotePdf();
        }
    }

    /**
     * Refuses a null activity or an empty URL, so this entry point never opens the screen without
     * a source.
     */
    public static void start(Activity activity, String title, String downloadUrl) {
        if (activity != null && !TextUtils.isEmpty(downloadUrl)) {
            Intent intent = new Intent(activity, PDFActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("down_load_url", downloadUrl);
            activity.startActivity(intent);
        }
    }

    /**
     * Must run after parseIntentExtras, because the subtitle uses title. isShowPrice decides the
     * look: a white share icon with a visible download icon, or a gray share icon with the
     * download icon hidden.
     */
    private void initView() {
        this.topBarWidget = (TopBarWidget) findViewById(R.id.top_bar);
        this.topBarWidget.setLeftTextVisible(true);
        this.topBarWidget.setSubtitleText(this.title).setSubtitleVisible(true);
        if (UserSession.isShowPrice()) {
            this.topBarWidget.setMoreIcon(R.mipmap.ic_share_white);
            this.topBarWidget.setRightIcon(R.mipmap.icon_download).setRightIconVisible(true);
        } else {
            this.topBarWidget.setMoreIcon(R.mipmap.ic_share_gray);
            this.topBarWidget.setRightIcon(R.mipmap.icon_download).setRightIconVisible(false);
        }
        this.topBarWidget.setTopBarBtnClickListener(this);
        this.topBarWidget.setMoreIconVisible(true);
        this.loadingWidget = (LoadingWidget) findViewById(R.id.root_loading);
        this.loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                PDFActivity.this.loadRemotePdf();
            }
        });
        this.pdfView = (PDFView) findViewById(R.id.pdf_view);
        this.pageText = (TextView) findViewById(R.id.page_number);
    }

    /**
     * The service receives only the URL; the toast confirms the start of the download, not its
     * completion.
     */
    void downloadResource() {
        Intent intent = new Intent(this, ResourceDownloadService.class);
        intent.putExtra("resource_download_url", this.downloadUrl);
        startService(intent);
        ToastUtil.show(this, R.string.download_start_tip);
    }

    public void handleLoadResult(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == 14) {
            // A null result, non-String data and a path that does not exist all end in state
            // 2, from which the user can reload.
            if (loaderResult == null) {
                this.loadingWidget.setLoadState(2);
                return;
            }
            Object obj = loaderResult.data;
            // A result whose data is not a String, including null data, cannot be a path and is
            // treated as a failure.
            if (!(obj instanceof String)) {
                this.loadingWidget.setLoadState(2);
                return;
            }
            String filePath = (String) obj;
            if (FileSystemUtils.fileExists(filePath)) {
                this.loadingWidget.setLoadState(0);
                showPdf(filePath);
            } else {
                this.loadingWidget.setLoadState(2);
            }
        }
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    void onStorageDenied() {
        showPermissionSettingsDialog();
    }

    void onStorageDeniedForever() {
        showPermissionSettingsDialog();
    }

    /**
     * The settings button opens this app's details page in system settings, where storage
     * permission can be granted by hand.
     */
    public void showPermissionSettingsDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.permission_storage_tip);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog2.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog2.dismiss();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", PDFActivity.this.getPackageName(), null));
                PDFActivity.this.startActivity(intent);
            }
        });
        dialog.create().show();
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        handleLoadResult(loader, (LoaderResult) obj);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void checkStoragePermission() {
        // Nothing happens when isShowPrice is false, which matches the download icon that initView
        // hides in that case.
        if (UserSession.isShowPrice()) {
            // Storage permissions are only requested up to API level 32
            if (Build.VERSION.SDK_INT > 32) {
                // On these newer releases the download starts at once, without any permission
                // check.
                downloadResource();
                return;
            }
            // If either the read or the write permission is missing, a rationale dialog asks
            // first, and only its agree button calls PdfPermissionHelper.requestPermission. With
            // both permissions granted, the helper is called directly.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.permission_storage);
                dialogBuilder.setMessage(R.string.permission_storage_tip);
                dialogBuilder.setNegativeButton(R.string.permission_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int which) {
                        dialog2.dismiss();
                    }
                });
                dialogBuilder.setPositiveButton(R.string.permission_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int which) {
                        PdfPermissionHelper.requestPermission(PDFActivity.this);
                    }
                });
                dialogBuilder.create().show();
                return;
            }
            PdfPermissionHelper.requestPermission(this);
        }
    }

    @Override
    public void onShareClick() {
        if (UserSession.isShowPrice()) {
            // Passes downloadUrl as the link, together with the share fields filled in by
            // parseIntentExtras.
            ShareActivity.launch(this, this.shareTitle, this.shareImage, this.downloadUrl, this.shareDescription);
        } else {
            gotoShoppingCart();
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        if (14 == i) {
            return new ApiLoader(this, (HashMap) bundle.getSerializable("loader_parameter"));
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        parseIntentExtras();
        initView();
        // loadPdf must follow initView, because it uses loadingWidget and pdfView.
        loadPdf();
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Releases PDFView's rendering resources before the activity goes away, skipping a view
        // that is already recycled.
        if (this.pdfView != null) {
            PDFView pDFView = this.pdfView;
            if (!pDFView.isRecycled()) {
                this.pdfView.recycle();
            }
        }
        super.onDestroy();
        Map<String, Object> properties = new HashMap<>();
        properties.put("file_name", getIntent().getStringExtra("title"));
        // The duration is the milliseconds since onCreate, narrowed to int; a 90 second visit
        // gives 90000.
        properties.put("duration", Integer.valueOf((int) (System.currentTimeMillis() - this.startTime)));
        Axentapp.getInstance();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the outcome of the request made through PdfPermissionHelper.requestPermission back
        // to the same helper.
        PdfPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }
}
