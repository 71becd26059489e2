/*
 * Drives a signed-up user through the account screen and the delivery-address chooser on the home
 * screen. The tests check validation, the toasts that answer each request, the address list, and
 * the "address" and "preffered_id" preferences. toastAfter is also used by the checkout and order
 * tests to read a request's answer.
 */
package com.bm.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.customer.fragments.AccountFragment;
import com.bm.customer.utils.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends StoreTestCase {

    /**
     * Clears the last toast first, so a toast from an earlier step is never taken as the answer.
     * It then waits, because answers arrive asynchronously.
     */
    static String toastAfter(Runnable click) {
        ShadowToast.reset();
        click.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void accountAddsAndRemovesAddressesAndChangesThePassword() {
        signUp();
        HomeActivity home = home();
        clickMenu(home, "My Account");
        assertTrue(shown(home) instanceof AccountFragment);
        View account = home.findViewById(R.id.frame_container);
        RecyclerView addresses = list(home, R.id.recycler_view);
        // Sign-up leaves the account with exactly one address.
        assertEquals(1, addresses.getAdapter().getItemCount());

        type(account, R.id.input_address, "7 Lake View");
        account.findViewById(R.id.btn_add).performClick();
        // A missing area is flagged on its field and no toast is shown, so the later toast check
        // only sees the successful add.
        assertEquals("Please enter your Area", ((EditText) account.findViewById(R.id.input_area)).getError());
        type(account, R.id.input_area, "Lakeside");
        type(account, R.id.input_landmark, "By the bridge");
        type(account, R.id.input_pincode, "560002");
        assertEquals("Address added.", toastAfter(() -> account.findViewById(R.id.btn_add).performClick()));
        assertEquals(2, addresses.getAdapter().getItemCount());
        assertTrue(SharedPref.getValueFromSharedPreference(home, "address").contains("Lakeside"));

        // Row 1 is the address just added, after the sign-up address.
        assertEquals("Address removed.", toastAfter(() -> row(addresses, 1).findViewById(R.id.remove).performClick()));
        assertEquals(1, addresses.getAdapter().getItemCount());
        assertTrue(!SharedPref.getValueFromSharedPreference(home, "address").contains("Lakeside"));

        type(account, R.id.input_current, "wrong");
        type(account, R.id.input_new, "fresh");
        type(account, R.id.input_confirm, "fresh");
        // Only the password given at sign-up, "secret", is accepted as the current one.
        assertEquals("Your current password is wrong.", toastAfter(() -> account.findViewById(R.id.btn_update).performClick()));
        type(account, R.id.input_current, "secret");
        assertEquals("Password changed.", toastAfter(() -> account.findViewById(R.id.btn_update).performClick()));

        // Back from the cart, the account screen's view is made again and lists its address once
        clickMenu(home, "Cart");
        // Going to the cart and back rebuilds the fragment's view. The count check catches
        // addresses being appended a second time.
        home.onBackPressed();
        assertTrue(shown(home) instanceof AccountFragment);
        assertEquals(1, list(home, R.id.recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void deliveryAddressIsChosenAndClearedWhenItIsRemoved() {
        signUp();
        HomeActivity home = home();
        TextView delivery = home.findViewById(R.id.delivery_address);
        assertEquals("Select your delivery address", delivery.getText().toString());
        delivery.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two entries for one address. As the last lines of this test show, the entry after the
        // addresses opens the account screen.
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice.getListView()).performItemClick(0);
        assertTrue(delivery.getText().toString().matches("Deliver to: Area \\d+ - 560001"));
        // The greedy pattern keeps the last "id" in the stored address JSON. With one address that
        // is its id, which must match the chosen "preffered_id".
        assertEquals(SharedPref.getValueFromSharedPreference(home, "address").replaceAll(".*\"id\":(\\d+),.*", "$1"),
                SharedPref.getValueFromSharedPreference(home, "preffered_id"));

        clickMenu(home, "My Account");
        toastAfter(() -> row(list(home, R.id.recycler_view), 0).findViewById(R.id.remove).performClick());
        // Removing the chosen address resets the preference to "ND" and the label to its prompt.
        assertEquals("ND", SharedPref.getValueFromSharedPreference(home, "preffered_id"));
        assertEquals("Select your delivery address", delivery.getText().toString());

        delivery.performClick();
        // With no address left, entry 0 is the one that opens the account screen.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertTrue(shown(home) instanceof AccountFragment);
    }
}
