/*
 * A header view for a case detail screen that inflates its own layout and shows or hides three
 * parts according to a CaseDetailBean. initViews runs from both constructors after the context is
 * stored, and it configures the picture pager once. bindData can be called again with new data,
 * because it sets each part's visibility explicitly every time.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.CaseDetailBean;

import app.util.ScreenUtils;

import java.util.List;

public class CaseDetailHeader extends LinearLayout {
    private Context context;
    private PicViewPager picViewPager;
    private TextView contentView;
    private View productsView;

    public CaseDetailHeader(Context context) {
        super(context);
        // Must be assigned before initViews, which inflates the layout with it.
        this.context = context;
        initViews();
    }

    public CaseDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.case_detail_header, this);

        picViewPager = (PicViewPager) findViewById(R.id.activity_detail_pics_pv);
        // Pager is a fixed 280 dp square, with its page indicator 20 dp from the top.
        picViewPager.setPagerSize(ScreenUtils.dpToPx(context, 280), ScreenUtils.dpToPx(context, 280));
        picViewPager.setPointer_margin_top(ScreenUtils.dpToPx(context, 20));
        picViewPager.setUIStyle(2);

        contentView = (TextView) findViewById(R.id.case_detail_content_tv);
        productsView = findViewById(R.id.layout_case_products);
    }

    /**
     * Expects a non-null bean. Pictures and text are hidden when empty or missing. The products
     * section is only shown or hidden here, and its contents are not filled in.
     */
    public void bindData(final CaseDetailBean bean) {
        List<String> picUrls = bean.getCovers();
        if (picUrls == null || picUrls.size() == 0) {
            picViewPager.setVisibility(View.GONE);
        } else {
            picViewPager.setVisibility(View.VISIBLE);
            picViewPager.setPagerData(picUrls);
        }
        if (TextUtils.isEmpty(bean.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(bean.getContent());
        }
        List<CaseDetailBean.CaseDetailProduct> productList = bean.getProducts();
        if (productList == null || productList.size() == 0) {
            productsView.setVisibility(View.GONE);
        } else {
            productsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delegates to the pager, so it reports the page currently showing in the picture carousel.
     */
    public int getCurSelectPagerPosition() {
        return picViewPager.getCurSelectPagerPosition();
    }

    public void setCasePicClickListener(View.OnClickListener listener) {
        picViewPager.setPagerClickListener(listener);
    }

}
