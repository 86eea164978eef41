/*
 * Read-only holder for one case's detail: it has no setters, so values arrive only through the
 * private fields. The nested product type carries what a product row needs, namely a code, a name,
 * a description and a cover.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One case: its name, text, cover pictures and the products it shows.
 */
public class CaseDetailBean {

    private String name;
    private String content;
    private ArrayList<String> covers;
    private List<CaseDetailProduct> products;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getCovers() {
        return covers;
    }

    public List<CaseDetailProduct> getProducts() {
        return products;
    }

    /**
     * Product shown inside a case; getProduct_code keeps the field's underscore spelling.
     */
    public static class CaseDetailProduct {

        private String product_code;
        private String name;
        private String description;
        private String cover;

        public String getProduct_code() {
            return product_code;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getCover() {
            return cover;
        }
    }
}
