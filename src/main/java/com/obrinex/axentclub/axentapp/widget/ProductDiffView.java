/*
 * Shows one DiffValueView row per ProductDiffModel and keeps their selectable values consistent
 * through a shared ProductGroupCalculate. Whenever a row's selection changes, refreshDiffs
 * recomputes each row's allowed values from the other rows' choices. When every row has a value,
 * the matching product is looked up and stored in the calculator, and the listener hears true.
 * Otherwise any stored product is cleared and the listener hears false. setGroupCalculate must run
 * before bindDiffModels, which reads default values from the calculator, and
 * setSelectProductListener before the user makes a selection.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obrinex.axentclub.axentapp.bean.ProductDiffModel;
import com.obrinex.axentclub.axentapp.bean.ProductGroupDetail;
import app.productgroup.ProductGroupCalculate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 根据传进来的 diff对象 列表动态显示 diffItemView
 */
public class ProductDiffView extends LinearLayout {
    private Context context;
    private List diffModels;
    private ProductGroupCalculate groupCalculate;
    private SelectProductListener selectProductListener;

    /**
     * This runs after any DiffValueView changes. Options are refreshed first so that the
     * completeness check and lookup below see the new state.
     */
    private DiffValueView.DiffSelectionListener diffSelectListener = new DiffValueView.DiffSelectionListener() {
        @Override
        public void onSelected() {
            // 先更新一遍 diff选项
            refreshDiffs();

            // 判断是否所有diff都被选择
            if (allDiffsSelected()) {
                // 如果所有diff都选择了，找到对应分组的 产品
                ProductGroupDetail.ProductDetail detail = groupCalculate.findProductByFields(getAllSelectedDiff());
                // 找到正确的分组
                if (detail != null) {
                    // 设置到 groupCalculate 中
                    groupCalculate.setSelectedProduct(detail);
                    // 告知 SelectProductListener
                    selectProductListener.onProductSelected(true);
                    return;
                }
            }

            // 如果没找到，保证没有选择的Product
            if (groupCalculate.getSelectedProduct() != null) {
                groupCalculate.setSelectedProduct(null);
                selectProductListener.onProductSelected(false);
            }
        }

        // A cleared row leaves the set incomplete, so no lookup is tried; any stale selected
        // product is simply dropped.
        @Override
        public void onCleared() {
            // 刷新 diff选项
            refreshDiffs();
            // 如果清除了选择，保证 没有选择中的Product
            if (groupCalculate.getSelectedProduct() != null) {
                groupCalculate.setSelectedProduct(null);
                selectProductListener.onProductSelected(false);
            }
        }
    };

    public ProductDiffView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ProductDiffView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * 所有diff是否都已经选择
     */
    private boolean allDiffsSelected() {
        // With no rows the answer is false, so an unbound view never triggers a product lookup.
        int count = getChildCount();
        if (count == 0) {
            return false;
        }

        for (int i = 0; i < count; i++) {
            // Every child is cast to DiffValueView. bindDiffModels adds only those.
            DiffValueView itemView = (DiffValueView)getChildAt(i);
            if (TextUtils.isEmpty(itemView.getSelectDiffValue())) {
                return false;
            }
        }

        return true;
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    /**
     * 获取已选择的 所有diff 数据[field, field value]
     */
    private HashMap<String, String> getAllSelectedDiff() {
        // Returns null when there are no rows; refreshDiffs then passes null filters to the
        // calculator.
        int count = getChildCount();
        if (count == 0) {
            return null;
        }

        HashMap<String, String> filters = new HashMap<>();
        for (int i = 0; i < count; i++) {
            DiffValueView itemView = (DiffValueView)getChildAt(i);
            // Rows with an empty value are left out, so the map holds only the fields that are
            // actually chosen. If two rows share a field, the later row's value wins.
            if (!TextUtils.isEmpty(itemView.getSelectDiffValue())) {
                filters.put(itemView.getDiffFiled(), itemView.getSelectDiffValue());
            }
        }

        return filters;
    }

    /**
     * 根据已经选择的filter来刷新子选项的可选属性
     * 特殊场景，如果现在要刷新的diff已经有了 值，需要先剔除，计算，最后再放回去
     */
    private void refreshDiffs() {
        // 获取现在选择的 所有 Diff数据列表（包含了正在要刷新的选项，所以需要先剔除正要刷新的Diff）
        HashMap<String, String> filters = getAllSelectedDiff();

        // 要刷新的diff 的 field
        String removedField = null;
        // 要刷新的diff 的 value
        String removedValue = null;

        int count = getChildCount();
        // Example with rows A=x and B unset. For A, the filter {A:x} has A removed, so A's options
        // are computed from {}. A:x is then put back, and B's options are computed from {A:x}.
        // Each row is therefore filtered only by the other rows, so its own current value stays
        // offered.
        for (int i = 0; i < count; i++) {
            DiffValueView itemView = (DiffValueView)getChildAt(i);
            if (filters != null && filters.containsKey(itemView.getDiffFiled())) {
                // 先保存正要刷新的diff field和value
                removedField = itemView.getDiffFiled();
                removedValue = filters.get(removedField);
                // 再从map中剔除
                filters.remove(removedField);
            } else {
                // Reset on each pass so an earlier row's field is not put back a second time.
                removedField = null;
            }

            // 刷新选项
            itemView.updateStates(this.groupCalculate.getFilteredFieldValues(filters, itemView.getDiffFiled()));

            // 之前剔除的diff还需要再补上
            if (removedField != null) {
                filters.put(removedField, removedValue);
            }
        }
    }

    public void bindDiffModels(List diffModels) {
        // An empty or null list returns early and leaves any existing rows and diffModels as they
        // were.
        if (diffModels == null || diffModels.size() == 0) {
            return;
        }

        this.diffModels = diffModels;

        // 如果之前有的话，清空
        if (getChildCount() > 0) {
            removeAllViews();
        }

        for (Iterator iterator = this.diffModels.iterator(); iterator.hasNext();) {
            ProductDiffModel diffModel = (ProductDiffModel)iterator.next();
            // Each row starts on whatever value the calculator reports for its field, which can be
            // null.
            String defaultValue = this.groupCalculate.getSelectedFieldValue(diffModel.getDiffs().getField());
            DiffValueView itemView = new DiffValueView(this.context, diffModel, defaultValue, this.diffSelectListener);
            addView(itemView);
        }

        // 再填充完数据后做一次刷新动作
        refreshDiffs();
    }

    public void setGroupCalculate(ProductGroupCalculate groupCalculate) {
        this.groupCalculate = groupCalculate;
    }

    public void setSelectProductListener(SelectProductListener selectProductListener) {
        this.selectProductListener = selectProductListener;
    }

    /**
     * Called only when the outcome changes: true after a complete selection matched a product,
     * false when a previously stored product was cleared.
     */
    public interface SelectProductListener {
        /**
         * 确定 产品 变化时 发生触发
         * @param exact true: 完全 找到 产品 false: 没找到
         */
        void onProductSelected(boolean exact);
    }
}
