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

        public static class UserFavoriteItemProduct {

            private String product_code;
            private String name;
            private String summary;
            private String cover;
            private String currencySymbol;
            private String price;
            private String dailySellingPrice;

            public String getProduct_code() {
                return product_code;
            }

            public String getName() {
                return name;
            }

            public String getSummary() {
                return summary;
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

            public String getDailySellingPrice() {
                return dailySellingPrice;
            }
        }
    }
}
