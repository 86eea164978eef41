/*
 * Holds a page of gallery pictures. Each picture and everything it refers to is Serializable, so a
 * whole item can be put into a Bundle or Intent.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of galleries; offset is the cursor of the next page.
 */
public class GalleryListBean {

    private String offset;
    private ArrayList<GalleryItem> galleries;

    public String getOffset() {
        return offset;
    }

    public ArrayList<GalleryItem> getGalleries() {
        return galleries;
    }

    /**
     * One gallery picture with the products marked on it and the suite or case it belongs to.
     */
    public static class GalleryItem implements Serializable {

        private int id;
        private String thumbnail;
        private String cover;
        /**
         * Serializing an item also writes these objects, so every nested type implements
         * Serializable; the list held at run time must be serializable as well, or writing the
         * item throws NotSerializableException.
         */
        private List<GalleryItemProduct> products;
        private GalleryItemSuite suite;
        private GalleryItemCase itemCase;

        public int getId() {
            return id;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getCover() {
            return cover;
        }

        /**
         * cover is the only field with a setter, so it is the one value that can be replaced after
         * the item is built.
         */
        public void setCover(String cover) {
            this.cover = cover;
        }

        public List<GalleryItemProduct> getProducts() {
            return products;
        }

        public GalleryItemSuite getSuite() {
            return suite;
        }

        public GalleryItemCase getItemCase() {
            return itemCase;
        }
    }

    /**
     * A product mark; x and y are fractions of the picture's width and height.
     */
    public static class GalleryItemProduct implements Serializable {

        private String productCode;
        /**
         * Example: on a picture drawn 1080 by 720 pixels, x 0.5 and y 0.25 put the mark at 540,
         * 180.
         */
        private float x;
        private float y;

        public String getProductCode() {
            return productCode;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * Suite that a gallery picture belongs to, with its designer.
     */
    public static class GalleryItemSuite implements Serializable {

        private String code;
        private String name;
        private String designer;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getDesigner() {
            return designer;
        }
    }

    /**
     * Case that a gallery picture belongs to; the item holds it in itemCase.
     */
    public static class GalleryItemCase implements Serializable {

        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
