/*
 * Shows a product as a frame-based 360° or 90° view, downloading the frames when they are not yet
 * on disk. On create it registers a download broadcast receiver, reads the product ID and both
 * URLs, adds both views at screen size, and checks the 360 resource first. A resource directory
 * with any files is shown at once; otherwise one Product3DFileDownloader starts. Its broadcasts
 * drive the progress overlay and, on finish, show the matching view. A non-null downloadTask means
 * a download is running: it blocks further downloads and blocks leaving the screen.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.CircleProgressView;
import com.obrinex.axentclub.axentapp.widget.View360;
import com.obrinex.axentclub.axentapp.widget.View3DBaseView;
import com.obrinex.axentclub.axentapp.widget.View90;

import app.util.BroadcastRegistry;
import app.util.FileSystemUtils;
import app.util.Product3DFileDownloader;
import app.util.ScreenUtils;
import app.util.ToastUtil;

public class Product3DActivity extends BaseActivity {

    private TextView statusText;
    private ImageView backButton;
    private TextView button360;
    private TextView button90;

    private FrameLayout viewContainer;
    private View3DBaseView view360;
    private View3DBaseView view90;

    private View loadingLayout;
    private CircleProgressView progressView;

    private DownloadReceiver downloadReceiver;

    /**
     * These are the view sizes. The height excludes the status bar, so each view fills the area
     * below it.
     */
    private int screenWidth;
    private int screenHeight;

    private String view360Url;
    private String view90Url;
    private String productId;

    /**
     * This is set by startDownload and cleared only by the receiver on failure or finish. Until
     * then, back and the back button do nothing.
     */
    private Product3DFileDownloader downloadTask;

    /**
     * A disabled button is dimmed to 0.2 alpha. The button of the view on screen is disabled, so
     * it acts as the selected tab.
     */
    private void setView360ButtonEnabled(boolean isEnabled) {
        button360.setEnabled(isEnabled);
        button360.setAlpha(isEnabled ? 1f : 0.2f);
    }

    private void setView90ButtonEnabled(boolean isEnabled) {
        button90.setEnabled(isEnabled);
        button90.setAlpha(isEnabled ? 1f : 0.2f);
    }

    /**
     * Only one download runs at a time. A request made while one is active is dropped, not queued.
     * For example, tapping 90 while 360 downloads does nothing.
     */
    private void startDownload(String resourceUrl, String targetDir) {
        if (downloadTask != null) {
            return;
        }
        downloadTask = new Product3DFileDownloader(resourceUrl, targetDir);
        downloadTask.start();
    }

    private void exitIfNotDownloading() {
        if (isDownloading()) {
            return;
        }
        finish();
    }

    private void hideLoading() {
        if (loadingLayout.getVisibility() == View.GONE) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
    }

    private void readIntentExtras() {
        productId = getIntent().getStringExtra("productId");
        view360Url = getIntent().getStringExtra("view360Url");
        view90Url = getIntent().getStringExtra("view90Url");

        screenWidth = ScreenUtils.getScreenWidth(getApplicationContext());
        screenHeight = ScreenUtils.getScreenHeight(getApplicationContext()) - ScreenUtils.getStatusBarHeight(this);
    }

    private boolean isDownloading() {
        return downloadTask != null;
    }

    private void check360Resource() {
        String dir = FileSystemUtils.getView360Dir(view360Url);
        // Any file in the directory is taken as a complete cached download.
        if (FileSystemUtils.countFiles(dir) > 0) {
            view360.setFramePrefix(dir);
            show360View();
        } else {
            startDownload(view360Url, dir);
        }
    }

    private void check90Resource() {
        String dir = FileSystemUtils.getView90Dir(view90Url);
        if (FileSystemUtils.countFiles(dir) > 0) {
            view90.setFramePrefix(dir);
            show90View();
        } else {
            startDownload(view90Url, dir);
        }
    }

    private void registerDownloadReceiver() {
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obrinex.axentclub.axentapp.download_3d");
        BroadcastRegistry.getInstance().registerReceiver(downloadReceiver, filter);
    }

    private void showLoading() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Without a product ID both buttons stay off. Otherwise the 360 view is preferred, and the 90
     * view is checked only when no 360 URL exists.
     */
    private void refreshViewState() {
        if (TextUtils.isEmpty(productId)) {
            setView360ButtonEnabled(false);
            setView90ButtonEnabled(false);
            return;
        }

        setView360ButtonEnabled(!TextUtils.isEmpty(view360Url));
        setView90ButtonEnabled(!TextUtils.isEmpty(view90Url));

        if (!TextUtils.isEmpty(view360Url)) {
            check360Resource();
        } else if (!TextUtils.isEmpty(view90Url)) {
            check90Resource();
        }
    }

    private void show360View() {
        view360.setVisibility(View.VISIBLE);
        setView360ButtonEnabled(false);
        view90.setVisibility(View.INVISIBLE);
        // The other button is enabled only if its URL exists, so switching never targets a missing
        // resource.
        setView90ButtonEnabled(!TextUtils.isEmpty(view90Url));
        statusText.setText(R.string.tip_swipe_to_get_360);
    }

    private void show90View() {
        view360.setVisibility(View.INVISIBLE);
        setView360ButtonEnabled(!TextUtils.isEmpty(view360Url));
        view90.setVisibility(View.VISIBLE);
        setView90ButtonEnabled(false);
        statusText.setText(R.string.tip_swipe_to_get_90);
    }

    /**
     * The launch is refused without a caller, without a product ID, or when both URLs are empty.
     */
    public static void start(Activity activity, String productId, String view360Url, String view90Url) {
        if (activity == null || TextUtils.isEmpty(productId) || (TextUtils.isEmpty(view360Url) && TextUtils.isEmpty(view90Url))) {
            return;
        }
        Intent intent = new Intent(activity, Product3DActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("view360Url", view360Url);
        intent.putExtra("view90Url", view90Url);
        activity.startActivity(intent);
    }

    private void unregisterDownloadReceiver() {
        // This guard covers a receiver that was never created.
        if (downloadReceiver != null) {
            BroadcastRegistry.getInstance().unregisterReceiver(downloadReceiver);
        }
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.view360_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitIfNotDownloading();
            }
        });

        button360 = (TextView) findViewById(R.id.view360_btn360);
        button360.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check360Resource();
            }
        });

        button90 = (TextView) findViewById(R.id.view360_btn90);
        button90.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check90Resource();
            }
        });

        statusText = (TextView) findViewById(R.id.view360_status);
        viewContainer = (FrameLayout) findViewById(R.id.view360_container);

        // Both views have the same size and stack in the container, with 360 added last and so on
        // top. Visibility decides which one is seen.
        view90 = new View90(this);
        viewContainer.addView(view90, new FrameLayout.LayoutParams(screenWidth, screenHeight));

        view360 = new View360(this);
        viewContainer.addView(view360, new FrameLayout.LayoutParams(screenWidth, screenHeight));

        loadingLayout = findViewById(R.id.view360_loading);
        progressView = (CircleProgressView) findViewById(R.id.view360_loading_progress);
    }

    private void updateProgress(int progress) {
        // The value is clamped to 0–100 before display, so 130 shows as 100 and -5 as 0.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }

        progressView.setProgress(progress);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a download runs.
        exitIfNotDownloading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_3d);
        // The receiver is registered before refreshViewState can start a download, so the first
        // progress broadcasts are not missed.
        registerDownloadReceiver();
        readIntentExtras();
        initView();
        refreshViewState();
    }

    @Override
    protected void onDestroy() {
        unregisterDownloadReceiver();
        // Both views are released on destroy, whichever one was shown.
        view360.release();
        view90.release();
        super.onDestroy();
    }

    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || !action.equals("com.obrinex.axentclub.axentapp.download_3d")) {
                return;
            }
            // A missing state defaults to 0, which falls to the no-op default branch.
            int state = intent.getIntExtra("state", 0);
            int progress = intent.getIntExtra("progress", 0);
            String url = intent.getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Broadcasts for other products' URLs are ignored.
            if (!url.equals(view90Url) && !url.equals(view360Url)) {
                return;
            }
            // 1: downloading, 2: failed, 3: finished
            switch (state) {
                case 1:
                    showLoading();
                    updateProgress(progress);
                    break;

                case 2:
                    hideLoading();
                    // Clearing the task lets the user retry a download or leave the screen.
                    downloadTask = null;
                    ToastUtil.show(context, R.string.network_terrible);
                    break;

                case 3:
                    hideLoading();
                    downloadTask = null;
                    // The 90 URL is checked first, so if both URLs are equal the 90 view is the
                    // one shown.
                    if (url.equals(view90Url)) {
                        view90.setFramePrefix(FileSystemUtils.getView90Dir(view90Url));
                        show90View();
                    } else if (url.equals(view360Url)) {
                        view360.setFramePrefix(FileSystemUtils.getView360Dir(view360Url));
                        show360View();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
