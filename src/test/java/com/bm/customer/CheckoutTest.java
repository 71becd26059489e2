/*
 * Runs checkout end to end for a new user. It covers the server refreshing the cart's prices,
 * shipping, coupon answers, picking a date and slot, and both a cash order and an online payment
 * that needs a retry. checkout, pickSlot and payAfterARetry are shared with the order and rule
 * tests.
 */
package com.bm.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bm.customer.fragments.AccountFragment;
import com.bm.customer.fragments.HomeFragment;
import com.bm.customer.utils.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends StoreTestCase {

    /** A new user with a delivery address picked checks the cart out; the screen has loaded. */
    static HomeActivity checkout(String cart) {
        signUp();
        HomeActivity home = CartTest.openCart(cart);
        // Entry 0 of the chooser is the address made at sign-up.
        home.findViewById(R.id.delivery_address).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        home.findViewById(R.id.checkout).performClick();
        // The checkout view may not exist yet, so the test waits until its container is there and
        // visible, meaning the screen has loaded.
        waitFor(() -> home.findViewById(R.id.container) != null && home.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Picks the day after today, which offers every slot, and its last slot. */
    static void pickSlot(HomeActivity home) {
        Spinner date = home.findViewById(R.id.date);
        Spinner time = home.findViewById(R.id.time);
        waitFor(() -> date.getAdapter().getCount() >= 3);
        date.setSelection(date.getAdapter().getCount() - 3);
        // Choosing a date refills the time spinner, so the test waits for its three slots before
        // selecting the last one.
        waitFor(() -> time.getAdapter().getCount() == 3);
        time.setSelection(2);
    }

    /**
     * The payment that host started for 260.0 answers unpaid and a retry is offered; once the test
     * lets that order pay, the retry pays.
     */
    static void payAfterARetry(Activity host) throws Exception {
        ShadowActivity.IntentForResult request = paymentRequest(host);
        // 260 is the 230 payable on CART plus 30 shipping.
        assertEquals("260.0", request.intent.getStringExtra("amount"));
        assertEquals(Activity.RESULT_CANCELED, pay(host, request));
        // Lets the store accept payment for the order id the payment request carried.
        store.allowPayment(Integer.parseInt(request.intent.getStringExtra("orderId")));
        // The positive button of the retry dialog starts a second payment request, which now
        // succeeds.
        CartTest.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, pay(host, paymentRequest(host)));
    }

    static String couponAnswer(HomeActivity home, String code) {
        type(home.findViewById(R.id.frame_container), R.id.couponcode, code);
        return AccountTest.toastAfter(() -> home.findViewById(R.id.apply).performClick());
    }

    @Test
    public void checkoutRefreshesTheCartAppliesCouponsAndPlacesACashOrder() {
        // The cart is stored at 999 per Apple, but checkout refreshes prices from the server. The
        // price falls back to 270 and the stored cart is rewritten with 120.
        HomeActivity home = checkout(CartTest.CART.replace("rate_per_quantity: 120", "rate_per_quantity: 999"));
        assertEquals("Rs. 270.0", CartTest.text(home, R.id.price));
        assertTrue(SharedPref.getValueFromSharedPreference(home, "catItems").contains("\"rate_per_quantity\":120,"));
        assertEquals("Rs. 30.0", CartTest.text(home, R.id.shipping));
        assertEquals("Rs. 260.0", CartTest.text(home, R.id.final_payable));

        assertEquals("Invalid coupon code.", couponAnswer(home, "NOPE"));
        // FEAST5 needs a bill of 1000, and this bill is 230.
        assertEquals("This coupon needs a bill of at least 1000.", couponAnswer(home, "FEAST5"));
        assertEquals("Added...", couponAnswer(home, "welcome10"));
        // 10% of 230 is 23, so 260 − 23 = 237. The lowercase code was accepted.
        assertEquals("Rs. 23.0", CartTest.text(home, R.id.coupon));
        assertEquals("Rs. 237.0", CartTest.text(home, R.id.final_payable));
        // The same code in another case counts as already applied.
        assertEquals("Coupon code already applied...", couponAnswer(home, "WELCOME10"));

        pickSlot(home);
        assertEquals("Your Order placed...", AccountTest.toastAfter(() -> home.findViewById(R.id.pay).performClick()));
        assertTrue(shown(home) instanceof HomeFragment);
        // A placed order clears the stored cart to "ND".
        assertEquals("ND", SharedPref.getValueFromSharedPreference(home, "catItems"));
    }

    @Test
    public void backFromTheAddressScreenListsEachDateOnce() {
        HomeActivity home = checkout(CartTest.CART);
        int dates = ((Spinner) home.findViewById(R.id.date)).getAdapter().getCount();
        home.findViewById(R.id.delivery_address).performClick();
        // Entry 1, after the single address, opens the account screen.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertTrue(shown(home) instanceof AccountFragment);
        home.onBackPressed();
        waitFor(() -> home.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        // The rebuilt checkout view must not append the dates a second time.
        assertEquals(dates, ((Spinner) home.findViewById(R.id.date)).getAdapter().getCount());
    }

    @Test
    public void leavingCheckoutBeforeItsRefreshArrivesStillStoresTheRefreshedCart() {
        signUp();
        HomeActivity home = CartTest.openCart(CartTest.CART);
        home.findViewById(R.id.checkout).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // Leaves before the refresh answer arrives. The answer must still be written to the stored
        // cart.
        home.onBackPressed();
        waitFor(() -> SharedPref.getValueFromSharedPreference(home, "catItems").contains("\"rate_per_quantity\":120,"));
    }

    @Test
    public void onlinePaymentAnswersUnpaidOffersARetryAndPaysOnceTheTestLetsIt() throws Exception {
        HomeActivity home = checkout(CartTest.CART);
        pickSlot(home);
        ((RadioButton) home.findViewById(R.id.radio_online)).setChecked(true);
        home.findViewById(R.id.pay).performClick();
        payAfterARetry(home);
        assertEquals("Your Order placed...", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) instanceof HomeFragment);
    }
}
