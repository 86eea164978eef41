/*
 * Lets the user pick an image from any picker app, copies it to a fixed local file and uploads
 * that file as the new avatar. The pick comes back through onActivityResult, which copies the
 * image and then starts the upload loader. handleLoadResult ends the loading state, reports the
 * outcome and destroys the loader. While the widget is loading, the cancel button, the top bar
 * back and the system back all do nothing, so the screen stays until the upload answers.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.BroadcastRegistry;
import app.util.FileSystemUtils;
import app.util.LogUtil;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import app.util.UserSession;

/**
 * Avatar screen, opened from MyAccountActivity's icon row. The user picks a picture on the device;
 * it is copied into the crop_image folder and uploaded under loader 33
 * (AsyncLoaderHandler.uploadHeaderPicture). On success the returned header URL is stored in
 * UserSession and "axent_broadcast_user_icon_changed" tells MyAccountActivity and MyFragment to
 * redraw.
 */
public class SelectUserIconActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    /**
     * The loader id is checked in onCreateLoader and handleLoadResult; the request code only has
     * to match between pickPicture and onActivityResult.
     */
    private static final int LOADER_UPLOAD_HEADER = 33;
    private static final int REQUEST_PICK_PICTURE = 1;

    private TopBarWidget topBarWidget;
    private LoadingWidget loadingWidget;

    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SelectUserIconActivity.class);
        activity.startActivity(intent);
    }

    private void initView() {
        this.topBarWidget = (TopBarWidget) findViewById(R.id.top_bar);
        this.topBarWidget.setTopBarBtnClickListener(this);
        this.topBarWidget.setLeftTextVisible(true);
        this.topBarWidget.setSubtitleRes(R.string.user_icon).setSubtitleVisible(true);
        this.loadingWidget = (LoadingWidget) findViewById(R.id.loading_widget);
        this.loadingWidget.setBackgroundMode(1);
        findViewById(R.id.galleryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPicture();
            }
        });
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIfNotLoading();
            }
        });
    }

    private void pickPicture() {
        // GET_CONTENT with an image type lets the user choose from any app that offers pictures;
        // the chosen content Uri returns under REQUEST_PICK_PICTURE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_PICTURE);
    }

    /**
     * Copies the picked picture into the crop_image folder, because the handler uploads a file
     * path. Returns null when the picture cannot be read.
     */
    private String copyPicture(Uri uri) {
        // No separator is added, so the folder string must end with one; the fixed name means each
        // pick overwrites the previous copy.
        String path = FileSystemUtils.getCropImageDir() + "header.jpg";
        // try-with-resources closes both streams even when the copy fails part way.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int count;
            // Only count bytes are written because the last read usually fills part of the buffer:
            // a 20000-byte picture is read as 8192, 8192 and 3616 bytes, then -1.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return path;
        } catch (Exception e) {
            LogUtil.logError("SelectUserIconActivity", e);
            return null;
        }
    }

    private void uploadPicture(String path) {
        // With no network nothing is uploaded and the loading state is not entered, so the screen
        // can still be left.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.network_disconnect);
            return;
        }
        // finishIfNotLoading checks this loading state.
        this.loadingWidget.setLoadState(1);
        Bundle args = new Bundle();
        // The path goes into the loader's args under the key that onCreateLoader reads back.
        args.putSerializable("loader_parameter", RequestParams.buildHeaderPicturePathParams(path));
        // handleLoadResult destroys the loader, so a second picture starts a new upload.
        getSupportLoaderManager().initLoader(LOADER_UPLOAD_HEADER, args, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, another request code or a result without a Uri leaves the screen
        // as it is.
        if (requestCode != REQUEST_PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = copyPicture(data.getData());
        if (TextUtils.isEmpty(path)) {
            ToastUtil.show(this, R.string.upload_user_icon_fail);
            return;
        }
        uploadPicture(path);
    }

    public void handleLoadResult(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == LOADER_UPLOAD_HEADER) {
            // The loading state ends before the outcome is handled, so back and cancel work again
            // after a failure.
            this.loadingWidget.setLoadState(0);
            if (loaderResult.status == 1) {
                ToastUtil.show(this, R.string.upload_user_icon_succ);
                // On success the data is taken as the new header URL string; it is stored before
                // the broadcast so receivers read the new value.
                UserSession.setHeader((String) loaderResult.data);
                BroadcastRegistry.getInstance().sendLocal(new Intent("axent_broadcast_user_icon_changed"));
                finish();
            } else if (!TextUtils.isEmpty(loaderResult.errorMessage)) {
                ToastUtil.show(this, loaderResult.errorMessage);
            } else {
                ToastUtil.show(this, R.string.upload_user_icon_fail);
            }
        }
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_UPLOAD_HEADER) {
            // args must carry the parameter map that uploadPicture put in; it is read back as a
            // HashMap.
            return new ApiLoader(this, (HashMap<String, Object>) args.getSerializable("loader_parameter"));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Back is ignored while the upload runs.
     */
    private void finishIfNotLoading() {
        // The same guard covers the cancel button, the top bar back icon and the left text (the
        // base class routes both to onTopBarBackClick) and system back.
        if (this.loadingWidget.isLoadingState()) {
            return;
        }
        finish();
    }

    @Override
    public void onTopBarBackClick() {
        finishIfNotLoading();
    }

    @Override
    public void onBackPressed() {
        // Without this override, system back would close the screen during an upload.
        finishIfNotLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, which finds views by id.
        setContentView(R.layout.activity_select_user_icon);
        initView();
    }
}
