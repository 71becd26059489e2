/*
 * Base class for the Robolectric tests. It keeps one StoreServer in a static field and rewrites
 * AppController's static URLs before every test. Its helpers start activities, pump the main
 * looper until a condition holds, fill fields, drive the toolbar menu, and act out sign-up and
 * payment as a user would. Robolectric runs posted work only when asked, so every helper that
 * reads the UI idles the looper first.
 */
package com.bm.customer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.bm.customer.controller.AppController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import storeserver.StoreServer;

/**
 * Runs the app under Robolectric against the store stand-in, started once on a free port of
 * 127.0.0.1; the app's server settings are pointed at it before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestCase {
    /**
     * Created by the first test and never stopped, so every later test that sees this field shares
     * its users and orders.
     */
    static StoreServer store;
    /**
     * Counts sign-ups so that each gets a distinct email and phone; it is never reset, because the
     * server keeps every earlier user.
     */
    private static int users;

    @Before
    public void pointAppAtStore() throws Exception {
        if (store == null) {
            // Port 0 lets the system pick a free port; port() then reports the real one.
            store = new StoreServer(0);
        }
        // Set again before every test because AppController's fields are static; the trailing
        // slash is needed because call names such as "payment?..." are appended directly.
        AppController.SERVER_URL = "http://127.0.0.1:" + store.port() + "/";
        AppController.IMAGE_URL = AppController.SERVER_URL + "images/";
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, while each pass advances the looper's own clock by 20
        // ms so that delayed posts fire; a condition that is already true returns without idling
        // at all.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // setup() runs create through resume; the extra idle runs work posted during those steps.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** HomeActivity as the app opens it, once its newest products are shown. */
    static HomeActivity home() {
        HomeActivity home = start(HomeActivity.class, null);
        // Waits only for a nonzero count, so it works with any catalogue that has products.
        waitFor(() -> list(home, R.id.recycler_view).getAdapter().getItemCount() > 0);
        return home;
    }

    static Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static RecyclerView list(android.app.Activity activity, int id) {
        // The search is limited to frame_container, so a view with the same id outside the current
        // fragment is not picked.
        return (RecyclerView) activity.findViewById(R.id.frame_container).findViewById(id);
    }

    /** The row at position once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        // Waits until no layout is pending and the position has a holder; a position past the
        // list's end times out after ten seconds.
        waitFor(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The toolbar's menu item whose title starts so, after the menu is rebuilt; null if none. */
    static MenuItem menuItem(HomeActivity home, String start) {
        // The idle lets an invalidated menu be rebuilt before it is read; titles are matched by
        // prefix and the first match wins, so titles with varying endings are still found.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().startsWith(start)) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    static void clickMenu(HomeActivity home, String title) {
        MenuItem item = menuItem(home, title);
        assertNotNull("no menu item " + title, item);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item.getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String menuTitle(HomeActivity home, String start) {
        MenuItem item = menuItem(home, start);
        return item == null ? null : item.getTitle().toString();
    }

    /** The next PaymentActivity that host starts for a result, passing over other starts. */
    static ShadowActivity.IntentForResult paymentRequest(android.app.Activity host) {
        // A one-element array, so that the lambda can set the result.
        ShadowActivity.IntentForResult[] found = {null};
        waitFor(() -> {
            // Each call takes the entry off the queue, so the non-payment starts skipped here are
            // gone for later callers.
            ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(PaymentActivity.class.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Plays the browser for that PaymentActivity: loads its page from the stand-in, follows it to
     * the address it ends on, and hands the result back to host.
     */
    static int pay(android.app.Activity host, ShadowActivity.IntentForResult request) throws Exception {
        PaymentActivity payment = start(PaymentActivity.class, request.intent);
        WebView page = (WebView) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        // Opens the URL the WebView loaded with redirects turned off, so the 302 from the payment
        // path is read rather than followed.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        // The Location header holds only a path such as /paymentSuccess?orderId=7, so it is
        // resolved against the request URL to get a full address.
        String end = new URL(connection.getURL(), connection.getHeaderField("Location")).toString();
        // Only onPageStarted is given the final address; PaymentActivity must finish there, and
        // its result code decides the outcome.
        shadowOf(page).getWebViewClient().onPageStarted(page, end, null);
        assertTrue(payment.isFinishing());
        int result = shadowOf(payment).getResultCode();
        // Hands the code to the host's onActivityResult with no data Intent; the idle then runs
        // whatever the host posts in response.
        shadowOf(host).receiveResult(request.intent, result, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Signs a new user up through SignUpActivity, as a user would, and returns the email; the
     * preferences then hold the account and its first address.
     */
    static String signUp() {
        users++;
        String email = "user" + users + "@example.com";
        SignUpActivity signUp = start(SignUpActivity.class, null);
        View root = signUp.findViewById(android.R.id.content);
        type(root, R.id.input_name, "User " + users);
        // %05d pads the counter to five digits, giving ten-digit numbers such as 9876500001 for
        // user 1.
        type(root, R.id.input_phone, String.format("98765%05d", users));
        type(root, R.id.input_email, email);
        type(root, R.id.input_password, "secret");
        type(root, R.id.input_address, "12 Main Road");
        type(root, R.id.input_area, "Area " + users);
        type(root, R.id.input_landmark, "Near the park");
        type(root, R.id.input_pincode, "560001");
        root.findViewById(R.id.btn_signup).performClick();
        // Moving on to another activity is the only sign of success that is awaited;
        // getNextStartedActivity then takes that start off the queue.
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(signUp).getNextStartedActivity());
        return email;
    }
}
