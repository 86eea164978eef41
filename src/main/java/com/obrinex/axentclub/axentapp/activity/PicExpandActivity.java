/*
 * Shows a list of image URLs full screen in a swipeable pager with a one-based page counter,
 * opening at a requested index. Either start overload passes the list as the pic_list extra.
 * initData reads it and creates the adapter, initView wires the buttons and pager, and
 * showPictures fills the pager, in that order. The share and download buttons show only when
 * UserSession.isShowPrice() is true. Saving copies a local file to the gallery, or first downloads
 * it with loader 14, whose result handleLoadResult watermarks, scans and saves. On Android
 * versions up to API level 32, storage permission goes through PicPermissionHelper.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.obrinex.axentclub.axentapp.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.PinchPagerAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.FileSystemUtils;
import app.util.ImageUtil;
import app.util.IntentUtils;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.util.UserSession;

public class PicExpandActivity extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    private ViewPager viewPager;
    private PinchPagerAdapter pagerAdapter;

    private View pageIndicator;
    private TextView pageCounter;

    /**
     * The URL list from the intent. The pager, the counter, sharing and saving all index into it
     * by the current pager item.
     */
    private ArrayList picUrls;
    /**
     * The requested start page, reset to 0 in showPictures when it is out of range.
     */
    private int showPosition;

    private int screenWidth;

    /**
     * 传入字符串列表启动大图展示
     *
     * @param activity 发起终端
     * @param picList  图片列表
     * @param position 初始展示位置
     */
    public static void start(Activity activity, ArrayList picList, int position) {
        // A null activity, or a null or empty list, starts nothing.
        if (activity == null || picList == null || picList.size() == 0) {
            return;
        }
        Intent intent = new Intent(activity, PicExpandActivity.class);
        // The untyped list is passed as it is, and its elements are later cast to String, so it
        // must hold only strings.
        intent.putStringArrayListExtra("pic_list", picList);
        intent.putExtra("show_position", position);
        activity.startActivity(intent);
    }

    public static void start(Context context, String[] picList, int position) {
        if (context == null || picList == null || picList.length == 0) {
            return;
        }
        // String数组转换为ArrayList
        ArrayList<String> arrayList = new ArrayList<>();
        for (String url : picList) {
            arrayList.add(url);
        }
        Intent intent = new Intent(context, PicExpandActivity.class);
        intent.putStringArrayListExtra("pic_list", arrayList);
        intent.putExtra("show_position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_expand);
        // initData must run first: initView attaches the adapter that initData creates, and
        // showPictures needs both the URLs and the views.
        initData();
        initView();
        showPictures();
    }

    private void initData() {
        pagerAdapter = new PinchPagerAdapter(this);
        pagerAdapter.setImageLoadingListener(loadingListener);
        picUrls = getIntent().getStringArrayListExtra("pic_list");
        // A missing show_position defaults to the first image.
        showPosition = getIntent().getIntExtra("show_position", 0);
        screenWidth = ScreenUtils.getScreenWidth(this.getApplicationContext());
    }

    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView ivmsg = findViewById(R.id.iv_msg);
        ivmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing uses the URL of the page currently shown.
                int index = viewPager.getCurrentItem();
                String url = (String) picUrls.get(index);
                ShareActivity.launch(PicExpandActivity.this, "", url, "", "");
            }
        });


        ImageView ivdown = findViewById(R.id.iv_download);

        // Download and share are hidden or shown together, depending only on isShowPrice.
        if (UserSession.isShowPrice() == false) {
            ivdown.setVisibility(View.GONE);
            ivmsg.setVisibility(View.GONE);
        } else {
            ivdown.setVisibility(View.VISIBLE);
            ivmsg.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // S_V2 is API level 32. Up to that level both storage permissions are checked
                // here; newer versions save directly.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(PicExpandActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                            androidx.core.content.ContextCompat.checkSelfPermission(PicExpandActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                        // If either permission is missing, a dialog explains why first. Only its
                        // positive button asks for permission, and cancel just closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(PicExpandActivity.this);
                        builder.setTitle(R.string.version_title);
                        builder.setMessage(R.string.request_permission);
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(R.string.go_permission_page, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PicPermissionHelper.requestPermission(PicExpandActivity.this);
                            }
                        });
                        builder.create().show();
                        return;
                    }
                    // Even with both permissions granted, the request goes through
                    // PicPermissionHelper and returns, so on these versions this listener never
                    // calls saveCurrentPicture itself.
                    PicPermissionHelper.requestPermission(PicExpandActivity.this);
                    return;
                }
                saveCurrentPicture();
            }
        });

        pageIndicator = findViewById(R.id.loaded_view_container);
        pageCounter = findViewById(R.id.loaded_index);

        viewPager = findViewById(R.id.show_big_pager);
        // Two pages on each side of the current one stay attached while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        // The 20 dp gap between pages is converted to pixels for this screen.
        viewPager.setPageMargin(ScreenUtils.dpToPx(getApplicationContext(), 20.0F));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }

            @Override
            public void onPageSelected(int index) {
                // The counter is one-based: index 0 of 5 shows 1/5.
                pageCounter.setText((index + 1) + "/" + picUrls.size());
            }
        });
    }

    private void showPictures() {
        if (picUrls == null || picUrls.size() == 0) {
            return;
        }
        // An out-of-range position falls back to the first image; for example, position 5 with
        // three URLs shows 1/3.
        if (showPosition < 0 || showPosition >= picUrls.size()) {
            showPosition = 0;
        }
        pageIndicator.setVisibility(View.VISIBLE);
        // The URLs go to the adapter before setCurrentItem, so the pager already has pages when
        // the start index is selected.
        pagerAdapter.setUrls(picUrls);
        pageCounter.setText((showPosition + 1) + "/" + picUrls.size());
        viewPager.setCurrentItem(showPosition);
    }

    private ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // Callbacks that arrive after finish are ignored, so views of a closing screen are
            // left unchanged.
            if (isFinishing()) {
                return;
            }
            // 隐藏进度条
            hideIndicator(view);
            // 加载图片，设置图片
            if (bitmap == null) {
                return;
            }
            // The indicator is hidden even when no bitmap came back. The bitmap is then set by
            // hand, and only when the target is an ImageView.
            if (!(view instanceof ImageView)) {
                return;
            }
            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (isFinishing()) {
                return;
            }
            // A failed load only hides the progress indicator and shows no message.
            hideIndicator(view);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (isFinishing()) {
                return;
            }
            showIndicator(view);
        }

        /**
         * 显示进度条
         *
         * @param view 图片控件
         */
        private void showIndicator(View view) {
            View indicator = findIndicator(view);
            if (indicator == null) {
                return;
            }
            indicator.setVisibility(View.VISIBLE);
        }

        /** 隐藏进度条 */
        private void hideIndicator(View view) {
            View indicator = findIndicator(view);
            if (indicator == null) {
                return;
            }
            indicator.setVisibility(View.INVISIBLE);
        }

        /**
         * 获取进度条
         *
         * @param view 图片控件
         */
        private View findIndicator(View view) {
            if (view == null) {
                return null;
            }
            if (!(view instanceof ImageView)) {
                return null;
            }
            // The indicator is a sibling found by id through the image's parent. If the parent has
            // no such child the result is null, which both callers ignore.
            View indicator = ((View) view.getParent()).findViewById(R.id.big_pic_loading_status);
            return indicator;
        }
    };

    void saveCurrentPicture() {
        int index = viewPager.getCurrentItem();
        String url = (String) picUrls.get(index);
        // The local file path is derived from the URL, and an empty path ends the tap without a
        // message.
        String key = FileSystemUtils.getAxentFilePath(url);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A missing file is first downloaded with loader 14 and then saved in handleLoadResult; an
        // existing file is copied to the gallery at once.
        if (!FileSystemUtils.fileExists(key)) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.show(this, R.string.default_network_error);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("loader_parameter",
                    RequestParams.buildDownloadParams(url));
            // initLoader reuses a running loader 14, so repeated taps during a download start no
            // second request. The loader is destroyed once its result arrives.
            getSupportLoaderManager().initLoader(14, bundle, this);
            return;
        }
        // A true return from saveToGallery is the only success signal checked.
        boolean success = IntentUtils.saveToGallery(this, key);
        if (success) {
            ToastUtil.show(this, R.string.pic_save_success);
        } else {
            ToastUtil.show(this, R.string.pic_save_fail);
        }
    }

    /**
     * For id 14, result.data is the saved file path, passed through ImageUtil.addWatermark. The
     * file is scanned before being saved to the gallery. Any other id only shows the failure
     * toast.
     */
    public void handleLoadResult(Loader loader, LoaderResult result) {
        if (loader.getId() == 14) {
            String keyName = (String) result.data;
            String savedPath = ImageUtil.addWatermark(this.getApplicationContext(), keyName);
            IntentUtils.scanMediaFile(this, savedPath);
            if (IntentUtils.saveToGallery(this, savedPath)) {
                ToastUtil.show(this, R.string.pic_save_success);
            } else {
                ToastUtil.show(this, R.string.pic_save_fail);
            }
        } else {
            ToastUtil.show(this, R.string.pic_save_fail);
        }

        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            // Only the download id 14 is built, from the serialized request map; any other id
            // yields null.
            case 14:
                return new ApiLoader(this,
                        (HashMap) args.getSerializable("loader_parameter"));

            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Both denial callbacks show the same settings dialog.
     */
    void onStorageDeniedForever() {
        // 当前为存储空间授权结果回调
        showSettingsDialog();
    }

    void onStorageDenied() {
        // 当前为存储空间授权结果回调
        showSettingsDialog();
    }

    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.request_permission);
        builder.setNegativeButton(R.string.go_permission_page_cancel, new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.go_permission_page_setting, new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The positive button opens this app's details page in system settings,
                        // where permissions can be granted by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
        builder.create().show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results of permission requests are passed to PicPermissionHelper along with this
        // activity.
        PicPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }
}
