/*
 * Models a subject page: a code, two title fields, content text, cover names and a list of product
 * sections read from the JSON key "subject-products". Each section, a SubjectProductsBean, has a
 * type name and a list of ProductGroupListBean entries. Each entry describes one product group
 * with its codes, status, currency, price value and several cover lists. Every class in the tree
 * implements Serializable, so a parsed detail can be stored or passed as one object.
 */
package com.obrinex.axentclub.axentapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubjectDetailBean implements Serializable {

    private String code;
    private String content;
    private ArrayList<String> covers;
    private int id;
    /**
     * Maps the hyphenated JSON key "subject-products"; stays null when the key is absent, so
     * callers must check before iterating the sections.
     */
    @SerializedName(value = "subject-products")
    private List<SubjectProductsBean> subjectProducts;
    private String title;
    private String titleEN;

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getCovers() {
        return covers;
    }

    public int getId() {
        return id;
    }

    public List<SubjectProductsBean> getSubjectProducts() {
        return subjectProducts;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setSubjectProducts(List<SubjectProductsBean> subjectProducts) {
        this.subjectProducts = subjectProducts;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEN(String titleEN) {
        this.titleEN = titleEN;
    }

    /**
     * One section of the subject; Gson keeps its product groups in the order the JSON array lists
     * them.
     */
    public static class SubjectProductsBean implements Serializable {

        /**
         * Declared as List, so serializing this bean works only if the list instance actually
         * assigned is itself serializable.
         */
        private List<ProductGroupListBean> productGroupList;
        private String typeName;


        public List<ProductGroupListBean> getProductGroupList() {
            return productGroupList;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setProductGroupList(List<ProductGroupListBean> productGroupList) {
            this.productGroupList = productGroupList;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        /**
         * One product group inside a section. Its cover fields are separate string lists kept
         * exactly as parsed; nothing in this class merges them or checks that they are non-empty.
         */
        public static class ProductGroupListBean implements Serializable {
            /**
             * bigCovers : ["vcover26802-01.jpg","vcover26802-02.jpg","vcover26802-03.jpg","vcover26802-04.jpg","vcover26802-05.jpg"]
             * categoryCode : 05
             * categoryId : 1
             * code : 268012
             * covers : ["vcover1033.JPG","02.jpg"]
             * currencySymbol : Tsh
             * id : 34
             * min-price : null
             * multipleStatus : []
             * name : DOMAYO
             * status : STOCKED
             * subjectProductType : HOME&OFFICE
             * subjectProductTypeName : 家居办公
             * threeViewDrawingCovers : ["01.jpg","03.jpg"]
             * whiteCovers : ["4.jpg","5.jpg"]
             */

            private int categoryId;
            /**
             * categoryId and id are ints, so an absent or null JSON value leaves them 0, while the
             * string and list fields stay null.
             */
            private int id;
            private String categoryCode;
            private String code;
            private String currencySymbol;
            /**
             * Typed Object, so Gson stores whatever it parsed: a String for text, a Double for a
             * number, or null. Callers must check the type before use, and serializing this bean
             * requires the stored value to be serializable.
             */
            @SerializedName(value = "min-price")
            private Object minPrice;
            private String name;
            private String status;
            private String subjectProductType;
            private String subjectProductTypeName;
            /**
             * The List-typed fields here accept any List through their setters, and Java
             * serialization of the whole tree succeeds only if each assigned list is serializable.
             */
            private List<String> bigCovers;
            private List<String> covers;
            private List<String> threeViewDrawingCovers;
            private ArrayList<String> multipleStatus;
            private List<String> whiteCovers;

            public List<String> getBigCovers() {
                return bigCovers;
            }

            public String getCategoryCode() {
                return categoryCode;
            }

            public int getCategoryId() {
                return categoryId;
            }

            public String getCode() {
                return code;
            }

            public List<String> getCovers() {
                return covers;
            }

            public String getCurrencySymbol() {
                return currencySymbol;
            }

            public int getId() {
                return id;
            }

            /**
             * Returns the raw parsed value, which may be null; cast it only after an instanceof
             * check.
             */
            public Object getMinPrice() {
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

            public String getSubjectProductType() {
                return subjectProductType;
            }

            public String getSubjectProductTypeName() {
                return subjectProductTypeName;
            }

            public List<String> getThreeViewDrawingCovers() {
                return threeViewDrawingCovers;
            }

            public List<String> getWhiteCovers() {
                return whiteCovers;
            }

            public void setBigCovers(List<String> bigCovers) {
                this.bigCovers = bigCovers;
            }

            public void setCategoryCode(String categoryCode) {
                this.categoryCode = categoryCode;
            }

            public void setCategoryId(int categoryId) {
                this.categoryId = categoryId;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setCovers(List<String> covers) {
                this.covers = covers;
            }

            public void setCurrencySymbol(String currencySymbol) {
                this.currencySymbol = currencySymbol;
            }

            public void setId(int id) {
                this.id = id;
            }

            /**
             * Accepts any object; a value that is not Serializable makes Java serialization of the
             * enclosing SubjectDetailBean fail.
             */
            public void setMinPrice(Object minPrice) {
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

            public void setSubjectProductType(String subjectProductType) {
                this.subjectProductType = subjectProductType;
            }

            public void setSubjectProductTypeName(String subjectProductTypeName) {
                this.subjectProductTypeName = subjectProductTypeName;
            }

            public void setThreeViewDrawingCovers(List<String> threeViewDrawingCovers) {
                this.threeViewDrawingCovers = threeViewDrawingCovers;
            }

            public void setWhiteCovers(List<String> whiteCovers) {
                this.whiteCovers = whiteCovers;
            }
        }
    }
}
