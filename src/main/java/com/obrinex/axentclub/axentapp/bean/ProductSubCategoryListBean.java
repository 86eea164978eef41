/*
 * Holds one category's int id and title together with its sub-categories, each described by id,
 * code, name, cover and status strings.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * A category with its sub-categories.
 */
public class ProductSubCategoryListBean {

    private int id;
    private String title;
    private List<ProductSubCategory> subCategoryList;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ProductSubCategory> getSubCategoryList() {
        return subCategoryList;
    }

    public static class ProductSubCategory {

        /**
         * Unlike the parent's int id, a sub-category's id is text; it and the name are the two
         * fields callers can overwrite through setters.
         */
        private String id;
        private String code;
        private String name;
        private String cover;
        private String status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover() {
            return cover;
        }

        public String getStatus() {
            return status;
        }
    }
}
