package com.obrinex.axentclub.axentapp.activity;

import android.os.Bundle;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Base of the video player screen: shows the layout the screen names and lets it build its views.
 */
public abstract class BaseActivity2<T extends VideoView> extends BaseActivity {

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }
}
