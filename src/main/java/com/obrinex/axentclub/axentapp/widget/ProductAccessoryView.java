/*
 * Builds a vertical list with one CategoryAccessoryView per AccessoryCategoryInfo, handing each
 * child the shared ProductGroupCalculate, essential flag and selection listener. Once the group
 * calculator's state has changed, recalculate asks it for the compatible values of each child's
 * category index and pushes them into that child. The accessoryViews list mirrors the children in
 * the order they were added, so it and the view hierarchy must be rebuilt together.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obrinex.axentclub.axentapp.bean.AccessoryCategoryInfo;
import app.productgroup.ProductGroupCalculate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能类似 ProductDiffView
 * 多了个根据分组兼容情况过滤 配件 选项的功能
 */
public class ProductAccessoryView extends LinearLayout {
    private Context context;
    private List categories;
    private ProductGroupCalculate groupCalculate;
    /**
     * Typed copy of the child rows, kept in step with the view hierarchy so recalculate can walk
     * them without casting getChildAt results.
     */
    private List accessoryViews;
    private CategoryAccessoryView.CategorySelectionListener productSelectChangeListener;
    private boolean essential;

    public ProductAccessoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ProductAccessoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        accessoryViews = new ArrayList();
    }

    /**
     * Does nothing while no categories are bound; otherwise groupCalculate must already be set,
     * since every row queries it by its category index.
     */
    public void recalculate() {
        for (Iterator iterator = accessoryViews.iterator(); iterator.hasNext();) {
            CategoryAccessoryView itemView = (CategoryAccessoryView)iterator.next();
            itemView.updateStates(this.groupCalculate.getCompatibleValues(itemView.getCategoryIndex()));
        }
    }

    /**
     * The group calculator, essential flag and listener are handed to each CategoryAccessoryView as it is
     * built, so their setters must run before this call to affect the new children.
     */
    public void bindCategories(List categories) {
        this.categories = categories;

        // 如果之前有的话，清空
        if (getChildCount() > 0) {
            removeAllViews();
        }
        // Cleared even when there were no children so recalculate never updates rows that are no
        // longer attached.
        accessoryViews.clear();

        // A null or empty list leaves the view empty, but the categories field still keeps that
        // value.
        if (categories == null || categories.size() == 0) {
            return;
        }

        for (Iterator iterator = categories.iterator(); iterator.hasNext();) {
            AccessoryCategoryInfo block = (AccessoryCategoryInfo)iterator.next();
            CategoryAccessoryView itemView = new CategoryAccessoryView(this.context, this.groupCalculate, block, this.essential, this.productSelectChangeListener);

            addView(itemView);
            accessoryViews.add(itemView);
        }
    }

    public CategoryAccessoryView.CategorySelectionListener getProductSelectChangeListener() {
        return productSelectChangeListener;
    }

    public void setEssential(boolean essential) {
        this.essential = essential;
    }

    public void setGroupCalculate(ProductGroupCalculate groupCalculate) {
        this.groupCalculate = groupCalculate;
    }

    public void setProductSelectChangeListener(CategoryAccessoryView.CategorySelectionListener productSelectChangeListener) {
        this.productSelectChangeListener = productSelectChangeListener;
    }
}
