/*
 * Carries one page of product groups: a title, the cursor string for the next page, and a list of
 * nested product summaries. Each summary has an id, name, description, status text plus a list of
 * further statuses, cover strings, a minimum daily selling price, and video and 360-view flags.
 * Every member is a getter over a field with no setter, so the class neither computes nor checks
 * anything.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of product groups; offset is the cursor of the next page (end-of-pagination at the end).
 */
public class ProductCategoryGroup {

    private String title;
    private String offset;
    private List<ProductItemsBean> items;

    public String getTitle() {
        return title;
    }

    public String getOffset() {
        return offset;
    }

    public List<ProductItemsBean> getItems() {
        return items;
    }

    public static class ProductItemsBean {

        private int id;
        private String name;
        private String description;
        private String status;
        private ArrayList<String> multipleStatus;
        private List<String> covers;
        /**
         * Kept as text, so any arithmetic or formatting is left to the caller.
         */
        private String minDailySellingPrice;
        private boolean video;
        private boolean view360;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getStatus() {
            return status;
        }

        public ArrayList<String> getMultipleStatus() {
            return multipleStatus;
        }

        public List<String> getCovers() {
            return covers;
        }

        public String getMinDailySellingPrice() {
            return minDailySellingPrice;
        }

        public boolean isVideo() {
            return video;
        }

        public boolean isView360() {
            return view360;
        }
    }
}
