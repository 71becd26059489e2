/*
 * Watches downward scrolls of a linear list and asks a subclass for the next page once the end is
 * near. Two counters are kept: the item count at the last request, and the page number handed to
 * onLoadMore. Both only grow.
 */
package com.bm.customer.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when the list is scrolled down to within
 * VISIBLE_THRESHOLD rows of its end, once for each length the list has had.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 2;
    private final LinearLayoutManager mLinearLayoutManager;
    private int previousTotal = 0;
    /**
     * Starts at 0, so the first onLoadMore gets page 1.
     */
    private int current_page = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = mLinearLayoutManager.getItemCount();
        // Upward scrolls are ignored. For example, with 10 items and row 8 the last visible, 8 + 2
        // >= 10 asks for page 1. No further request comes until the count passes 10.
        if (dy > 0 && totalItemCount > previousTotal
                && mLinearLayoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            previousTotal = totalItemCount;
            current_page++;
            onLoadMore(current_page);
        }
    }

    public abstract void onLoadMore(int current_page);
}
