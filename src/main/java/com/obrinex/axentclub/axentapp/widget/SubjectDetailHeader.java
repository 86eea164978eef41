/*
 * Header for a subject detail page that inflates a layout holding an image pager and a description
 * block. initView runs from both constructors and finds the views; bindData then shows or hides
 * each part depending on whether the bean has covers and content. The pager's current position and
 * click handling are passed straight through to PicViewPager.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.SubjectDetailBean;
import app.util.ScreenUtils;

import java.util.List;

/**
 * 专题详情页Header。
 */
public class SubjectDetailHeader extends LinearLayout {

    /**
     * Kept for inflation and dp conversions in initView.
     */
    private Context context;
    private PicViewPager picViewPager;
    private TextView contentLabel, contentText;

    public SubjectDetailHeader(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SubjectDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The layout is attached to this LinearLayout, so the findViewById calls below find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_subject_detail_header, this);
        picViewPager = (PicViewPager) findViewById(R.id.vp_detail_pic);
        // Pager is a 280dp square, with its indicator 20dp below.
        picViewPager.setPagerSize(
                ScreenUtils.dpToPx(context, 280),
                ScreenUtils.dpToPx(context, 280));
        picViewPager.setPointer_margin_top(ScreenUtils.dpToPx(context, 20));
        picViewPager.setUIStyle(2);

        contentLabel = (TextView) findViewById(R.id.tv_subject_detail_page_label);
        contentText = (TextView) findViewById(R.id.tv_subject_detail_page_desc);
    }

    /**
     * 界面填充数据
     * @param data 数据源
     */
    public void bindData(SubjectDetailBean data) {
        //设置图片
        List covers = data.getCovers();
        // With no covers the pager is GONE, so it takes no space.
        if(covers == null || covers.size() == 0) {
            picViewPager.setVisibility(GONE);
        } else {
            picViewPager.setVisibility(VISIBLE);
            picViewPager.setPagerData(covers);
        }

        //设置专题介绍
        if(TextUtils.isEmpty(data.getContent())) {
            contentLabel.setVisibility(GONE);
            contentText.setVisibility(GONE);
        } else {
            contentLabel.setVisibility(VISIBLE);
            contentText.setVisibility(VISIBLE);
            contentText.setText(data.getContent());
        }
    }

    /**
     * 获取当前选中的Banner索引
     * @return 选中索引
     */
    public int getCurSelectPagerPosition() {
        // Read from the pager each time; this header keeps no index of its own.
        return picViewPager.getCurSelectPagerPosition();
    }

    /**
     * 设置Banner的点击事件响应
     * @param clickListener 响应事件
     */
    public void setPicClickListener(OnClickListener clickListener) {
        // The listener goes to the pager, not to this header view.
        picViewPager.setPagerClickListener(clickListener);
    }

}
