/*
 * Read-only holder filled by Gson from the getOrders data; OrdersFragment builds its rows from
 * order_id, dated_on, total and payment_status. It and its OrderItem list are Serializable, so the
 * whole order, items included, can go into an Intent extra.
 */
package com.bm.customer.model;

import java.io.Serializable;
import java.util.List;

/**
 * One placed order as getOrders lists it; it travels to OrderViewActivity in an Intent.
 */
public class Order implements Serializable {
    private int order_id;
    private String dated_on;
    private String address;
    private double coupon_discount;
    private double shipping;
    private double total;
    private String payment_status;
    /**
     * Every element must be Serializable too, as OrderItem is, for the order to go into an Intent.
     */
    private List<OrderItem> orderItems;

    public int getOrder_id() {
        return order_id;
    }

    public String getDated_on() {
        return dated_on;
    }

    public String getAddress() {
        return address;
    }

    public double getCoupon_discount() {
        return coupon_discount;
    }

    public double getShipping() {
        return shipping;
    }

    public double getTotal() {
        return total;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }
}
