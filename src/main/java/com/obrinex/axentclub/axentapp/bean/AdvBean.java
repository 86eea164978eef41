package com.obrinex.axentclub.axentapp.bean;

/**
 * Start-up advertisement: the picture shown and the link opened on tap.
 */
public class AdvBean {

    private String appImage;
    private String adUrl;

    public String getAppImage() {
        return appImage;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
