/*
 * Builds one horizontal accessory entry: an inflated card with cover, name plus product code and
 * price, and next to it a "view" tag that opens the product detail page. The constructor builds
 * the layout before binding data, because bindData writes into the views that buildLayout looks
 * up. Tapping the card moves the status field between 0 and 1 and then tells the listener. Status
 * 3 is only set from outside through applyStatus. Products with a null group name cannot be
 * selected, and their tag leads nowhere.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.ProductDetailActivity;
import com.obrinex.axentclub.axentapp.bean.ProductAccessoryBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.ScreenUtils;

/**
 * 配件选择项：封面、名称、价格及查看按钮
 */
public class AccessoryItemView extends LinearLayout {
    private Context context; // 上下文
    private ProductAccessoryBean.ProductsBean product; // 商品信息
    private AccessoryItemListener listener; // 监听事件
    private boolean selectable; // 为true时已选项不能取消选择
    /**
     * Starts at 0 until a caller applies a status, so a fresh item counts as selectable even
     * before applyStatus runs.
     */
    private int status; // 状态，0、可选 1、已选 3、不可选

    private View itemView;
    private TextView nameView, priceView, tagView;
    private ImageView coverView;

    public AccessoryItemView(Context context, ProductAccessoryBean.ProductsBean product,
                             AccessoryItemListener listener, boolean selectable) {
        super(context);
        this.context = context;
        this.product = product;
        this.listener = listener;
        this.selectable = selectable;
        buildLayout();
        bindData();
    }

