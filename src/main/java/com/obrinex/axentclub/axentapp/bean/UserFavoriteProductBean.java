package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * Favourites returned after adding a product to the favourites.
 */
public class UserFavoriteProductBean {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        private String id;

        public String getId() {
            return id;
        }
    }
}
