/*
 * Header for a suite detail page: one inflated layout with an image pager, a suite description, a
 * designer introduction with an avatar, and a products block. initView runs from both constructors
 * and binds the views; bindData then shows or hides each part depending on whether the
 * SuiteDetailBean has data for it. Each text part hides its label together with its text, and the
 * avatar is loaded with Glide. The pager's current position and click handling are passed straight
 * through to PicViewPager.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.SuiteDetailBean;
import app.util.ScreenUtils;

import java.util.List;

import com.bumptech.glide.Glide;

/**
 * 套装详情页Header。
 */
public class SuiteDetailHeader extends LinearLayout {

    /**
     * Kept for inflation, dp conversion and the Glide request.
     */
    private Context context;
    private PicViewPager picViewPager;
    private TextView contentLabel, contentText;
    private TextView designerIntroLabel, designerIntroText;
    private ImageView designerHeaderImage;
    private View productsContainer;

    public SuiteDetailHeader(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SuiteDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The layout is attached to this view, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_suite_detail_header, this);
        picViewPager = (PicViewPager) findViewById(R.id.vp_suite_detail_pic);
        // Pager is a 280dp square, with its indicator 20dp below.
        picViewPager.setPagerSize(
                ScreenUtils.dpToPx(context, 280),
                ScreenUtils.dpToPx(context, 280));
        picViewPager.setPointer_margin_top(ScreenUtils.dpToPx(context, 20));
        picViewPager.setUIStyle(2);

        contentLabel = (TextView) findViewById(R.id.tv_suite_detail_page_label);
        contentText = (TextView) findViewById(R.id.tv_suite_detail_page_desc);

        designerIntroLabel = (TextView) findViewById(R.id.tv_suite_detail_label_designer);
        designerIntroText = (TextView) findViewById(R.id.tv_suite_detail_desc_designer);
        designerHeaderImage = (ImageView) findViewById(R.id.iv_designer_head);

        // Only its visibility is changed here; this class never fills it.
        productsContainer = findViewById(R.id.tv_suite_detail_products);
    }

    /**
     * 界面填充数据
     * @param data 数据源
     */
    public void bindData(SuiteDetailBean data) {
        //设置图片
        List covers = data.getCovers();
        // With no covers the pager is GONE, so it leaves no empty space.
        if(covers == null || covers.size() == 0) {
            picViewPager.setVisibility(GONE);
        } else {
            picViewPager.setVisibility(VISIBLE);
            picViewPager.setPagerData(covers);
        }

        //设置套装介绍
        if(TextUtils.isEmpty(data.getContent())) {
            contentLabel.setVisibility(GONE);
            contentText.setVisibility(GONE);
        } else {
            contentLabel.setVisibility(VISIBLE);
            contentText.setVisibility(VISIBLE);
            contentText.setText(data.getContent());
        }

        //设置设计师介绍
        if(TextUtils.isEmpty(data.getDesignerIntro())) {
            designerIntroLabel.setVisibility(GONE);
            designerIntroText.setVisibility(GONE);
        } else {
            designerIntroLabel.setVisibility(VISIBLE);
            designerIntroText.setVisibility(VISIBLE);
            designerIntroText.setText(data.getDesignerIntro());
        }

        //设置设计师头像
        if(TextUtils.isEmpty(data.getDesignerHeader())) {
            designerHeaderImage.setVisibility(GONE);
        } else {
            designerHeaderImage.setVisibility(VISIBLE);
            // Glide loads the image asynchronously and sets it on the ImageView when ready.
            Glide.with(context).load(data.getDesignerHeader()).into(designerHeaderImage);
        }

        //设置商品列表的可见性
        List<SuiteDetailBean.SuiteDetailProduct> products = data.getProducts();
        // A null or empty product list hides the products block; any product shows it.
        if(products == null || products.size() == 0) {
            productsContainer.setVisibility(GONE);
        } else {
            productsContainer.setVisibility(VISIBLE);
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
    public void setSuitePicClickListener(OnClickListener clickListener) {
        // The listener goes to the pager, not to this header view.
        picViewPager.setPagerClickListener(clickListener);
    }
}
