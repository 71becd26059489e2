/*
 * Read-only line of an Order filled by Gson; it implements Serializable because it travels inside
 * Order's list in an Intent extra.
 */
package com.bm.customer.model;

import java.io.Serializable;

/**
 * One line of an Order.
 */
public class OrderItem implements Serializable {
    private String thumbnail;
    private String name;
    private int quantity;
    private int weight;
    private String unit;
    private double price;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getWeight() {
        return weight;
    }

    public String getUnit() {
        return unit;
    }

    public double getPrice() {
        return price;
    }
}