    /**
     * 创建布局
     */
    private void buildLayout() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        // Inflated with a null parent, so the root's own layout attributes are ignored; the 190 by
        // 70 dp params added below decide the card size.
        itemView = LayoutInflater.from(context).inflate(R.layout.layout_accessory_item, null);
        coverView = (ImageView) itemView.findViewById(R.id.img_cover);
        nameView = (TextView) itemView.findViewById(R.id.txt_name);
        priceView = (TextView) itemView.findViewById(R.id.txt_price);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 没有组合组名的商品不能在这里选择
                if (product.getGroupName() == null)
                    return;
                // Status 3 has no case here, and applyStatus(3) also disables the card, so taps on
                // an unavailable item change nothing.
                switch (status) {
                    case 0:
                        // The new status is applied before the listener runs, so a listener that
                        // scans sibling items, as CategoryAccessoryView.saveSelection does,
                        // already sees this item as selected.
                        applyStatus(1);
                        if (listener != null)
                            listener.onSelect(AccessoryItemView.this);
                        break;
                    case 1:
                        // Deselecting only happens when selectable is false; with selectable true,
                        // a second tap on a selected card is ignored, and only selecting another
                        // item clears it.
                        if (!selectable) {
                            applyStatus(0);
                            if (listener != null)
                                listener.onDeselect(AccessoryItemView.this);
                        }
                        break;
                }
            }
        });
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ScreenUtils.dpToPx(context, 190),
                ScreenUtils.dpToPx(context, 70)
        );
        // The card is added first and the tag second, so the tag sits to its right, and BOTTOM
        // gravity lines the tag up with the bottom of the 70 dp card.
        addView(itemView, itemParams);

        tagView = new TextView(context);
        tagView.setPadding(
                ScreenUtils.dpToPx(context, 15), 0,
                ScreenUtils.dpToPx(context, 15), ScreenUtils.dpToPx(context, 5)
        );
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tagView.setTextColor(context.getResources().getColor(R.color.cl_blue_light));
        tagView.setText(R.string.goods_view);
        Drawable drawable = null;
        // A grouped product keeps the light blue text with the arrow icon, and an ungrouped one
        // gets grey text with the info icon, which matches the click handler below, where only
        // grouped products navigate.
        if (product.getGroupName() != null) {
            drawable = context.getResources().getDrawable(R.drawable.ic_right_btn);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.ic_goods_info);
            tagView.setTextColor(Color.GRAY);
        }
        // setCompoundDrawables draws using the drawable's bounds, so the bounds must be set to its
        // minimum size first or the icon has no size.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tagView.setCompoundDrawables(null,drawable,null,null);
        tagView.setCompoundDrawablePadding(ScreenUtils.dpToPx(context, 4));
        // The product is stored as the view's tag and read back in the click handler, which checks
        // the group name again before opening the detail page.
        tagView.setTag(product);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductAccessoryBean.ProductsBean bean = (ProductAccessoryBean.ProductsBean) view.getTag();
                if (bean.getGroupName() != null){
                    ProductDetailActivity.startByProductCode(getContext(), bean.getProduct_code());
                }
            }
        });
        addView(tagView);

        // INVISIBLE rather than GONE keeps the tag's space, so a "Standby" product's card lines up
        // with the others in the row.
        if("Standby".equals(product.getStatus())){
            tagView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        if (!TextUtils.isEmpty(product.getCover()))
            ImageLoader.getInstance().displayImage(product.getCover(), coverView);
        // Name and code are joined with no separator: name "A" and code "B1" show "AB1", and if
        // both are empty the name view shows an empty string.
        String title = "";
        if (!TextUtils.isEmpty(product.getName()))
            title += product.getName();
        if (!TextUtils.isEmpty(product.getProduct_code()))
            title += product.getProduct_code();
        nameView.setText(title);

        String priceStr = "";
        String currencySymbol = product.getCurrencySymbol();
        String formatPrice = product.getPrice();
        // The price falls back in three steps: symbol plus price when both are non-empty (symbol
        // "S" and price "12.50" give "S12.50"), otherwise the description when it contains the
        // fullwidth yen sign U+FFE5, otherwise the unpriced string resource.
        if (!TextUtils.isEmpty(currencySymbol) && !TextUtils.isEmpty(formatPrice)) {
            priceStr += currencySymbol + formatPrice;
        } else if (!TextUtils.isEmpty(product.getDescription())
                && product.getDescription().contains("\uffe5")) {
            priceStr += product.getDescription();
        } else {
            priceStr += getResources().getString(R.string.unpriced);
        }
        priceView.setText(priceStr);
    }

    /**
     * 改变状态
     *
     * @param status 状态：0、可选 1、已选 3、不可选
     */
    public void applyStatus(int status) {
        // The field is stored before the visuals change; a value other than 0, 1 or 3 is stored
        // but changes nothing on screen.
        this.status = status;
        switch (status) {
            case 0:
                itemView.setBackgroundResource(R.drawable.btn_status_info_normal);
                itemView.setAlpha(1.0f);
                itemView.setEnabled(true);
                break;
            case 1:
                itemView.setBackgroundResource(R.drawable.accessory_item_selected);
                itemView.setEnabled(true);
                break;
            case 3:
                itemView.setBackgroundResource(R.drawable.btn_status_info_normal);
                itemView.setAlpha(0.2f);
                itemView.setEnabled(false);
                break;
        }
    }

    /**
     * Returns 0 when there is no product, the same value CategoryAccessoryView saves to mean that
     * nothing is selected.
     */
    public int getProductId() {
        if (product != null)
            return product.getId();
        else
            return 0;
    }

    /**
     * getStatus:获取状态 0、可选 1、已选 3、不可选
     */
    public int getStatus() {
        return status;
    }

    /**
     * setStatus:设置状态 0、可选 1、已选 3、不可选
     */
    public void setStatus(int status) {
        // Stores the value only, without changing the background, alpha or enabled state, unlike
        // applyStatus.
        this.status = status;
    }

    /**
     * Both callbacks run after the item has already changed its own status.
     */
    public interface AccessoryItemListener {
        void onSelect(AccessoryItemView view);

        void onDeselect(AccessoryItemView view);
    }
}
