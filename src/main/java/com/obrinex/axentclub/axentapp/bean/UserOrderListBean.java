/*
 * Declares no fields or methods, so instances of it hold no data.
 */
package com.obrinex.axentclub.axentapp.bean;

public class UserOrderListBean {
}
