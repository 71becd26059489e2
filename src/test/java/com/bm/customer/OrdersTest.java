/*
 * Places a cash order and an unpaid online order, then checks the orders list and pays the unpaid
 * one from its order view. It also checks that logging out forgets the api key and makes My Orders
 * ask for a login.
 */
package com.bm.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bm.customer.fragments.HomeFragment;
import com.bm.customer.fragments.OrdersFragment;
import com.bm.customer.utils.SharedPref;

import org.junit.Test;

public class OrdersTest extends StoreTestCase {

    @Test
    public void myOrdersListsOrdersAndAnUnpaidOneIsPaidFromItsView() throws Exception {
        HomeActivity home = CheckoutTest.checkout(CartTest.CART);
        CheckoutTest.pickSlot(home);
        AccountTest.toastAfter(() -> home.findViewById(R.id.pay).performClick());
        // The first order cleared the cart, so it is stored again for a second checkout.
        SharedPref.SetValueInSharedPreference(home, "catItems", CartTest.CART);
        clickMenu(home, "Cart");
        home.findViewById(R.id.checkout).performClick();
        waitFor(() -> home.findViewById(R.id.container) != null && home.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        CheckoutTest.pickSlot(home);
        ((RadioButton) home.findViewById(R.id.radio_online)).setChecked(true);
        home.findViewById(R.id.pay).performClick();
        // The payment is started but never answered, so this order stays unpaid.
        paymentRequest(home);

        clickMenu(home, "My Orders");
        assertTrue(shown(home) instanceof OrdersFragment);
        ListView orders = (ListView) shown(home).getView();
        // The newest order comes first: the unpaid online order for 260, then the cash order.
        waitFor(() -> orders.getAdapter().getCount() == 2);
        assertTrue(orders.getAdapter().getItem(0).toString().endsWith("Rs. 260.0   unpaid"));
        assertTrue(orders.getAdapter().getItem(1).toString().endsWith("cod"));

        shadowOf(orders).performItemClick(1);
        OrderViewActivity cash = start(OrderViewActivity.class, shadowOf(home).getNextStartedActivity());
        // A cash order has no pay button.
        assertEquals(View.GONE, cash.findViewById(R.id.pay).getVisibility());

        shadowOf(orders).performItemClick(0);
        OrderViewActivity unpaid = start(OrderViewActivity.class, shadowOf(home).getNextStartedActivity());
        // The order holds two varients, Apple and Potato.
        assertEquals("2", ((TextView) unpaid.findViewById(R.id.items)).getText().toString());
        unpaid.findViewById(R.id.pay).performClick();
        CheckoutTest.payAfterARetry(unpaid);
        // After payment, the order view goes back to the home activity.
        Intent next = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Back from the cart, the orders screen's view is made again and lists each order once
        clickMenu(home, "Cart");
        home.onBackPressed();
        ListView again = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        // Waits for the adapter to report new data, so the count below is taken after the reload
        // and would catch the orders being listed twice.
        boolean[] answered = new boolean[1];
        again.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        waitFor(() -> answered[0]);
        assertEquals(2, again.getAdapter().getCount());
    }

    @Test
    public void logOutForgetsTheAccountAndShowsHomeAgain() {
        signUp();
        HomeActivity home = home();
        clickMenu(home, "My Account");
        clickMenu(home, "Log out");
        assertEquals("ND", SharedPref.getValueFromSharedPreference(home, "apiKey"));
        assertTrue(shown(home) instanceof HomeFragment);
        // The Log out entry is gone from the menu.
        assertNull(menuTitle(home, "Log out"));
        clickMenu(home, "My Orders");
        assertFalse(shown(home) instanceof OrdersFragment);
        // Without an api key, My Orders opens the login screen instead of the orders list.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
