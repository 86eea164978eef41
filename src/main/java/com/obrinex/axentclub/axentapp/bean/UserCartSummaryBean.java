/*
 * Public fields hold a cart's item count, currency symbol and price text.
 */
package com.obrinex.axentclub.axentapp.bean;

public class UserCartSummaryBean {

    public int count;
    public String currencySymbol;
    public String price;

}
