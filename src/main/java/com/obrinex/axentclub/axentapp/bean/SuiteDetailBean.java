/*
 * Holds one suite's detail response: text fields for code, content, designer details, sharing text
 * and link, titles, a list of cover image strings, and a list of products in the nested
 * SuiteDetailProduct type. Gson fills the fields by reflection. It matches JSON keys to field
 * names, except where @SerializedName gives the key. Getters and setters only read and replace the
 * fields, with no checks and no copies, so a caller that changes a returned list changes the bean
 * itself.
 */
package com.obrinex.axentclub.axentapp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SuiteDetailBean {

    private String code;
    private String content;
    private String designer;
    private String designerHeader;
    private String designerIntro;
    /**
     * Stays 0 when the key is missing from the JSON, because a primitive int cannot be null, so
     * callers cannot tell a missing id from an id of 0.
     */
    private int id;
    private String sharedDescription;
    private String sharedURL;
    private String title;
    private String titleEN;
    /**
     * Declared as ArrayList rather than List, so getCovers and setCovers work with that concrete
     * type.
     */
    private ArrayList<String> covers;

    /**
     * The JSON key contains a hyphen, which no Java field name can, so the annotation maps that
     * key onto products.
     */
    @SerializedName("family-products")
    private List<SuiteDetailProduct> products;

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getCovers() {
        return covers;
    }

    public String getDesigner() {
        return designer;
    }

    public String getDesignerHeader() {
        return designerHeader;
    }

    public String getDesignerIntro() {
        return designerIntro;
    }

    public int getId() {
        return id;
    }

    public List<SuiteDetailProduct> getProducts() {
        return products;
    }

    public String getSharedDescription() {
        return sharedDescription;
    }

    public String getSharedURL() {
        return sharedURL;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCovers(ArrayList<String> covers) {
        this.covers = covers;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public void setDesignerHeader(String designerHeader) {
        this.designerHeader = designerHeader;
    }

    public void setDesignerIntro(String designerIntro) {
        this.designerIntro = designerIntro;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProducts(List<SuiteDetailProduct> products) {
        this.products = products;
    }

    public void setSharedDescription(String sharedDescription) {
        this.sharedDescription = sharedDescription;
    }

    public void setSharedURL(String sharedURL) {
        this.sharedURL = sharedURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEN(String titleEN) {
        this.titleEN = titleEN;
    }

    /**
     * One product inside a suite; as a non-static inner class, every instance created in code
     * needs an enclosing SuiteDetailBean, as in outer.new SuiteDetailProduct().
     */
    public class SuiteDetailProduct {
        private String categoryId;
        private String currencySymbol;
        private String description;
        private int id;
        /**
         * The hyphenated key is mapped the same way as products; the price stays a String, so it
         * is shown as received and must be parsed before any arithmetic.
         */
        @SerializedName("min-price")
        private String minPrice;
        private String name;
        private String status;
        /**
         * Both flags read false when their keys are absent.
         */
        private boolean video;
        private boolean view360;
        /**
         * multipleStatus is an ArrayList while covers is a plain List, so the matching setters
         * accept different types.
         */
        private ArrayList<String> multipleStatus;
        private List<String> covers;

        public String getCategoryId() {
            return categoryId;
        }

        public List<String> getCovers() {
            return covers;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public String getMinPrice() {
            return minPrice;
        }

        public ArrayList<String> getMultipleStatus() {
            return multipleStatus;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public boolean isVideo() {
            return video;
        }

        public boolean isView360() {
            return view360;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setCovers(List<String> covers) {
            this.covers = covers;
        }

        public void setCurrencySymbol(String currencySymbol) {
            this.currencySymbol = currencySymbol;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMinPrice(String minPrice) {
            this.minPrice = minPrice;
        }

        public void setMultipleStatus(ArrayList<String> multipleStatus) {
            this.multipleStatus = multipleStatus;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }

        public void setView360(boolean view360) {
            this.view360 = view360;
        }
    }
}
