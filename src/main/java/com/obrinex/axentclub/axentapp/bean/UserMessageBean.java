/*
 * Holds one page of the user's feed: a next-page cursor, typed items each wrapping a DataBean, and
 * a separate messageList that changes only through its setter. DataBean is the common record for
 * both lists. Its read flag is the one field besides messageList that can be changed after the
 * page is built.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * One page of the user's messages; messageList is filled from the items of type message.
 */
public class UserMessageBean {

    private String offset;
    private List<ItemsBean> items;
    /**
     * Stays null until setMessageList is called; it is independent of items, so changing one does
     * not change the other.
     */
    private List<DataBean> messageList;

    public String getOffset() {
        return offset;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public List<DataBean> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<DataBean> messageList) {
        this.messageList = messageList;
    }

    public static class ItemsBean {

        private String type;
        private DataBean data;

        public String getType() {
            return type;
        }

        public DataBean getData() {
            return data;
        }
    }

    public static class DataBean {

        private String id;
        private String title;
        private String message;
        private String url;
        private long date;
        private boolean read;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getUrl() {
            return url;
        }

        public long getDate() {
            return date;
        }

        public boolean isRead() {
            return read;
        }

        /**
         * Lets a message be marked read or unread locally on the same object that both lists may
         * share.
         */
        public void setRead(boolean read) {
            this.read = read;
        }
    }
}
