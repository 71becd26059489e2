/*
 * Holds a title and a date read from JSON. Equality and hash use title only, so two days with one
 * title but different dates count as one, and title must be set before either is used.
 */
package com.bm.customer.model;

/**
 * A delivery day offered by updateOrder; days are the same when their titles are.
 */
public class Date {
    private String title;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Date && ((Date) o).title.equals(title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
