/*
 * Exercises browsing on the home screen: opening a category, paging its products on scroll,
 * switching a product's varient by chip, and recovering when the server cannot be reached.
 * openCategory and title are shared with the cart tests.
 */
package com.bm.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.customer.controller.AppController;
import com.bm.customer.fragments.ProductFragment;

import org.junit.Test;

public class BrowseTest extends StoreTestCase {

    /**
     * Categories load asynchronously, so the test waits for all three before clicking one, then
     * returns the product list of the opened category.
     */
    static RecyclerView openCategory(HomeActivity home, int position) {
        ListView categories = home.findViewById(R.id.categories);
        waitFor(() -> categories.getAdapter().getCount() == 3);
        shadowOf(categories).performItemClick(position);
        assertTrue(shown(home) instanceof ProductFragment);
        return list(home, R.id.recycler_view);
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void categoryPagesOnScrollAndVarientChipChangesTheVarientShown() {
        RecyclerView vegetables = openCategory(home(), 1);
        waitFor(() -> vegetables.getAdapter().getItemCount() == 10);
        assertEquals("Potato 5 kg", title(row(vegetables, 0)));
        // A scroll far past the end brings the last rows into view, which triggers the second page
        // and grows the list from 10 to 12.
        vegetables.scrollBy(0, 10_000);
        waitFor(() -> vegetables.getAdapter().getItemCount() == 12);
        // Scrolling first lays out row 11 so it can be read.
        vegetables.scrollToPosition(11);
        assertEquals("Garlic 100 g", title(row(vegetables, 11)));

        RecyclerView fruits = openCategory(home(), 0);
        // Apple opens on its discounted varient; the 2 kg chip switches the row to it
        assertEquals("Apple 1 kg", title(row(fruits, 0)));
        RecyclerView chips = row(fruits, 0).findViewById(R.id.recycler_view);
        // Chip 2 is the 2 kg varient of Apple.
        row(chips, 2).findViewById(R.id.weight).performClick();
        waitFor(() -> title(row(fruits, 0)).equals("Apple 2 kg"));
    }

    @Test
    public void leavingACategoryBeforeItsProductsArriveStillEndsTheLoad() {
        HomeActivity home = home();
        ListView categories = home.findViewById(R.id.categories);
        waitFor(() -> categories.getAdapter().getCount() == 3);
        shadowOf(categories).performItemClick(0);
        // Attaches the product fragment before back is pressed, so the back press leaves while its
        // request is still out.
        home.getSupportFragmentManager().executePendingTransactions();
        View container = home.findViewById(R.id.container);
        home.onBackPressed();
        // The product answer arriving after the fragment is gone must still bring the container
        // back into view.
        waitFor(() -> container.getVisibility() == View.VISIBLE);
    }

    @Test
    public void serverDownShowsNoInternetAndItsTapRetries() {
        HomeActivity home = home();
        String storeUrl = AppController.SERVER_URL;
        // Nothing listens on port 1 of the loopback address, so every request fails at once. The
        // old URL is kept so it can be restored.
        AppController.SERVER_URL = "http://127.0.0.1:1/";
        openCategory(home, 2);
        View noInternet = home.findViewById(R.id.no_internet);
        waitFor(() -> noInternet.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.container).getVisibility());

        // Restored before the tap, so the retry reaches the server. The grains category holds 2
        // products.
        AppController.SERVER_URL = storeUrl;
        noInternet.performClick();
        RecyclerView grains = list(home, R.id.recycler_view);
        waitFor(() -> grains.getAdapter().getItemCount() == 2);
        waitFor(() -> home.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noInternet.getVisibility());
    }
}
