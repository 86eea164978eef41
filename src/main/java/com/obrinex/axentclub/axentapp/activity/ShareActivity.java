/*
 * Overlay screen that shows a share panel and passes the title, cover, link and description from
 * its launch intent to WXEntryActivity, for sharing either to a friend or to the timeline.
 * onCreate reads the extras and posts message 201, so 200 ms later the mask fades in and the panel
 * slides up. Tapping a target calls share, which hands over a local cover directly or first
 * downloads a remote one through loader 14 and continues in handleLoadResult. Closing by the mask,
 * the cancel button or back plays the reverse animation, and the screen finishes only when the
 * panel's slide-out ends.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.wxapi.WXEntryActivity;

import java.util.HashMap;

import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.AnimationUtil;
import app.util.FileSystemUtils;
import app.util.LogUtil;
import app.util.NetworkUtils;
import app.util.NumberUtils;
import app.util.RequestParams;
import app.util.ToastUtil;

public class ShareActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks {

    private String shareTitle;
    private String shareCover;
    private String shareUrl;
    private String shareDescription;
    private boolean isTimeline;

    /**
     * Set while the hide animation runs, so repeated taps or back presses do not restart it. It is
     * cleared only in the panel animation's end callback.
     */
    private boolean animating = false;

    private View shareMaskView;
    private View sharePanelView;
    private TextView cancelView;
    private View wechatFriendView;
    private View wechatTimelineView;

    private void closeActivity() {
        this.finish();
    }

    /**
     * The keys match those written by launch; a missing extra leaves its field null.
     */
    private void readIntentExtras() {

        Intent intent = getIntent();

        shareTitle = intent.getStringExtra("shared_title");
        shareCover = intent.getStringExtra("shared_cover");
        shareUrl = intent.getStringExtra("shared_url");
        shareDescription = intent.getStringExtra("shared_description");

        LogUtil.logInfo("ShareActivity", "shareTitle:" + shareTitle);
        LogUtil.logInfo("ShareActivity", "sharedCover:" + shareCover);
        LogUtil.logInfo("ShareActivity", "sharedURL:" + shareUrl);
        LogUtil.logInfo("ShareActivity", "sharedDescription:" + shareDescription);
    }

    /**
     * When the cover is not a remote URL (a local file or a drawable id), it is passed unchanged.
     * Otherwise the local picture path is used if that file exists, and if not, loader 14
     * downloads it and sharing continues in handleLoadResult. An empty local path stops silently.
     */
    private void share(boolean isTimeline) {

        // Stored before any branch because the download branch reads it later, in
        // handleLoadResult, to share to the same target.
        this.isTimeline = isTimeline;

        // 分享图片
        if (!NumberUtils.isRemoteUrl(shareCover)) {

            WXEntryActivity.launchForShare(ShareActivity.this,
                    isTimeline,
                    shareTitle,
                    shareUrl,
                    shareDescription,
                    shareCover);

            // The overlay finishes right after handing off, without playing the hide animation.
            closeActivity();

        } else {

            String path = FileSystemUtils.getPicFilePath(shareCover);
            if (TextUtils.isEmpty(path)) {
                return;
            }

            // 本地已下载
            if (FileSystemUtils.fileExists(path)) {

                WXEntryActivity.launchForShare(ShareActivity.this,
                        isTimeline,
                        shareTitle,
                        shareUrl,
                        shareDescription,
                        path);

                closeActivity();

            } else {

                // 检测网络
                if (!NetworkUtils.isNetworkAvailable()) {

                    // When offline and no downloaded file exists, a toast is shown and the panel
                    // stays open.
                    ToastUtil.show(this, 2131493056);
                    return;
                }

                Bundle args = new Bundle();
                args.putSerializable("loader_parameter", RequestParams.buildDownloadFileParams(shareCover));
                getSupportLoaderManager().initLoader(14, args, this);
            }
        }
    }

    /**
     * The mask fades in over 200 ms after a 100 ms offset, so it ends at 300 ms together with the
     * 300 ms panel slide. Each view becomes visible only when its own animation starts. The panel
     * starts sharePanelView.getHeight() pixels below its place, so it relies on the height
     * measured by the time message 201 arrives.
     */
    private void showWithAnimation() {

        // 背景动画
        Animation alphaAnimation = AnimationUtil.createAlphaAnimation(0.0f, 1.0f, 200);
        alphaAnimation.setStartOffset(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shareMaskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareMaskView.startAnimation(alphaAnimation);

        // 内容动画
        Animation translateAnimation = AnimationUtil.createTranslateAnimation(0, 0, sharePanelView.getHeight(), 0, 300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                sharePanelView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        sharePanelView.startAnimation(translateAnimation);
    }

    /**
     * Reverses the show animation: the mask fades out over 200 ms while the panel slides down by
     * its own height over 300 ms. The activity finishes from the panel's end callback, so it
     * closes only after the longer of the two animations.
     */
    private void hideWithAnimation() {

        if (animating) {
            return;
        }
        animating = true;

        // 背景动画
        Animation alphaAnimation = AnimationUtil.createAlphaAnimation(1.0f, 0.0f, 200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shareMaskView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareMaskView.startAnimation(alphaAnimation);

        // 内容动画
        Animation translateAnimation = AnimationUtil.createTranslateAnimation(0, 0, 0, sharePanelView.getHeight(), 300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sharePanelView.setVisibility(View.INVISIBLE);
                animating = false;

                closeActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        sharePanelView.startAnimation(translateAnimation);
    }

    /**
     * A null activity is ignored. The four values travel as string extras, which readIntentExtras
     * reads back.
     */
    public static void launch(Activity activity,
                              String sharedTitle,
                              String sharedCover,
                              String sharedURL,
                              String sharedDescription) {

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("shared_title", sharedTitle);
        intent.putExtra("shared_cover", sharedCover);
        intent.putExtra("shared_url", sharedURL);
        intent.putExtra("shared_description", sharedDescription);
        activity.startActivity(intent);
    }

    private void initView() {

        shareMaskView = findViewById(R.id.view_share_mask);
        // Tapping the mask closes the panel the same way as the cancel button.
        shareMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });
        sharePanelView = findViewById(R.id.ll_share_panel);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });
        wechatFriendView = findViewById(R.id.rl_wechat_friend);
        wechatFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(false);
            }
        });
        wechatTimelineView = findViewById(R.id.rl_wechat_timeline);
        wechatTimelineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(true);
            }
        });
    }

    // -----------------------------------------------------------------------------
    //   LoaderCallbacks ---------------------------------
    // -----------------------------------------------------------------------------

    @Override
    public void onLoadFinished(Loader loader, Object result) {

        handleLoadResult(loader, (LoaderResult) result);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Only loader 14, the cover download, is created here, and it reads its map from
        // "loader_parameter"; other ids return null.
        if (id == 14) {

            return new ApiLoader(this, (HashMap) args.getSerializable("loader_parameter"));
        }

        return null;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Called when the loader resets
    }

    /**
     * On success, result.data is the downloaded file path, which is shared to the target saved in
     * isTimeline.
     */
    public void handleLoadResult(Loader loader, LoaderResult result) {

        if (loader.getId() == 14 && result.status == 1) {

            String path = (String) result.data;

            WXEntryActivity.launchForShare(ShareActivity.this,
                    isTimeline,
                    shareTitle,
                    shareUrl,
                    shareDescription,
                    path);

            closeActivity();

        } else {

            // Reached when the cover download fails.
            ToastUtil.show(this, 2131493245);
        }

        // Destroyed so that tapping a target again starts a new download instead of returning this
        // result.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    // -----------------------------------------------------------------------------
    //   Overrides & Callbacks ---------------------------------
    // -----------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Does not call super. It plays the hide animation, which finishes the activity when the
        // animation ends.
        hideWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setAnimType(0);

        super.onCreate(savedInstanceState);

        setContentView(2131296324);

        initHandler();
        readIntentExtras();
        initView();

        // Message 201 is delayed 200 ms, so the panel appears through showWithAnimation after the
        // content view is set rather than at once. Message 202, when sent, hides the panel the
        // same way.
        sendEmptyMessageDelayed(201, 200);
    }

    @Override
    protected void handleMessage2(Message msg) {

        switch (msg.what) {

            case 201:

                showWithAnimation();
                break;

            case 202:

                hideWithAnimation();
                break;
        }
    }
}
