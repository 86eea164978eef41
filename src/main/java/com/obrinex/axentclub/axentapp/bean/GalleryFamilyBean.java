package com.obrinex.axentclub.axentapp.bean;

import java.util.ArrayList;

/**
 * Gallery family names offered as filters.
 */
public class GalleryFamilyBean {

    private ArrayList<String> family;

    public ArrayList<String> getFamily() {
        return family;
    }
}
