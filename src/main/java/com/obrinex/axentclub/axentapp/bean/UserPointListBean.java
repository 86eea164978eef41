/*
 * Holds a points history response: mall, offset and rule as text, a total count, and a list of
 * UserPointItemsBean entries. Each entry has a date as a long, a points amount, a summary and a
 * type string. Getters return the stored references unchanged, and setters replace them without
 * checks.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

public class UserPointListBean {

    private String mall;
    private String offset;
    private String rule;
    private int total;

    private List<UserPointItemsBean> items;

    public List<UserPointItemsBean> getItems() {
        return items;
    }

    public String getMall() {
        return mall;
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

    public void setItems(List<UserPointItemsBean> items) {
        this.items = items;
    }

    public void setMall(String mall) {
        this.mall = mall;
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
     * Static nested, so entries need no outer instance; unlike the coin entries, it has a type
     * string and no id, order number or exchanged flag.
     */
    public static class UserPointItemsBean {
        private long date;
        private int points;
        private String summary;
        private String type;

        public long getDate() {
            return date;
        }

        public int getPoints() {
            return points;
        }

        public String getSummary() {
            return summary;
        }

        public String getType() {
            return type;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
