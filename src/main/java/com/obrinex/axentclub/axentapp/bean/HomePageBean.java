package com.obrinex.axentclub.axentapp.bean;

/**
 * Link of the dynamic home page.
 */
public class HomePageBean {

    private String link;

    public String getLink() {
        return link;
    }
}
