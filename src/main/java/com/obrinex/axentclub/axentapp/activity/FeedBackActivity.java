/*
 * Sets up the about and feedback screen, with an about title, a feedback subtitle, and a label
 * showing the app version name joined to the Android release.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import app.util.PackageUtil;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

/**
 * 反馈页面。
 * 1.关于
 * 2.反馈问题
 */
public class FeedBackActivity extends BaseTopBarActivity {
    private TopBarWidget topBar;
    private LoadingWidget loadingWidget;
    private EditText feedbackInput;
    private TextView versionView;


    private void initView() {
        topBar = (TopBarWidget) findViewById(R.id.title_bar);
        topBar.setTopBarBtnClickListener(this);
        topBar.setLeftTextVisible(true);
        topBar.setTitleRes(R.string.about).setTitleVisible(true);
        topBar.setSubtitleRes(R.string.title_feedback).setSubtitleVisible(true);

        loadingWidget = (LoadingWidget) findViewById(R.id.loading);
        loadingWidget.setBackgroundMode(1);

        feedbackInput = (EditText) findViewById(R.id.feedback_input);
        versionView = (TextView) findViewById(R.id.version);
        // The label text is the version name, then "/android", then the OS release string, with no
        // spaces between them.
        versionView.setText(PackageUtil.getVersionName() + "/android" +
                Build.VERSION.RELEASE);
    }

    /**
     * Top bar clicks are routed here but have no effect on this screen.
     */
    @Override
    public void onTopBarButtonClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
    }
}
