/*
 * Holds one delivery slot, with its title, start, end and a disabled flag, all read through
 * getters. checkAllDisable scans a whole slot list for one that can still be chosen.
 */
package com.bm.customer.model;

import java.util.List;

/**
 * A delivery slot offered by updateOrder; slots are the same when their titles are.
 */
public class Time {
    private String title;
    private String slot_from;
    private String slot_to;
    private int is_disable;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSlot_from() {
        return slot_from;
    }

    public String getSlot_to() {
        return slot_to;
    }

    public int getIs_disable() {
        return is_disable;
    }

    /**
     * True when every slot in the list is disabled.
     */
    public boolean checkAllDisable(List<Time> timeList) {
        // An empty list has no enabled slot, so the loop never runs and the result is true.
        for (Time time : timeList) {
            // Only 0 counts as enabled; any other value of is_disable counts as disabled.
            if (time.getIs_disable() == 0)
                return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the title, like hashCode below, so the two stay consistent for sets
        // and maps. Slot times and the disabled flag are ignored.
        return o instanceof Time && ((Time) o).title.equals(title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
