/*
 * Holds a coin history response: a list of UserCoinItemsBean entries plus offset, rule and total.
 * Each entry carries a date as a long, an exchanged flag, a coin amount, an id, an order number
 * and a summary. Getters and setters only read and replace fields. Fields declared below the
 * getters behave the same, since Java field order does not affect access.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

public class UserCoinListBean {
    private List<UserCoinItemsBean> items;

    public List<UserCoinItemsBean> getItems() {
        return items;
    }

    public String getOffset() {
        return offset;
    }

    public String getRule() {
        return rule;
    }

    public int getTotal() {
        return total;
    }

    private String offset;
    private String rule;
    private int total;

    public void setItems(List<UserCoinItemsBean> items) {
        this.items = items;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Static nested, so entries can be created without an outer UserCoinListBean; its int and
     * boolean fields read 0 and false when never set.
     */
    public static class UserCoinItemsBean {

        private long date;
        private boolean exchanged;
        private int coin;

        public String getOrderNO() {
            return orderNO;
        }

        public int getCoin() {
            return coin;
        }

        public int getId() {
            return id;
        }

        private int id;

        public String getSummary() {
            return summary;
        }

        private String orderNO;
        private String summary;

        public long getDate() {
            return date;
        }

        public boolean isExchanged() {
            return exchanged;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public void setExchanged(boolean exchanged) {
            this.exchanged = exchanged;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setOrderNO(String orderNO) {
            this.orderNO = orderNO;
        }
    }
}
