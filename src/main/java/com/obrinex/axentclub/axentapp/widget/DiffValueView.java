/*
 * Shows one spec attribute as a title above a FlowLayout of StatusButton values, with at most one
 * value selected at a time. The first selection is the value equal to the activeValue passed to
 * the constructor. StatusButton handles each tap itself; valueListener then clears the other
 * buttons and tells the owner. Nothing is saved here: the owner reads the choice back through
 * getSelectDiffValue and getDiffFiled, and can disable values with updateStates.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.ProductDiffModel;

import java.util.ArrayList;
import java.util.List;

import app.util.ScreenUtils;

/**
 * 规格值选择视图：规格名称加一组规格值按钮
 */
public class DiffValueView extends LinearLayout {
    private Context context; // 上下文
    private ProductDiffModel diffModel;
    private DiffSelectionListener diffListener;
    /**
     * A raw List that holds only StatusButton objects, in the order of getDiffValueList.
     */
    private List valueViews; // 规格值按钮
    private FlowLayout flowLayout;
    private TextView titleView;

    public DiffValueView(Context context, ProductDiffModel diffModel,
                         String activeValue, DiffSelectionListener listener) {
        super(context);
        this.context = context;
        this.diffModel = diffModel;
        this.diffListener = listener;
        valueViews = new ArrayList();
        buildViews(activeValue);
    }

    /**
     * @Description 创建视图
     */
    private void buildViews(String selDiffValue) {

        setOrientation(VERTICAL);

        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.cl_black));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setText(diffModel.getDiffs().getName());
        titleView.setPadding(0, 0, 0, ScreenUtils.dpToPx(context, 10));
        addView(titleView);

        flowLayout = new FlowLayout(context);
        addView(flowLayout);
        List<String> diffValues = diffModel.getDiffValueList();
        for (String value : diffValues) {
            StatusButton valueBtn = new StatusButton(context, valueListener);
            valueBtn.setText(value);
            // The value is kept in showText as well as shown, because updateStates and
            // getSelectDiffValue compare showText, not the displayed text.
            valueBtn.setShowText(value);
            // When activeValue is null, no button starts selected; a null entry in the value list
            // would throw here.
            if (value.equals(selDiffValue)) {
                valueBtn.applyStatus(1);
            } else {
                valueBtn.applyStatus(0);
            }
            flowLayout.addView(valueBtn);
            flowLayout.requestLayout();
            valueViews.add(valueBtn);
        }
    }

    /**
     * 取消其他按钮的选中状态
     *
     * @param selectView 当前选中的按钮
     */
    private void deselectOthers(StatusButton selectView) {
        for (int i = 0; i < valueViews.size(); i++) {
            StatusButton codeView = (StatusButton) valueViews.get(i);
            // Only buttons at status 1 change; disabled ones keep status 3.
            if (codeView != selectView && codeView.getStatus() == 1) {
                codeView.applyStatus(0);
            }
        }
    }


    /**
     * 按钮点击后实现的事件
     */
    private StatusButton.StatusListener valueListener = new StatusButton.StatusListener() {
        @Override
        public void onSelect(StatusButton codeView) {
            // The tapped button has already set itself to status 1 before this callback, so it is
            // skipped and stays selected.
            deselectOthers(codeView);
            if (diffListener != null) {
                diffListener.onSelected();
            }
        }

        @Override
        public void onDeselect(StatusButton statusButton) {
            if (diffListener != null) {
                diffListener.onCleared();
            }
        }
    };

    /**
     * @Description 更新状态
     * @param availValues 可选值
     */
    public void updateStates(List<String> availValues) {
        // A null or empty list disables every value, including the selected one.
        if (availValues == null || availValues.size() == 0) {
            for (int i = 0; i < valueViews.size(); i++) {
                StatusButton codeView = (StatusButton) valueViews.get(i);
                codeView.applyStatus(3);
            }

        } else {
            for (int i = 0; i < valueViews.size(); i++) {
                StatusButton valueView = (StatusButton) valueViews.get(i);
                boolean available = false;
                for (String value : availValues) {
                    // Matching uses exact equals on showText: an available value "Red" enables a
                    // button whose showText is "Red", but not one with "red".
                    if (value.equals(valueView.getShowText())) {
                        available = true;
                        // Only buttons at status 3 go back to 0, so an available value that is
                        // already selected stays selected.
                        if (valueView.getStatus() == 3) {
                            valueView.applyStatus(0);
                        }
                        break;
                    }
                }
                if (!available) {
                    valueView.applyStatus(3);
                }
            }

        }
    }

    /**
     * @Description 获取规格字段
     */
    public String getDiffFiled() {
        return diffModel.getDiffs().getField();
    }

    /**
     * @Description 获取选中的规格值
     */
    public String getSelectDiffValue() {
        // Returns the first value at status 1 in list order, or null when none is selected,
        // including when updateStates has disabled the selected one.
        for (int i = 0; i < valueViews.size(); i++) {
            StatusButton valueView = (StatusButton) valueViews.get(i);
            if (valueView.getStatus() == 1) {
                return valueView.getShowText();
            }
        }
        return null;
    }

    public interface DiffSelectionListener {
        void onSelected();

        void onCleared();
    }
}
