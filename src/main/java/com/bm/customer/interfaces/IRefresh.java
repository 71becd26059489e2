/*
 * Callback for asking the owner of a list to redraw it.
 */
package com.bm.customer.interfaces;

public interface IRefresh {
    public void refreshAdapter();
}
