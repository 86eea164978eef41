package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * One selectable difference of a product group (for example a colour) with the values its
 * products offer.
 */
public class ProductDiffModel {

    private ProductGroupDetail.DiffsBean diffs;
    private List<String> diffValueList;

    public ProductDiffModel(ProductGroupDetail.DiffsBean diffs, List<String> diffValueList) {
        this.diffs = diffs;
        this.diffValueList = diffValueList;
    }

    public ProductGroupDetail.DiffsBean getDiffs() {
        return diffs;
    }

    public List<String> getDiffValueList() {
        return diffValueList;
    }
}
