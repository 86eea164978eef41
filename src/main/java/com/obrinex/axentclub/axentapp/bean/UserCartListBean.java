/*
 * Holds the user's cart as a list of rows; each row pairs an id and a quantity with a product
 * summary carrying code, name, summary, cover, currency symbol, price and daily selling price, all
 * as text. Row and product are both Serializable. Quantity and the checked flag are the only
 * values callers can change.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's cart.
 */
public class UserCartListBean {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One cart row; checked is local selection state. Serializable, so it can travel in an Intent.
     */
    public static class ItemsBean implements Serializable {

        private String id;
        private int count;
        private boolean checked;
        private ProductBean product;

        public String getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        /**
         * Accepts any int, zero and negatives included; nothing here checks the quantity.
         */
        public void setCount(int count) {
            this.count = count;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public ProductBean getProduct() {
            return product;
        }

        /**
         * Must be Serializable as well: ItemsBean holds it in a field, and serializing a row whose
         * product is not Serializable throws NotSerializableException.
         */
        public static class ProductBean implements Serializable {

            private String product_code;
            private String name;
            private String summary;
            private String cover;
            private String currencySymbol;
            /**
             * Kept as text next to a separate currency symbol; nothing here parses or combines
             * them.
             */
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
