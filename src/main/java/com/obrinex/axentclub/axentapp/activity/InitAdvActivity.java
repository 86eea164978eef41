/*
 * Shows a startup ad from a URL, as either a video or an image, then moves on to the main screen.
 * onCreate picks the media type from the URL's file extension. Images start the countdown after
 * one second, while videos first show a thumbnail and start it only once videoProgressChecker sees
 * playback advance. The countdown ticks each second, updates the skip button, and opens
 * MainActivity and finishes at zero. Tapping the ad opens the main screen with the ad URL, and the
 * skip button opens it at once.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;

import com.bumptech.glide.Glide;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.CustomVideoView;

/**
 * 启动广告页。
 */
public class InitAdvActivity extends BaseActivity {
    private CustomVideoView videoView;
    private ImageView imageView;
    private Button skipButton;

    private String resourceUrl;
    private String adUrl;

    /**
     * Each tick decrements before display, so the button shows 4, 3, 2, 1, and the fifth tick, at
     * 0, leaves the screen.
     */
    private int countdownSeconds = 5;

    //缩略图参数
    private final String thumbnailParams = "?vframe/png/offset/3/w/480/h/480%7CimageView2/1/";

    private void playVideo() {
        if (TextUtils.isEmpty(resourceUrl)) {
            return;
        }

        MediaController mc = new MediaController(this);
        // The controller is attached but kept invisible, so no playback controls appear over the
        // ad.
        mc.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mc);
        videoView.setVideoURI(Uri.parse(resourceUrl));
        videoView.start();
        videoCheckHandler.postDelayed(videoProgressChecker, 0);
    }

    public static void launch(Activity activity, String url, String adUrl) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, InitAdvActivity.class);
        intent.putExtra("resourceUrl", url);
        intent.putExtra("adUrl", adUrl);
        activity.startActivity(intent);
    }

    /**
     * 点击广告后跳转到首页，并打开广告页面。
     */
    View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.startWithAdUrl(InitAdvActivity.this, adUrl);
            finish();
        }
    };

    final Handler videoCheckHandler = new Handler();
    //视频播放检测，视频开始播放后启动倒计时
    int lastPosition;
    Runnable videoProgressChecker = new Runnable() {
        public void run() {
            int currentPosition = videoView.getCurrentPosition();
            // Once the video is playing, the thumbnail is hidden. The countdown starts only when
            // the position has also moved since the last check (for example 0 then 480), so a
            // stalled start keeps polling every 500 ms.
            if (videoView.isPlaying()) {
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                if (lastPosition != currentPosition) {
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    videoCheckHandler.removeCallbacks(videoProgressChecker);
                    return;
                }
            }
            lastPosition = currentPosition;
            videoCheckHandler.postDelayed(this, 500);
        }
    };

    //倒计时 Handler
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The button text is the skip label followed by the seconds left after this tick.
                skipButton.setText(getString(R.string.skip_adv) + tickCountdown());
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    public int tickCountdown() {
        countdownSeconds--;
        if (countdownSeconds == 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return countdownSeconds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_adv);
        resourceUrl = getIntent().getStringExtra("resourceUrl");
        adUrl = getIntent().getStringExtra("adUrl");
        imageView = (ImageView) findViewById(R.id.startup_image);
        videoView = (CustomVideoView) findViewById(R.id.startup_video);
        imageView.setOnClickListener(adClickListener);
        videoView.setOnClickListener(adClickListener);

        if (null != resourceUrl) {
            // The extension match ignores case. .mp4, .mov, .wmv and .rmvb count as video, and
            // everything else, .gif included, is shown as an image the same way. With a null
            // resourceUrl nothing is loaded and no countdown is scheduled.
            if (resourceUrl.toLowerCase().endsWith(".mp4") ||
                    resourceUrl.toLowerCase().endsWith(".mov") ||
                    resourceUrl.toLowerCase().endsWith(".wmv") ||
                    resourceUrl.toLowerCase().endsWith(".rmvb")) {
                imageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                //获取屏幕的宽和高
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().
                        getDefaultDisplay().getMetrics(metric);
                // The thumbnail URL appends thumbnailParams and then the screen size in pixels;
                // for example, a 1080 by 1920 screen adds "/w1080/h1920".
                String queryString = thumbnailParams + "/w" + metric.widthPixels + "/h" + metric.heightPixels;
                Glide.with(this).load(resourceUrl + queryString).into(imageView);
                playVideo();
            } else if (resourceUrl.toLowerCase().endsWith(".gif")) {
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Glide.with(this).load(resourceUrl).into(imageView);
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Glide.with(this).load(resourceUrl).into(imageView);
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

        // 跳过广告页，直接进入主界面
        skipButton = (Button) findViewById(R.id.count_down_btn);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InitAdvActivity.this, MainActivity.class));
                countdownHandler.removeMessages(0);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending tick stops the countdown chain when the screen is paused.
        countdownHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        // The polling runnable is removed so it stops reading the video view once the activity is
        // destroyed.
        videoCheckHandler.removeCallbacks(videoProgressChecker);
        super.onDestroy();
    }
}
