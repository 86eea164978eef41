/*
 * Wraps the item list of the product search hot page; Gson fills items, and each item carries a
 * product's id, name, covers, category, status and minimum price with its currency symbol.
 */
package com.obrinex.axentclub.axentapp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class: ProductSearchHotBean
 * Description: 产品搜索热门页面bean
 */
public class ProductSearchHotBean {

    /**
     * Stays null when the JSON has no items array, so callers should check before iterating.
     */
    private List<ProductSearchHotItem> items;

    public List<ProductSearchHotItem> getItems() {
        return items;
    }

    public void setItems(List<ProductSearchHotItem> items) {
        this.items = items;
    }

    /**
     * Declared as a non-static inner class, so Java code that creates one needs an enclosing
     * ProductSearchHotBean instance, as in hot.new ProductSearchHotItem().
     */
    public class ProductSearchHotItem {
        private String categoryId;
        private List<String> covers;
        private String currencySymbol;
        private String description;
        private int id;
        /**
         * Filled from the JSON key "min-price" and kept as a String, so any numeric use needs
         * parsing by the caller.
         */
        @SerializedName(value = "min-price")
        private String minPrice;
        private String name;
        private String status;

        public String getCategoryId() {
            return categoryId;
        }

        public List<String> getCovers() {
            return covers;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public String getMinPrice() {
            return minPrice;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setCovers(List<String> covers) {
            this.covers = covers;
        }

        public void setCurrencySymbol(String currencySymbol) {
            this.currencySymbol = currencySymbol;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMinPrice(String minPrice) {
            this.minPrice = minPrice;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
