/*
 * Plain public-field holder for a product's code, cover, description, id and name.
 */
package com.obrinex.axentclub.axentapp.bean;

/**
 * Description:产品信息bean
 */

public class ProductInfoBean {

    public String code;
    public String cover;
    public String description;
    public String id;
    public String name;
}
