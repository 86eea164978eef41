/*
 * Read-only holder of a product image and a list of file links; each entry has a name, a size
 * string and two link fields, link and newLink.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * Downloadable files of a product group (3D models, specifications or videos).
 */
public class Product3DInfoBean {

    private String productImage;
    private List<LinkInfosBean> linkInfos;

    public String getProductImage() {
        return productImage;
    }

    public List<LinkInfosBean> getLinkInfos() {
        return linkInfos;
    }

    /**
     * Both link and newLink are kept as given; this type does not choose between them.
     */
    public static class LinkInfosBean {

        private String name;
        private String size;
        private String link;
        private String newLink;

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public String getLink() {
            return link;
        }

        public String getNewLink() {
            return newLink;
        }
    }
}
