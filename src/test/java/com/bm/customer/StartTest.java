/*
 * Checks the app's start-up path and that every screen can be built. The splash is run through its
 * delay until it hands off to HomeActivity, whose category list and product grid fill from the
 * server's catalogue. Then each other activity is started with the extras it reads, and each
 * fragment is swapped into HomeActivity's frame to check that it becomes the one shown.
 */
package com.bm.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.customer.controller.AppController;
import com.bm.customer.fragments.AccountFragment;
import com.bm.customer.fragments.CartFragment;
import com.bm.customer.fragments.PlaceOrderFragment;
import com.bm.customer.fragments.ProductFragment;
import com.bm.customer.model.Order;
import com.google.gson.Gson;

import com.bm.customer.fragments.HomeFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends StoreTestCase {

    @Test
    public void splashLeadsToHomeWithCategoriesAndNewestProducts() {
        SpllashActivity splash = Robolectric.buildActivity(SpllashActivity.class).setup().get();
        // Advances the main looper's clock by two seconds so that the splash's delayed handoff
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = start(HomeActivity.class, next);
        assertTrue(shown(home) instanceof HomeFragment);
        ListView categories = home.findViewById(R.id.categories);
        // The count of 3 and "Fruits" at the top come from the catalogue the server reads, so they
        // move with that data.
        waitFor(() -> categories.getAdapter().getCount() == 3);
        assertEquals("Fruits", categories.getAdapter().getItem(0));
        // the newest first: the last product of the catalogue heads the grid
        waitFor(() -> list(home, R.id.recycler_view).getAdapter().getItemCount() == 10);
        assertEquals("Wheat 1 kg", ((TextView) row(list(home, R.id.recycler_view), 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void everyScreenOpensWithItsViews() {
        // Gson reads this lenient form (unquoted names, single quotes) by default; with
        // payment_status "unpaid" the pay button must be visible.
        String order = "{order_id: 7, dated_on: '2026-12-15', address: '12 Main Road', coupon_discount: 0, shipping: 30,"
                + " total: 130, payment_status: 'unpaid', orderItems: [{thumbnail: 'fruit.png', name: 'Apple', quantity: 1,"
                + " weight: 1, unit: 'kg', price: 100}]}";
        Intent view = new Intent().putExtra("item", new Gson().fromJson(order, Order.class));
        assertEquals(View.VISIBLE, start(OrderViewActivity.class, view).findViewById(R.id.pay).getVisibility());
        start(LoginActivity.class, null);
        start(SignUpActivity.class, null);
        start(ResetPasswordActivity.class, null);
        // The loaded address must carry orderId and amount from these extras after SERVER_URL;
        // mobile comes out as the text "null" in this setup.
        Intent pay = new Intent().putExtra("type", "payment").putExtra("orderId", "7").putExtra("amount", "130");
        // The WebView is taken as the first child of the content frame, so the activity must keep
        // it there.
        WebView page = (WebView) ((ViewGroup) start(PaymentActivity.class, pay).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppController.SERVER_URL + "payment?orderId=7&amount=130&mobile=null", shadowOf(page).getLastLoadedUrl());

        // home() waits for products first, so each fragment replaces a HomeFragment that has
        // finished loading.
        HomeActivity home = home();
        for (Fragment fragment : new Fragment[]{ProductFragment.newInstance(1, "Fruits"), CartFragment.newInstance(),
                new AccountFragment(), AccountFragment.newInstance("RESET_PASSWORD"), PlaceOrderFragment.newInstance()}) {
            home.replaceFragment(fragment, true);
            // shown() idles the looper before looking, so a commit that is posted rather than run
            // at once still counts.
            assertSame(fragment, shown(home));
        }
    }
}
