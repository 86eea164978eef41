package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * The user's favourites.
 */
public class UserFavoriteListBean {

    private List<UserFavoriteItem> items;

    public List<UserFavoriteItem> getItems() {
        return items;
    }

    /**
     * One favourite; checked is local selection state.
     */
    public static class UserFavoriteItem {

        private String id;
        private boolean checked;
        private UserFavoriteItemProduct product;

        public String getId() {
            return id;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public UserFavoriteItemProduct getProduct() {
            return product;
        }

        /**
         * A favourite's product has the same fields as a cart row's.
         */
        public static class UserFavoriteItemProduct extends UserCartListBean.ItemsBean.ProductBean {
        }
    }
}
