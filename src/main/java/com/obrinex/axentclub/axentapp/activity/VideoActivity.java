/*
 * Plays one video from a URL passed in the launching intent. Playback uses a
 * StandardVideoController with prepare, complete, error, playback-bar and gesture components.
 * start and startWithInfo build that intent. initViews reads it, starts playback, records the
 * start time and wires the back and share buttons. onPause pauses or releases the player, and
 * onDestroy works out a name and a viewing duration from the URL and start time before releasing
 * the player.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.util.UserSession;
import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;


public class VideoActivity extends BaseActivity2<VideoView> {


    private VideoView videoPlayer;

    private MediaController mediaController;

    private String videoUrl;
    private String coverUrl;

    private String fileName;

    private ImageView backButton;

    private long startTime;

    /**
     * A null caller or empty URL launches nothing. Only the URL is passed, so the name and cover
     * read in initViews come back null.
     */
    public static void start(Activity from, String videoUrl) {
        if(from == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Intent intent = new Intent(from, VideoActivity.class);
        intent.putExtra("video_url", videoUrl);

        from.startActivity(intent);
    }
    /**
     * Same checks as start, plus the name and cover that the share button uses.
     */
    public static void startWithInfo(Activity from, String fileName, String coverUrl, String videoUrl) {
        if(from == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Intent intent = new Intent(from, VideoActivity.class);
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("file_name", fileName);
        intent.putExtra("file_cover", coverUrl);
        from.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void initViews() {
        videoUrl = getIntent().getStringExtra("video_url");
        coverUrl = getIntent().getStringExtra("file_cover");
        fileName = getIntent().getStringExtra("file_name");
        videoPlayer = findViewById(R.id.player);
        backButton = findViewById(R.id.btn_return);
        mediaController = new MediaController(this);
        StandardVideoController controller = new StandardVideoController(this);
        controller.setEnableOrientation(true);
        // 根据屏幕方向自动进入/退出全屏
        PrepareView prepareView = new PrepareView(this);//准备播放界面
        prepareView.setClickStart();
        controller.addControlComponent(prepareView);
        controller.addControlComponent(new CompleteView(this)); //播放完成界面
        controller.addControlComponent(new ErrorView(this)); //错误界面
        controller.addControlComponent(new VodControlView(this));//点播控制条
        controller.addControlComponent(new GestureView(this));//手势控制
        controller.setCanChangePosition(true);
        videoPlayer.setVideoController(controller);
        videoPlayer.setUrl(videoUrl);
        videoPlayer.start(); //开始播放
        // Taken right after playback starts, so onDestroy can measure how long the screen was
        // open.
        startTime = System.currentTimeMillis();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView shareBtn = findViewById(R.id.iv_share);
        // The button is hidden when UserSession.isShowPrice is false, but its listener is still
        // attached.
        if(!UserSession.isShowPrice()) {
            shareBtn.setVisibility(View.GONE);
        }
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only coverUrl picks the branch; with a cover, fileName is passed as given.
                // Without one, the name is the text after the last slash: "a/b/clip.mp4" gives
                // "clip.mp4", and a URL with no slash is used whole because lastIndexOf returns
                // -1.
                if (coverUrl == null) {
                    // 无封面时使用默认图片, 以链接末段作为名称
                    ShareActivity.launch(
                            VideoActivity.this,
                            getString(R.string.title_video),
                            "http://cdn.vendor.example/product-wutu-6d3aca8ea5d969c69e64ff70ab5c60f0.jpg",
                            videoUrl,
                            videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
                } else {
                    ShareActivity.launch(
                            VideoActivity.this,
                            getString(R.string.title_video),
                            coverUrl,
                            videoUrl,
                            fileName);
                }
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        Map<String, Object> params = new HashMap<>();
        // The name is the URL's last path segment. For "x/ProductCode_PDF_AB12_v2.mp4" the prefix
        // is removed and the text before the first underscore is kept, giving "AB12"; a name with
        // no underscore is kept whole.
        File videoFile  = new File(videoUrl);
        String name = videoFile.getName();
        params.put("file_name", name.replace("ProductCode_PDF_","").split("_")[0]);
        // Milliseconds since initViews, narrowed to int.
        params.put("duration", (int)(System.currentTimeMillis() - startTime));
        Axentapp.getInstance();
        Log.d("test", "duration="+(System.currentTimeMillis() - startTime));
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When getCurrentPlayState returns 1 the player is released; any other state only pauses
        // it.
        int playState = videoPlayer.getCurrentPlayState();
        if(playState == 1) {
            videoPlayer.release();
        } else {
            videoPlayer.pause();
        }
    }
}
