/*
 * Builds a top navigation bar as a vertical LinearLayout: the inflated top_bar layout on top and a
 * thin divider view below it. initView runs in the constructor, adds both children, binds the
 * child views and registers one click listener on six of them, so every setter can be used right
 * after construction. That listener maps the clicked view's id to a callback of the single
 * TopBarButtonListener. Appearance setters return this so calls can be chained, and the visibility
 * setters use GONE so hidden items take no space.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;

/**
 * 页面顶部的导航栏。
 * 
 */
public class TopBarWidget extends LinearLayout{
    /**
     * Kept for inflating the bar and creating the divider.
     */
    private Context context;
    /**
     * Root of the inflated bar; its background is what setRootBackgroundColor changes.
     */
    private RelativeLayout rootLayout;

    private ImageView backIcon;
    private TextView leftText;
    private TextView titleText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView moreIcon;
    private TextView subtitleText;
    private ImageView extraIcon;

    // 控件点击事件
    private OnClickListener buttonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are dropped until a listener has been set.
            if (listener == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.topbar_back_image:
                    listener.onBackClick();
                    break;

                case R.id.topbar_left_text:
                    listener.onLeftTextClick();
                    break;

                case R.id.topbar_left_image:
                    listener.onLeftIconClick();
                    break;

                case R.id.topbar_right_image:
                    listener.onRightIconClick();
                    break;
                case R.id.topbar_center_text:
                    listener.onTitleClick();
                    break;

                case R.id.topbar_more_image:
                    listener.onMoreClick();
                    break;

                default:
                    break;
            }

        }
    };
    /**
     * Null until setTopBarBtnClickListener is called.
     */
    private TopBarButtonListener listener;

    public TopBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 与控件绑定
     */
    private void bindViews() {
        backIcon = (ImageView) findViewById(R.id.topbar_back_image);
        leftText = (TextView) findViewById(R.id.topbar_left_text);
        titleText = (TextView) findViewById(R.id.topbar_center_text);
        leftIcon = (ImageView) findViewById(R.id.topbar_left_image);
        rightIcon = (ImageView) findViewById(R.id.topbar_right_image);
        moreIcon = (ImageView) findViewById(R.id.topbar_more_image);
        extraIcon = (ImageView) findViewById(R.id.topbar_top_extra_icon);
        subtitleText = (TextView) findViewById(R.id.topbar_top_extra_title);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.divider_height_1px);
        // The bar's height is the top bar dimension minus the divider, so bar plus divider fill
        // that dimension: 48px and 1px give a 47px bar.
        int topBarHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height) - dividerHeight;

        // Inflated without a parent, so the layout params are set by hand on the next line.
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.top_bar, null);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                topBarHeight));
        addView(rootLayout);

        divider = new LinearLayout(context);
        divider.setBackgroundColor(getResources().getColor(R.color.divider));
        // The divider spans the full width at the divider height.
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
        addView(divider);

        // Must follow addView: findViewById only searches children that are already attached.
        bindViews();
        setClickListeners();
    }

    /**
     * 设置点击事件
     */
    private void setClickListeners() {
        backIcon.setOnClickListener(buttonClickListener);
        leftText.setOnClickListener(buttonClickListener);
        titleText.setOnClickListener(buttonClickListener);
        leftIcon.setOnClickListener(buttonClickListener);
        rightIcon.setOnClickListener(buttonClickListener);
        moreIcon.setOnClickListener(buttonClickListener);
    }

    /**
     * Created and added in initView.
     */
    private LinearLayout divider;

    /**
     * GONE, so the bar no longer reserves the divider's height.
     */
    public void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    public TopBarWidget setBackIcon(int iconRes) {
        this.backIcon.setImageResource(iconRes);
        return this;
    }

    /**
     * The argument is used as the right padding in pixels; the other three paddings stay as they
     * were.
     */
    public TopBarWidget setLeftIconPaddingRight(int iconRes) {
        leftIcon.setPadding(leftIcon.getPaddingLeft(), leftIcon.getPaddingTop(), iconRes, leftIcon.getPaddingBottom());
        return this;
    }

    public TopBarWidget setLeftIcon(int iconRes) {
        this.leftIcon.setImageResource(iconRes);
        return this;
    }

    /**
     * Same as for the left icon: the argument becomes the right padding in pixels.
     */
    public TopBarWidget setRightIconPaddingRight(int iconRes) {
        rightIcon.setPadding(rightIcon.getPaddingLeft(), rightIcon.getPaddingTop(), iconRes, rightIcon.getPaddingBottom());
        return this;
    }

    public TopBarWidget setRightIcon(int iconRes) {
        this.rightIcon.setImageResource(iconRes);
        return this;
    }

    public TopBarWidget setMoreIcon(int iconRes) {
        this.moreIcon.setImageResource(iconRes);
        return this;
    }

    public TopBarWidget setTitleRes(int stringRes) {
        this.titleText.setText(stringRes);
        return this;
    }

    public TopBarWidget setSubtitleRes(int stringRes) {
        subtitleText.setText(stringRes);
        return this;
    }

    public TopBarWidget setSubtitleText(String text) {
        subtitleText.setText(text);
        return this;
    }

    public TopBarWidget setRootBackgroundColor(String colorHex) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        rootLayout.setBackgroundColor(Color.parseColor(colorHex));
        return this;
    }

    /**
     * 设置leftText的可见性
     */
    public void setLeftTextVisible(boolean b) {
        // GONE rather than INVISIBLE, so the space is freed for the other views.
        leftText.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置返回键的显示隐藏
     */
    public void setBackIconVisible(boolean b) {
        backIcon.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置leftIcon的可见性
     */
    public void setLeftIconVisible(boolean b) {
        leftIcon.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置rightIcon的可见性
     */
    public void setRightIconVisible(boolean b) {
        rightIcon.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置顶部栏的点击事件
     */
    public void setTopBarBtnClickListener(TopBarButtonListener listener) {
        this.listener = listener;
    }

    /**
     * 更多按钮的显示隐藏
     */
    public void setMoreIconVisible(boolean b) {
        moreIcon.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisible(boolean b) {
        titleText.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setSubtitleVisible(boolean b) {
        subtitleText.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * 顶部按钮的点击监听器。
     */
    public interface TopBarButtonListener {
        void onLeftTextClick();

        void onRightIconClick();

        void onLeftIconClick();

        void onTitleClick();

        void onMoreClick();

        void onBackClick();
    }
}
