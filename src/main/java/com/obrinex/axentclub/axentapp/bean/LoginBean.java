package com.obrinex.axentclub.axentapp.bean;

/**
 * Session returned by a successful login.
 */
public class LoginBean {

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
