/*
 * Plain holder that Gson fills from the address JSON list. HomeActivity builds the dialog rows
 * from address, area and pincode, and stores id, area and pincode as the preferred address.
 */
package com.bm.customer.model;

/**
 * A saved delivery address, kept as JSON under the "address" preference.
 */
public class Address {
    private int id;
    private String address;
    private String area;
    private String landmark;
    /**
     * Numeric, so HomeActivity writes it to preferences through "" + pincode.
     */
    private int pincode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public int getPincode() {
        return pincode;
    }

    public void setPincode(int pincode) {
        this.pincode = pincode;
    }
}
