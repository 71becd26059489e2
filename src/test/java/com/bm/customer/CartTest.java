/*
 * Opens the cart screen on a cart written straight into preferences and checks its totals as rows
 * gain and lose units. It also checks the confirm dialog for the last unit, the return home when
 * the cart empties, and that checkout asks for a login when there is no api key. openCart, text
 * and answerDialog are reused by the checkout tests.
 */
package com.bm.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bm.customer.fragments.CartFragment;
import com.bm.customer.fragments.HomeFragment;
import com.bm.customer.utils.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends StoreTestCase {
    /** Two units of Apple 1 kg at 120, offered at 100, and one Potato 1 kg at 30. */
    static final String CART = "[{id: 1, name: 'Apple', description: 'Red apples', varient_id: 102, quantity: 1, unit: 'kg',"
            + " rate_per_quantity: 120, discount_price: 100, image: 'fruit.png', order_quantity: 2},"
            + " {id: 4, name: 'Potato', description: 'Fresh potatoes', varient_id: 401, quantity: 1, unit: 'kg',"
            + " rate_per_quantity: 30, discount_price: 0, image: 'vegetable.png', order_quantity: 1}]";

    /**
     * The cart is stored before the cart screen opens, so the screen reads it on creation.
     */
    static HomeActivity openCart(String cart) {
        HomeActivity home = home();
        SharedPref.SetValueInSharedPreference(home, "catItems", cart);
        clickMenu(home, "Cart");
        assertTrue(shown(home) instanceof CartFragment);
        return home;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(R.id.frame_container).findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper after the click, so work posted by the dialog's handler has run before
     * the test asserts.
     */
    static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void totalsFollowPlusMinusAndRemovingTheLastUnitAsksThenGoesHomeWhenEmpty() {
        HomeActivity home = openCart(CART);
        assertEquals("2", text(home, R.id.items));
        // 2 × 120 + 30 = 270 at full price. The discount is 2 × (120 − 100) = 40, since a
        // discount_price of 0 gives Potato no discount, so 230 is payable.
        assertEquals("Rs. 270.0", text(home, R.id.price));
        assertEquals("Rs. 40.0", text(home, R.id.discount));
        assertEquals("Rs. 230.0", text(home, R.id.payable));

        RecyclerView rows = list(home, R.id.recycler_view);
        row(rows, 1).findViewById(R.id.add).performClick();
        // One more Potato adds 30.
        assertEquals("Rs. 260.0", text(home, R.id.payable));
        row(rows, 1).findViewById(R.id.remove).performClick();
        assertEquals("Rs. 230.0", text(home, R.id.payable));

        row(rows, 1).findViewById(R.id.remove).performClick();
        // Removing Potato's last unit asks first. The negative answer keeps the row, so 2 items
        // remain.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2", text(home, R.id.items));
        row(rows, 1).findViewById(R.id.remove).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", text(home, R.id.items));
        // With Potato gone, 2 × 100 = 200.
        assertEquals("Rs. 200.0", text(home, R.id.payable));
        assertEquals("Cart (1)", menuTitle(home, "Cart"));

        row(rows, 0).findViewById(R.id.remove).performClick();
        row(rows, 0).findViewById(R.id.remove).performClick();
        // Captured before the last removal, because emptying the cart swaps the frame back to the
        // home screen.
        TextView payable = home.findViewById(R.id.frame_container).findViewById(R.id.payable);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Rs. 0.0", payable.getText().toString());
        assertEquals("[]", SharedPref.getValueFromSharedPreference(home, "catItems"));
        assertTrue(shown(home) instanceof HomeFragment);
    }

    @Test
    public void checkoutWithoutAnApiKeyOpensLogin() {
        HomeActivity home = openCart(CART);
        home.findViewById(R.id.checkout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Please login to proceed.", ShadowToast.getTextOfLatestToast());
    }
}
