/*
 * Catalogue entry that Gson builds from the getProducts data for HomeFragment's grid; it has
 * setters so it can also be built in code.
 */
package com.bm.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A catalogue product with its varients (the server's "varients" list).
 */
public class Product {
    private int id;
    private String name;
    private String description;
    /**
     * Maps the JSON key varients onto productVarients; without the annotation Gson would look for
     * a key named productVarients and leave the list null.
     */
    @SerializedName("varients")
    private List<ProductVarients> productVarients;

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

    public List<ProductVarients> getProductVarients() {
        return productVarients;
    }

    public void setProductVarients(List<ProductVarients> productVarients) {
        this.productVarients = productVarients;
    }
}
