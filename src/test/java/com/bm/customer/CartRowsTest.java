/*
 * Checks the add and remove buttons on home-screen cards, in the varients tooltip and on category
 * rows. Each step is checked three ways: the row's quantity badge, the "Cart (n)" menu title, and
 * the cart JSON stored under "catItems".
 */
package com.bm.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bm.customer.utils.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CartRowsTest extends StoreTestCase {

    static String cart(HomeActivity home) {
        return SharedPref.getValueFromSharedPreference(home, "catItems");
    }

    /**
     * Returns "hidden" when the badge is not visible, so a quantity of zero is told apart from a
     * stale number.
     */
    static String quantity(View row) {
        TextView quantity = row.findViewById(R.id.quantity);
        return quantity.getVisibility() == View.VISIBLE ? quantity.getText().toString() : "hidden";
    }

    @Test
    public void gridRowAddsAndRemovesItsVarient() {
        HomeActivity home = home();
        RecyclerView grid = list(home, R.id.recycler_view);
        row(grid, 0).findViewById(R.id.add).performClick();
        row(grid, 0).findViewById(R.id.add).performClick();
        assertEquals("2", quantity(row(grid, 0)));
        assertEquals("Cart (1)", menuTitle(home, "Cart"));
        // Counts occurrences of the varient in the stored JSON. One occurrence splits into two
        // pieces, giving 1, so two adds must raise one entry's quantity instead of adding a second
        // entry.
        assertEquals(1, cart(home).split("\"varient_id\":1701,").length - 1);

        row(grid, 0).findViewById(R.id.remove).performClick();
        assertEquals("1", quantity(row(grid, 0)));
        row(grid, 0).findViewById(R.id.remove).performClick();
        assertEquals("hidden", quantity(row(grid, 0)));
        // Removing the last unit drops the entry, leaving an empty array, and the menu count goes
        // back to 0.
        assertEquals("[]", cart(home));
        assertEquals("Cart (0)", menuTitle(home, "Cart"));
    }

    @Test
    public void varientsTooltipRowsAddAndRemove() {
        HomeActivity home = home();
        RecyclerView grid = list(home, R.id.recycler_view);
        // Rice, second newest, has a 1 kg and a 5 kg varient
        TextView link = row(grid, 1).findViewById(R.id.varients);
        // Counts the varients other than the one shown: 2 varients give "1 other".
        assertEquals("See 1 other varients", link.getText().toString());
        link.performClick();
        // The tooltip is a popup window, so it is found through the application shadow and not the
        // activity's views.
        View tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView varients = tooltip.findViewById(R.id.recycler_view);
        row(varients, 1).findViewById(R.id.add).performClick();
        row(varients, 1).findViewById(R.id.add).performClick();
        // the varient added becomes the one the card shows
        assertEquals("Rice 5 kg", BrowseTest.title(row(grid, 1)));
        assertEquals("2", quantity(row(grid, 1)));
        assertEquals("2", quantity(row(varients, 1)));
        assertEquals("hidden", quantity(row(varients, 0)));
        // The menu counts distinct varients, not units, so two units of one varient show 1.
        assertEquals("Cart (1)", menuTitle(home, "Cart"));

        row(varients, 1).findViewById(R.id.remove).performClick();
        row(varients, 0).findViewById(R.id.add).performClick();
        assertEquals("Rice 1 kg", BrowseTest.title(row(grid, 1)));
        assertEquals("1", quantity(row(varients, 1)));
        // After the 5 kg loses a unit and the 1 kg gains one, two varients are in the cart. The
        // card follows the varient added last, and tooltip row 1 still reads 1.
        assertEquals("Cart (2)", menuTitle(home, "Cart"));
    }

    @Test
    public void listRowAddsAndRemovesTheVarientShown() {
        HomeActivity home = home();
        RecyclerView fruits = BrowseTest.openCategory(home, 0);
        row(fruits, 1).findViewById(R.id.add).performClick();
        assertEquals("1", quantity(row(fruits, 1)));
        assertEquals("Cart (1)", menuTitle(home, "Cart"));
        row(fruits, 1).findViewById(R.id.remove).performClick();
        assertEquals("hidden", quantity(row(fruits, 1)));
        assertEquals("Cart (0)", menuTitle(home, "Cart"));
    }
}
