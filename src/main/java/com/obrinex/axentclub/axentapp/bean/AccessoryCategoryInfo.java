package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * One accessory category of a product group with the ids of the products it offers.
 */
public class AccessoryCategoryInfo {

    private int categoryIndex;
    private List<Integer> productIdList;

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public List<Integer> getProductIdList() {
        return productIdList;
    }

    public void setProductIdList(List<Integer> productIdList) {
        this.productIdList = productIdList;
    }
}
