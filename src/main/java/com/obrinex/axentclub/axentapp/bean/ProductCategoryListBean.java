/*
 * Holds the list of top-level categories, each with an int id, a name and a cover string.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * Top-level product categories.
 */
public class ProductCategoryListBean {

    private List<ProductCategoryItem> items;

    public List<ProductCategoryItem> getItems() {
        return items;
    }

    public static class ProductCategoryItem {

        private int id;
        private String name;
        private String cover;

        public int getId() {
            return id;
        }

        /**
         * The only setter here: the id can be replaced after the item is built, while name and
         * cover keep what they hold.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }
    }
}
