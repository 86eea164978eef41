/*
 * A full-size overlay that shows one of three panels over a page: loading, error or empty.
 * setLoadState picks the panel, with 1 for loading, 2 for error and 3 for empty; any other value
 * hides the whole widget. The reload button passes its clicks to the listener set through
 * setReLoadListener. The spinner animation is started each time loading is shown and cancelled
 * each time the loading panel is hidden. setBackgroundMode switches the backdrop between
 * transparent and light grey. getDataFromCache reads the cached locale list independently of the
 * panels.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.CatalogLocalesBean;

import java.util.List;

import app.cache.CacheKeys;
import app.cache.CacheStore;
import app.util.GsonUtils;

/**
 * 不需要编写过多的点击事件处理
 * 显示统一的进度条等待效果、页面加载失败、无数据的友好提示,
 * 以及失败重新加载的交互
 */
public class LoadingWidget extends FrameLayout {

    /**
     * May be null; reload clicks are then ignored.
     */
    private ReloadListener reloadListener;

    private View loadingContainer;
    private View emptyView,errorView;
    private ImageView loadingSpinner,errorIcon,reloadButton;
    private TextView emptyTipView;
    private Context context;
    /**
     * Holds the last value passed to setLoadState and starts at 0, so isLoadingState is false
     * before the first call.
     */
    private int state;//1-->loading, 2 error, 3 empty


    public LoadingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    //loading进度调转回转效果
    private Animation createLoadingAnimation(){

        // A new Animation is built on every call, so each entry into the loading state starts its
        // cycle from the beginning.
        Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // A linear interpolator keeps the speed constant, so the cycles join without easing at
        // each repeat.
        LinearInterpolator mInterpolator = new LinearInterpolator();
        mAnimation.setInterpolator(mInterpolator);
        return mAnimation;
    }

    /**
     * 隐藏无数据界面
     */
    private void hideEmptyView(){
        emptyView.setVisibility(INVISIBLE);
    }

    /**
     * 隐藏失败重试界面
     */
    private void hideErrorView(){
        errorView.setVisibility(INVISIBLE);
    }

    /**
     * 隐藏进度条
     */
    private void hideLoadingView() {
        loadingContainer.setVisibility(INVISIBLE);
        // The animation is cancelled as well as hidden, so it does not keep running behind an
        // invisible panel.
        Animation animation = loadingSpinner.getAnimation();
        if(animation != null){
            animation.cancel();
        }
    }

    //初始化视图
    private void initView() {

        // Passing this as the root attaches the inflated children to the widget, which is why the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.loading_layout,this);

        loadingContainer = findViewById(R.id.loading_container);
        emptyView = findViewById(R.id.empty_container);
        errorView = findViewById(R.id.error_container);

        loadingSpinner = findViewById(R.id.loading_view);
        errorIcon = findViewById(R.id.error_icon);
        reloadButton =  findViewById(R.id.reload_btn);
        emptyTipView = findViewById(R.id.tip_msg);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(reloadListener != null){
                    reloadListener.onReload();
                }
            }
        });

        this.setClickable(true);//拦截事件，不让其向下
    }

    /**
     * 显示失败界面
     */
    private void showErrorView(){
        errorView.setVisibility(VISIBLE);
    }

    /**
     * 显示无数据界面
     */
    private void showEmptyView(){
        emptyView.setVisibility(VISIBLE);
    }

    /**
     * 显示Loading
     */
    private void showLoadingView(){
        loadingContainer.setVisibility(VISIBLE);
        // Hiding the loading panel cancels the animation, so a fresh one is started here each
        // time.
        loadingSpinner.startAnimation(createLoadingAnimation());
    }

    //是否空数据状态
    public boolean isEmptyState(){
        return state == 2;
    }
    public List<CatalogLocalesBean.LocalesBean> getDataFromCache(){

        // Returns null when nothing is cached, when the parsed object or its list is null, or when
        // the list is empty; otherwise it returns the parsed list.
        String json = CacheStore.get(CacheKeys.catalogLocalesKey());
        if(TextUtils.isEmpty(json)){
            return null;
        }
        CatalogLocalesBean catalogLocalesBean = GsonUtils.fromJson(json,CatalogLocalesBean.class);
        if(catalogLocalesBean == null || catalogLocalesBean.getLocales() == null || catalogLocalesBean.getLocales().size() == 0){
            return null;
        }
        return catalogLocalesBean.getLocales();
    }
    public boolean isLoadingState() {
        return state == 1;
    }


    public void setLoadState(int state){
        this.state =state;
        // Each visible state shows one panel and hides the other two, so exactly one panel is
        // visible. The default branch hides only the loading panel; the other two keep their
        // visibility but disappear with the GONE parent.
        switch (state){
            case 1://开始进入加载状态
                showLoadingView();
                hideEmptyView();
                hideErrorView();
                this.setVisibility(VISIBLE);
                break;
            case 2:
                showErrorView();
                hideLoadingView();
                hideEmptyView();
                this.setVisibility(VISIBLE);
                break;
            case 3:

                showEmptyView();
                hideLoadingView();
                hideErrorView();
                this.setVisibility(VISIBLE);
                break;
            default:
                hideLoadingView();
                this.setVisibility(GONE);
                break;
        }
    }

    public void setBackgroundMode(int mode){

        // Mode 1 gives a transparent backdrop and loading background. Any other value, including
        // 0, gives the #efefef backdrop and the white loading drawable.
        if(mode == 1){//透明
            findViewById(R.id.retry_layout_content).setBackgroundColor(Color.parseColor("#00000000"));
            findViewById(R.id.loading_bg).setBackgroundResource(R.drawable.loading_transparent);
        }else{
            findViewById(R.id.retry_layout_content).setBackgroundColor(Color.parseColor("#efefef"));
            findViewById(R.id.loading_bg).setBackgroundResource(R.drawable.loading_white);
        }
    }
    /**
     * Takes a string resource id; the overload below takes literal text.
     */
    public void setEmptyTipText(int resId){
        emptyTipView.setText(resId);
    }
    public void setReLoadListener(ReloadListener listener){
        this.reloadListener = listener;
    }
    public void setEmptyTipText(String text){
        emptyTipView.setText(text);
    }

    /**
     * Implemented by the host page to restart its request when the reload button is tapped.
     */
    public interface ReloadListener{
        public void onReload();
    }
}
