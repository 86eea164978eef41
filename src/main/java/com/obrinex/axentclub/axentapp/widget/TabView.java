/*
 * A vertical tab item with an icon above a label, whose text and icons are chosen by tabType from
 * 1 to 5. The label text is set while the layout is built, but the icon image is set only in
 * setEnabled, so the owner's call to it decides which icon shows. Enabled shows the normal icon
 * with black text; disabled shows the highlighted icon with the selected tab color. position is
 * only stored for the owner to read back.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;

/**
 * @note tab项，图标在上、文字在下
 */
public class TabView extends LinearLayout {
    private Context context;
    /**
     * Any other value leaves the label blank and sets no icon.
     */
    private int tabType; // tab项类型，1~5
    /**
     * Stored only so getPosition can return it; it has no effect on layout.
     */
    private int position;
    private ImageView iconView;
    private TextView labelView;

    public TabView(Context context, int tabType, int position) {
        super(context);
        this.context = context;
        this.tabType = tabType;
        this.position = position;
        initLayout();
    }

    private void buildIcon() {
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams iconParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The width wraps the content but the height comes from a dimension resource, so every
        // tab's icon row has the same height, and the CENTER scale type centers the image without
        // scaling it.
        iconParams.height = getResources().getDimensionPixelSize(R.dimen.tab_view_icon_height);
        iconParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.tab_view_icon_margin_top);
        iconView.setLayoutParams(iconParams);
        addView(iconView);
    }

    private void buildLabel() {
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Types map to labels as 1 info, 2 product, 3 find dealer, 4 service, 5 mine.
        switch (tabType) {
            case 1:
                labelView.setText(R.string.info);
                break;
            case 2:
                labelView.setText(R.string.product);
                break;
            case 3:
                labelView.setText(R.string.find_dealer);
                break;
            case 4:
                labelView.setText(R.string.service);
                break;
            case 5:
                labelView.setText(R.string.mine);
                break;
            default:
                break;
        }
        LayoutParams labelParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.tab_view_label_margin_top);
        labelView.setLayoutParams(labelParams);
        addView(labelView);
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // The icon is added before the label, which puts the icon on top in the vertical layout.
        buildIcon();
        buildLabel();
    }

    public int getPosition() {
        return position;
    }

    public int getTabType() {
        return tabType;
    }

    /**
     * Disabled means the current tab (its owner disables it so a tap on it does nothing): selected
     * text colour and the _sel icons. Enabled shows the normal icons and black text. tabType 3
     * maps to purchase and 4 to service.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The icon's enabled state follows the tab, but the label's does not; only its color
        // changes below.
        iconView.setEnabled(enabled);
        if (!enabled) {
            labelView.setTextColor(getResources().getColor(R.color.cl_tab_selected));
            // Case 4 comes before case 3, but switch order has no effect, and each type still
            // picks its own drawable.
            switch (tabType) {
                case 1:
                    iconView.setImageResource(R.drawable.fmt_f_information_sel);
                    break;
                case 2:
                    iconView.setImageResource(R.drawable.fmt_f_product_sel);
                    break;
                case 4:
                    iconView.setImageResource(R.drawable.fmt_f_service_sel);
                    break;
                case 3:
                    iconView.setImageResource(R.drawable.fmt_f_purchase_sel);
                    break;
                case 5:
                    iconView.setImageResource(R.drawable.fmt_f_me_sel);
                    break;
                default:
                    break;
            }
        } else {
            labelView.setTextColor(getResources().getColor(R.color.cl_black));
            switch (tabType) {
                case 1:
                    iconView.setImageResource(R.drawable.main_tab_icon_news);
                    break;
                case 2:
                    iconView.setImageResource(R.drawable.main_tab_icon_product);
                    break;
                case 4:
                    iconView.setImageResource(R.drawable.main_tab_icon_service);
                    break;
                case 3:
                    iconView.setImageResource(R.drawable.main_tab_icon_buy);
                    break;
                case 5:
                    iconView.setImageResource(R.drawable.main_tab_icon_mine);
                    break;
                default:
                    break;
            }
        }
    }
}
