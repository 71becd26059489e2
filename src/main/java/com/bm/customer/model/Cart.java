/*
 * Holds a cart line as stored in the catItems JSON list, whose size HomeActivity shows in the
 * menu. equals and hashCode both use varient_id alone, which keeps them consistent for hash-based
 * collections. Two entries for one varient with different order_quantity values therefore compare
 * equal.
 */
package com.bm.customer.model;

/**
 * One cart entry: a product's varient and how many of it are ordered. Entries are the same when
 * their varient_id is the same, so a probe with only varient_id set finds an entry.
 */
public class Cart {
    private int id;
    private String name;
    private String description;
    private int varient_id;
    private int quantity;
    private int rate_per_quantity;
    private double discount_price;
    private String image;
    private String unit;
    /**
     * Because equality ignores this count, indexOf with a probe finds an entry whatever its count,
     * e.g. a probe with varient_id 7 finds the entry for varient 7 holding order_quantity 3.
     */
    private int order_quantity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getVarient_id() {
        return varient_id;
    }

    public void setVarient_id(int varient_id) {
        this.varient_id = varient_id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getRate_per_quantity() {
        return rate_per_quantity;
    }

    public void setRate_per_quantity(int rate_per_quantity) {
        this.rate_per_quantity = rate_per_quantity;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(double discount_price) {
        this.discount_price = discount_price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getOrder_quantity() {
        return order_quantity;
    }

    public void setOrder_quantity(int order_quantity) {
        this.order_quantity = order_quantity;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Cart && ((Cart) o).varient_id == varient_id;
    }

    @Override
    public int hashCode() {
        // The varient_id itself, so equal entries hash alike.
        return varient_id;
    }
}
