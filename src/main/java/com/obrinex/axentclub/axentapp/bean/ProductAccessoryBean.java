package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * Accessories of one product. categories names the accessory categories; each row of relations
 * holds, per category (same index), the id of a product in products that fits, 0 for none.
 */
public class ProductAccessoryBean {

    private List<String> categories;
    private List<List<Integer>> relations;
    private List<ProductsBean> products;

    /**
     * True when there are categories, products and at least one relation row, and every row has
     * one value per category.
     */
    public boolean check() {
        if (categories == null || categories.size() == 0 || products == null || products.size() == 0
                || relations == null || relations.size() == 0) {
            return false;
        }
        for (List<Integer> row : relations) {
            if (row == null || row.size() != categories.size()) {
                return false;
            }
        }
        return true;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<List<Integer>> getRelations() {
        return relations;
    }

    public List<ProductsBean> getProducts() {
        return products;
    }

    public static class ProductsBean {

        private int id;
        private String product_code;
        private String name;
        private String groupName;
        private String status;
        private String cover;
        private String currencySymbol;
        private String price;
        private String description;

        public int getId() {
            return id;
        }

        public String getProduct_code() {
            return product_code;
        }

        public String getName() {
            return name;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getStatus() {
            return status;
        }

        public String getCover() {
            return cover;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public String getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }
    }
}
