/*
 * Shows one accessory category as a title above a horizontally scrolling row of AccessoryItemView
 * cards, and keeps the category's single choice in a ProductGroupCalculate. Items are built from
 * the category's product id list, and the id the data source holds as selected starts at status 1.
 * When an item is tapped, the shared itemListener clears the other items, writes the chosen
 * product id (or 0) back through setSelectedValue, and then tells the category listener.
 * updateStates lets the owner grey out products that are not in an allowed list.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.AccessoryCategoryInfo;
import com.obrinex.axentclub.axentapp.bean.ProductAccessoryBean;

import java.util.ArrayList;
import java.util.List;

import app.productgroup.ProductGroupCalculate;
import app.util.ScreenUtils;

/**
 * 一个配件分类：标题加一行可横向滚动的配件项
 */
public class CategoryAccessoryView extends LinearLayout {
    private Context context; // 上下文
    private ProductGroupCalculate dataSource;
    private AccessoryCategoryInfo categoryInfo;
    /**
     * A raw List that holds only AccessoryItemView objects, in product id order, so every loop
     * casts its elements back.
     */
    private List itemViews; // 本分类的配件项
    private boolean selectable; // 为true时已选项不能取消选择
    private CategorySelectionListener categoryListener;

    public CategoryAccessoryView(Context context, ProductGroupCalculate dataSource,
                                 AccessoryCategoryInfo categoryInfo,
                                 boolean selectable, CategorySelectionListener listener) {
        super(context);
        this.context = context;
        this.dataSource = dataSource;
        this.categoryInfo = categoryInfo;
        this.selectable = selectable;
        itemViews = new ArrayList();
        this.categoryListener = listener;
        buildViews();
    }

    /**
     * 创建视图
     */
    private void buildViews() {

        setOrientation(VERTICAL);

        TextView titleView = new TextView(context);
        titleView.setTextColor(context.getResources().getColor(R.color.cl_black));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setPadding(0, ScreenUtils.dpToPx(context, 10), 0, ScreenUtils.dpToPx(context, 10));
        titleView.setText(dataSource.getCategoryName(categoryInfo.getCategoryIndex()));
        addView(titleView);

        // The selected id is read once, at build time; later changes in the data source reach
        // these items only through taps or updateStates.
        int selectedId = dataSource.getSelectedValue(categoryInfo.getCategoryIndex());
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(HORIZONTAL);
        List<Integer> productIds = categoryInfo.getProductIdList();
        // Ids of 0 are skipped, and ids the data source has no bean for get no item, so itemViews
        // can be shorter than the id list.
        for (int id : productIds) {
            if (id == 0)
                continue;
            ProductAccessoryBean.ProductsBean productBean = dataSource.getProductBeanById(id);
            if (productBean != null) {
                // itemListener is a field initializer, and those run before the constructor body
                // that calls buildViews, so the listener is already set here.
                AccessoryItemView itemView = new AccessoryItemView(
                        context, productBean, itemListener, selectable);
                // If the saved id is 0 or not in the list, every item starts at status 0.
                if (id == selectedId) {
                    itemView.applyStatus(1);
                } else {
                    itemView.applyStatus(0);
                }
                itemLayout.addView(itemView);

                itemViews.add(itemView);
            }
        }

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.addView(itemLayout);
        addView(scrollView);
    }

    /**
     * Only items at status 1 are reset; items marked unavailable with status 3 keep that state.
     */
    private void deselectOthers(AccessoryItemView selectView) {
        for (int i = 0; i < itemViews.size(); i++) {
            AccessoryItemView itemView = (AccessoryItemView) itemViews.get(i);
            if (itemView != selectView && itemView.getStatus() == 1) {
                itemView.applyStatus(0);
            }
        }
    }

    /**
     * 保存本分类当前选中的商品id，没有选中时保存0
     */
    private void saveSelection() {
        // Starts at 0, so a category with nothing selected saves 0; if several items were at
        // status 1, the last one in list order would win.
        int selectedId = 0;
        for (int i = 0; i < itemViews.size(); i++) {
            AccessoryItemView itemView = (AccessoryItemView) itemViews.get(i);
            if (itemView.getStatus() == 1)
                selectedId = itemView.getProductId();
        }
        dataSource.setSelectedValue(categoryInfo.getCategoryIndex(), selectedId);
    }

    /**
     * onSelect runs deselectOthers before saveSelection so the scan finds only the newly tapped
     * item; in the other order, an earlier choice later in the list would be the one saved.
     */
    private AccessoryItemView.AccessoryItemListener itemListener = new AccessoryItemView.AccessoryItemListener() {
        @Override
        public void onDeselect(AccessoryItemView view) {
            saveSelection();
            if (categoryListener != null) {
                categoryListener.onCleared();
            }
        }

        @Override
        public void onSelect(AccessoryItemView view) {
            deselectOthers(view);
            saveSelection();
            if (categoryListener != null) {
                categoryListener.onSelected();
            }
        }
    };


    /**
     * 更新状态，不在可选列表中的配件设为不可选
     */
    public void updateStates(List<Integer> availProducts) {
        // A null or empty list marks every item unavailable, including a selected one, but the
        // value held in the data source is not changed here.
        if (availProducts == null || availProducts.size() == 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                AccessoryItemView itemView = (AccessoryItemView) itemViews.get(i);
                itemView.applyStatus(3);
            }

        } else {
            for (int i = 0; i < itemViews.size(); i++) {
                AccessoryItemView itemView = (AccessoryItemView) itemViews.get(i);
                boolean available = false;
                for (Integer productId : availProducts) {
                    // The Integer is unboxed and compared by value with the int id, so a null
                    // entry in the list would throw NullPointerException.
                    if (productId == itemView.getProductId()) {
                        available = true;
                        // Only items that were unavailable go back to 0, so an available item that
                        // is already selected stays selected.
                        if (itemView.getStatus() == 3) {
                            itemView.applyStatus(0);
                        }
                        break;
                    }
                }
                if (!available) {
                    itemView.applyStatus(3);
                }
            }

        }
    }

    /**
     * Returns 0 when categoryInfo is null, which looks the same as a real index of 0.
     */
    public int getCategoryIndex() {
        if (categoryInfo != null)
            return categoryInfo.getCategoryIndex();
        else
            return 0;
    }
    public interface CategorySelectionListener{
        void onSelected();
        void onCleared();
    }
}
