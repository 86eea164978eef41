/*
 * Shows the About screen with a top bar whose taps this screen handles. The app name and the
 * version from PackageUtil fill the two text views.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import app.util.PackageUtil;

/**
 * About screen, opened from SettingActivity: the app's name and version.
 */
public class AboutActivity extends BaseTopBarActivity {

    private TopBarWidget topBarWidget;

    public static void start(Activity activity) {
        // A null caller is ignored rather than crashing when the Intent is built.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    private void initView() {
        this.topBarWidget = (TopBarWidget) findViewById(R.id.top_bar);
        // Passing this compiles only because the screen is a top-bar click listener.
        this.topBarWidget.setTopBarBtnClickListener(this);
        this.topBarWidget.setLeftTextVisible(true);
        // setSubtitleRes returns the widget, which lets the visibility call chain onto it.
        this.topBarWidget.setSubtitleRes(R.string.about).setSubtitleVisible(true);
        ((TextView) findViewById(R.id.titleText)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.versionTV)).setText(PackageUtil.getVersionName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.activity_about);
        initView();
    }
}
