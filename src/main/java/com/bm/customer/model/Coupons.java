/*
 * Holds a code and its discount. Equality and hash both come from code, so two Coupons with one
 * code and different discounts are equal, and code must be set before either is used.
 */
package com.bm.customer.model;

/**
 * An applied coupon; coupons are the same when their codes are.
 */
public class Coupons {
    private String code;
    private int discount;

    public void setCode(String code) {
        this.code = code;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Coupons && ((Coupons) o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
