/*
 * Holds the signed-in user's profile: identity and contact strings, a role, a header string, a
 * store, integer point and coin balances, three yes/no flags, and a nested meta part. Every member
 * is a plain getter, so the class keeps whatever values it was given, with 0 and false as the
 * defaults.
 */
package com.obrinex.axentclub.axentapp.bean;

/**
 * The signed-in user's profile.
 */
public class UserInfoBean {

    private String id;
    private String nickname;
    private String phone;
    private String email;
    private String role;
    private String header;
    private String store;
    private int point;
    private int coin;
    private boolean weixin;
    private boolean password;
    private boolean dealer;
    private MetaBean meta;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public String getHeader() {
        return header;
    }

    public String getStore() {
        return store;
    }

    public int getPoint() {
        return point;
    }

    public int getCoin() {
        return coin;
    }

    public boolean isWeixin() {
        return weixin;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isDealer() {
        return dealer;
    }

    public MetaBean getMeta() {
        return meta;
    }

    /**
     * Wraps a single name string under meta.
     */
    public static class MetaBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
