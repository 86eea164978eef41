/*
 * Holds the full store list; each store carries code, name, city, address, business time, one
 * cover and a list of covers, all as strings.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * All stores.
 */
public class StoreListBean {

    private ArrayList<StoreItem> stores;

    public ArrayList<StoreItem> getStores() {
        return stores;
    }

    /**
     * Serializable, so it can travel in an Intent.
     */
    public static class StoreItem implements Serializable {

        private String code;
        private String name;
        private String city;
        private String address;
        private String businessTime;
        private String cover;
        /**
         * Declared as ArrayList, which implements Serializable, so serializing a StoreItem cannot
         * fail on this field the way an arbitrary List implementation could.
         */
        private ArrayList<String> covers;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getCity() {
            return city;
        }

        public String getAddress() {
            return address;
        }

        public String getBusinessTime() {
            return businessTime;
        }

        public String getCover() {
            return cover;
        }

        public ArrayList<String> getCovers() {
            return covers;
        }
    }
}
