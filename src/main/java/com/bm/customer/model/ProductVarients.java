/*
 * Price and pack details of one product varient, filled by Gson inside Product. equals and
 * hashCode use only first, so under equality there are just two groups of varients. All flagged
 * varients equal each other, all unflagged ones equal each other, and hashCode returns 1 or 0 to
 * match.
 */
package com.bm.customer.model;

/**
 * One varient of a product. The first flag marks the varient a row shows; varients are equal when
 * their first flags are, so a probe with first set finds the flagged varient.
 */
public class ProductVarients {
    private int id;
    private int product_id;
    private String image;
    private int rate_per_quantity;
    private int quantity;
    private String unit;
    private double discount_price;
    private boolean first;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getRate_per_quantity() {
        return rate_per_quantity;
    }

    public void setRate_per_quantity(int rate_per_quantity) {
        this.rate_per_quantity = rate_per_quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(double discount_price) {
        this.discount_price = discount_price;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    @Override
    public boolean equals(Object o) {
        // E.g. with varients A (first false) and B (first true), indexOf on a probe whose first is
        // true returns B's position whatever its id or price, and returns -1 on a list with no
        // flagged varient.
        return o instanceof ProductVarients && ((ProductVarients) o).first == first;
    }

    @Override
    public int hashCode() {
        return first ? 1 : 0;
    }
}
