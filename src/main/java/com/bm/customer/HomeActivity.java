/*
 * Runs the main screen: a toolbar with the current delivery address line and an options menu built
 * in code, above a container whose content replaceFragment swaps. All state lives in SharedPref,
 * where the code treats the value "ND" as an unset key. The apiKey key decides whether the account
 * items open fragments or LoginActivity, catItems gives the cart count, and the preffered_* keys
 * give the address line. onResume rebuilds the menu so changes made in other screens show up, and
 * logout clears the store before the address line, menu and home fragment are redrawn.
 */
package com.bm.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bm.customer.fragments.AccountFragment;
import com.bm.customer.fragments.CartFragment;
import com.bm.customer.fragments.HomeFragment;
import com.bm.customer.fragments.OrdersFragment;
import com.bm.customer.model.Address;
import com.bm.customer.model.Cart;
import com.bm.customer.utils.SharedPref;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts every fragment in frame_container, under the delivery line and the options menu.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Item ids given to menu.add and matched in onOptionsItemSelected; dispatch compares them by
     * value, so they only need to differ from one another.
     */
    private static final int MENU_CART = 1, MENU_ACCOUNT = 2, MENU_PASSWORD = 3, MENU_ORDERS = 4, MENU_LOGOUT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The empty title leaves the toolbar to the launcher icon set just below.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        findViewById(R.id.delivery_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressView();
            }
        });
        // Filled before the first fragment, so the line reads correctly even when no address has
        // been chosen yet.
        setCurrentDeliveryAddress();
        // Not added to the back stack, so back from the home fragment leaves the activity instead
        // of showing an empty container.
        replaceFragment(HomeFragment.newInstance(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login in another screen changes what the menu offers.
        invalidateOptionsMenu();
    }

    /**
     * Swaps the content of frame_container. With addToBackStack true, back restores the fragment
     * shown before; otherwise the previous fragment is discarded. The fragments call this too, by
     * casting their activity to HomeActivity.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commit schedules the transaction on the main thread rather than running it at once.
        transaction.commit();
    }

    public void setCurrentDeliveryAddress() {
        TextView deliveryAddress = (TextView) findViewById(R.id.delivery_address);
        // A preffered_id of "ND" means no address was picked. Otherwise the area and pincode saved
        // by showAddressView make the line, e.g. area Central and pincode 400001 give "Deliver to:
        // Central - 400001".
        if (SharedPref.getValueFromSharedPreference(this, "preffered_id").equals("ND")) {
            deliveryAddress.setText("Select your delivery address");
        } else {
            deliveryAddress.setText("Deliver to: " + SharedPref.getValueFromSharedPreference(this, "preffered_area")
                    + " - " + SharedPref.getValueFromSharedPreference(this, "preffered_pincode"));
        }
    }

    /**
     * Lists the saved addresses and "Add new address"; the one picked becomes the preferred
     * delivery address. Without an apiKey it opens LoginActivity instead.
     */
    public void showAddressView() {
        if (SharedPref.getValueFromSharedPreference(this, "apiKey").equals("ND")) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The saved list is the JSON array LoginActivity stores; when the key is unset, the dialog
        // offers only the add entry.
        final List<Address> addresses = new ArrayList<>();
        if (!SharedPref.getValueFromSharedPreference(this, "address").equals("ND")) {
            addresses.addAll(new Gson().fromJson(SharedPref.getValueFromSharedPreference(this, "address"),
                    new TypeToken<ArrayList<Address>>() { }.getType()));
        }
        // One slot more than the addresses for the trailing add entry, so with two saved addresses
        // items holds three strings and index 2 is "Add new address".
        String[] items = new String[addresses.size() + 1];
        for (int i = 0; i < addresses.size(); i++) {
            items[i] = addresses.get(i).getAddress() + ", " + addresses.get(i).getArea() + " - " + addresses.get(i).getPincode();
        }
        items[addresses.size()] = "Add new address";
        new AlertDialog.Builder(this)
                .setTitle("Deliver to")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A which equal to the address count is the last row, the add entry; any
                        // lower index maps straight onto addresses.
                        if (which == addresses.size()) {
                            replaceFragment(AccountFragment.newInstance("ADD_ADDRESS"), true);
                        } else {
                            // The id, area and pincode are written as strings, and
                            // setCurrentDeliveryAddress then reads them back to redraw the line.
                            SharedPref.SetValueInSharedPreference(HomeActivity.this, "preffered_id", "" + addresses.get(which).getId());
                            SharedPref.SetValueInSharedPreference(HomeActivity.this, "preffered_area", addresses.get(which).getArea());
                            SharedPref.SetValueInSharedPreference(HomeActivity.this, "preffered_pincode", "" + addresses.get(which).getPincode());
                            setCurrentDeliveryAddress();
                        }
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The count is the size of the JSON list under catItems, or 0 when unset. onResume and
        // HomeFragment.refreshAdapter call invalidateOptionsMenu so this runs again and the label
        // stays current.
        int cartCount = 0;
        if (!SharedPref.getValueFromSharedPreference(this, "catItems").equals("ND")) {
            cartCount = ((ArrayList<Cart>) new Gson().fromJson(SharedPref.getValueFromSharedPreference(this, "catItems"),
                    new TypeToken<ArrayList<Cart>>() { }.getType())).size();
        }
        // Only the cart entry sits on the toolbar; the other items, added without setShowAsAction,
        // go to the overflow menu.
        menu.add(Menu.NONE, MENU_CART, Menu.NONE, "Cart (" + cartCount + ")").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_ACCOUNT, Menu.NONE, "My Account");
        menu.add(Menu.NONE, MENU_PASSWORD, Menu.NONE, "Change Password");
        menu.add(Menu.NONE, MENU_ORDERS, Menu.NONE, "My Orders");
        // Log out appears only while an apiKey is stored.
        if (!SharedPref.getValueFromSharedPreference(this, "apiKey").equals("ND")) {
            menu.add(Menu.NONE, MENU_LOGOUT, Menu.NONE, "Log out");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == MENU_CART) {
            replaceFragment(CartFragment.newInstance(), true);
        } else if (id == MENU_LOGOUT) {
            SharedPref.removeAllValueFromSharedPreference(this);
            // The address line, menu and home fragment are redrawn right away, from what the store
            // holds after clearing.
            setCurrentDeliveryAddress();
            invalidateOptionsMenu();
            replaceFragment(HomeFragment.newInstance(), false);
        } else if (id != MENU_ACCOUNT && id != MENU_PASSWORD && id != MENU_ORDERS) {
            return super.onOptionsItemSelected(item);
        } else if (SharedPref.getValueFromSharedPreference(this, "apiKey").equals("ND")) {
            // Without an apiKey any of the three items opens LoginActivity; on return, onResume
            // rebuilds the menu.
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == MENU_ACCOUNT) {
            replaceFragment(new AccountFragment(), true);
        } else if (id == MENU_PASSWORD) {
            // The same AccountFragment, opened through newInstance with the RESET_PASSWORD
            // argument instead of the no-argument constructor.
            replaceFragment(AccountFragment.newInstance("RESET_PASSWORD"), true);
        } else {
            replaceFragment(new OrdersFragment(), true);
        }
        return true;
    }
}
