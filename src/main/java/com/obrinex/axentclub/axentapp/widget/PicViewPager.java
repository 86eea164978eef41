/*
 * A banner that puts a ViewPager, fed by a BannerPagerAdapter, above a horizontal row of indicator
 * dots. setPagerData passes the URLs to the adapter, returns to the first page and rebuilds one
 * dot per URL. The page-change listener then highlights the dot for the selected page. setUIStyle
 * places the dot row either below the pager (style 2, the default) or pinned to the bottom of this
 * layout (style 1). The margin and image setters only affect dots built, or styles applied, after
 * they are called; hidePointers must come before setPagerData to stop dots from being built.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.obrinex.axentclub.axentapp.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BannerPagerAdapter;
import app.util.ScreenUtils;

public class PicViewPager extends RelativeLayout {

    private ViewPager viewPager;
    private LinearLayout pointerContainer;//引导点容器
    private Context context;
    /**
     * Holds the dot ImageViews in the same order as the children of pointerContainer, so a page
     * index maps directly to a dot.
     */
    private List pointerViews;//显示引导点图片view
    private int pointerSelectRes;//选中的引导点图片
    private int pointerNormalRes;//正常(非选中)引导点图片
    private int pointerMarginLeft;//各个引导点之间和左边内容之间的发的间距
    private int pointerMarginTop;//引导点和上边内容之间的间距
    private int pointerMarginBottom;//引导点和下边内容之间的间距
    private BannerPagerAdapter pagerAdapter;



    public PicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPager();
    }

    //根据当前选中的item,调整引导点
    private void updatePointerSelection(int index){

        // Hidden dots are left alone; the size check below also covers a pager that has no dots,
        // such as one with a single page.
        if(pointerContainer.getVisibility() != VISIBLE){
            return;
        }
        if(pointerViews == null || index >= pointerViews.size()){
            return;
        }

        for(int i = 0;i < pointerViews.size();++i){
            if(index == i){
                ImageView selectedPointer = (ImageView)pointerViews.get(i);
                selectedPointer.setBackgroundResource(pointerSelectRes);
            }else{
                ImageView otherPointer = (ImageView)pointerViews.get(i);
                otherPointer.setBackgroundResource(pointerNormalRes);
            }
        }
    }
    //根据bannerNum,布局多个横向引导点
    private void buildPointers(int bannerNum){
        // The container and the list are cleared together so that the indexes of the two stay in
        // step.
        if(pointerContainer.getChildCount() > 0){
            pointerContainer.removeAllViews();
        }
        pointerViews.clear();

        // Zero or one banner gets no dots, because there is nothing to page through.
        if(bannerNum <= 1){
            return;
        }

        for(int i = 0;i < bannerNum;++i) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView pointer = new ImageView(context);
            pointer.setLayoutParams(params);
            // Only the dots after the first get a left margin, so the gaps fall between dots.
            // Three dots get margins of 0, 9 dp and 9 dp.
            if (i == 0) {//第一个位置设置为选中
                pointer.setBackgroundResource(pointerSelectRes);
            } else {
                pointer.setBackgroundResource(pointerNormalRes);
                params.setMargins(pointerMarginLeft,0,0, 0);
            }
            pointerContainer.addView(pointer);
            pointerViews.add(pointer);
        }
    }

    private void initPager(){
        // Defaults must be set first, because setupViews calls setUIStyle, which reads
        // pointerMarginTop.
        initDefaults();
        setupViews();
    }
    private void createViewPager(){

        pagerAdapter = new BannerPagerAdapter(context);
        viewPager = new ViewPager(context);
        // The id lets style 2 place the dot row BELOW the pager.
        viewPager.setId(R.id.viewPager_main);
        //初始化ViewPager（设置监听、adapter、布局）
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {

            }

            //图片选中
            @Override
            public void onPageSelected(int pos) {
                updatePointerSelection(pos);
            }

        });
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);

        // The pager wraps its content until setPagerSize gives it a fixed size.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(viewPager, lp);
    }

    //初始化默认属性值
    private void initDefaults(){
        pointerSelectRes = R.mipmap.page_indicator_focused;
        pointerNormalRes = R.mipmap.page_indicator;
        pointerMarginLeft = ScreenUtils.dpToPx(context,9);
        pointerMarginTop = ScreenUtils.dpToPx(context,14);
        pointerMarginBottom = ScreenUtils.dpToPx(context,14);

        pointerViews = new ArrayList();
    }

    private void createPointerContainer(){

        pointerContainer = new LinearLayout(context);
        pointerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        pointerContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Added after the pager, so in style 1 the dots are drawn on top of the pager where they
        // overlap. The default RelativeLayout params it receives are what setUIStyle casts and
        // changes.
        addView(pointerContainer);
    }
    private void setupViews(){
        createViewPager();
        createPointerContainer();

        // Style 2 puts the dots below the pager, with a top padding.
        this.setUIStyle(2);//默认
    }

    public void setPagerData(List urls){

        // For empty or null data, only the pager is hidden; the adapter data and any existing dots
        // are left as they were.
        if(urls == null || urls.size() == 0){
            viewPager.setVisibility(INVISIBLE);
            return;
        }
        viewPager.setVisibility(VISIBLE);
        pagerAdapter.setUrls(urls);
        // Returning to page 0 matches the first dot, which buildPointers marks as selected.
        viewPager.setCurrentItem(0);
        if(pointerContainer.getVisibility() == VISIBLE){
            buildPointers(urls.size());
        }
    }
    //设置不显示引导点
    public void hidePointers(){
        pointerContainer.setVisibility(GONE);
    }
    public int getCurSelectPagerPosition(){
        return viewPager.getCurrentItem();
    }

    public void setPagerSize(int width,int height){

        // This cast holds because the pager was added with RelativeLayout params in
        // createViewPager.
        LayoutParams lp = (LayoutParams)viewPager.getLayoutParams();
        lp.width = width;
        lp.height = height;
        viewPager.setLayoutParams(lp);
    }

    //设置图片的点击参数
    public void setClickParam(String param){

        pagerAdapter.setTag(param);
    }
    //设置所有pager内容图片的点击事件
    public void setPagerClickListener(View.OnClickListener listener){
        pagerAdapter.setClickListener(listener);
    }
    public void setPagerItemBgColor(String color){
        pagerAdapter.setBackground(color);
    }

    /**
     * Used only by the next setUIStyle(1) call.
     */
    public void setPointer_margin_bottom(int pointer_margin_bottom) {
        this.pointerMarginBottom = pointer_margin_bottom;
    }

    /**
     * Used only by the next buildPointers call.
     */
    public void setPointer_margin_left(int pointer_margin_left) {
        this.pointerMarginLeft = pointer_margin_left;
    }

    /**
     * Used only by the next setUIStyle(2) call.
     */
    public void setPointer_margin_top(int pointer_margin_top) {
        this.pointerMarginTop = pointer_margin_top;
    }

    /**
     * Applied to dots built or re-highlighted after this call.
     */
    public void setPointer_nomarl_res(int pointer_nomarl_res) {
        this.pointerNormalRes = pointer_nomarl_res;
    }

    public void setPointer_select_res(int pointer_select_res) {
        this.pointerSelectRes = pointer_select_res;
    }

    //1,在此处对本类布局中的控件布局重新定义
    public void setUIStyle(int uiStyle){

        //根据UI效果，重新设置引导点布局属性
        if(uiStyle == 1){

            // Style 1 clears the BELOW rule (a value of 0 removes a rule) and pins the row to the
            // bottom of this layout, with a bottom padding, so the dots overlay the lower edge of
            // the pager.
            LayoutParams lp = (LayoutParams)pointerContainer.getLayoutParams();
            pointerContainer.setPadding(0,0,0, pointerMarginBottom);
            lp.width = LayoutParams.MATCH_PARENT;
            lp.addRule(RelativeLayout.BELOW, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pointerContainer.setLayoutParams(lp);
        }else if(uiStyle == 2){
            // Style 2 clears ALIGN_PARENT_BOTTOM and places the row under the pager, with a top
            // padding. Any other style value changes nothing.
            LayoutParams lp = (LayoutParams)pointerContainer.getLayoutParams();
            pointerContainer.setPadding(0, pointerMarginTop,0, 0);
            lp.width = LayoutParams.MATCH_PARENT;
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp.addRule(RelativeLayout.BELOW,R.id.viewPager_main);
            pointerContainer.setLayoutParams(lp);
        }
    }
}
