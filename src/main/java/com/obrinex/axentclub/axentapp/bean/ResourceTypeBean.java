package com.obrinex.axentclub.axentapp.bean;

/**
 * One resource type (a tab or a tile of the resource pages).
 */
public class ResourceTypeBean {

    private int id;
    private String typeName;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
