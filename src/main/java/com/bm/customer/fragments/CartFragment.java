/*
 * Shows the cart saved in SharedPref under "catItems", with the item count, total price, discount
 * and payable amount below the list. The list is parsed when the view is built. CartListAdapter
 * receives this fragment as its IRefresh, and each refreshAdapter call redraws the rows and then
 * recomputes the totals. Checkout opens PlaceOrderFragment when an apiKey is stored and the login
 * screen otherwise.
 */
package com.bm.customer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.customer.HomeActivity;
import com.bm.customer.LoginActivity;
import com.bm.customer.R;
import com.bm.customer.adapter.CartListAdapter;
import com.bm.customer.interfaces.IRefresh;
import com.bm.customer.model.Cart;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CartFragment extends Fragment implements IRefresh {

    View rootView;
    private RecyclerView recyclerView;
    private CartListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private List<Cart> itemList = new ArrayList<>();

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        ((TextView) rootView.findViewById(R.id.txtview_view)).setText(
                Communicate.makeSectionOfTextBold("YOUR ITEMS", "ITEMS"));

        // Must run after rootView is inflated, since updateBilling writes into it. It must also
        // run before the adapter is built, since it replaces itemList with the parsed list that
        // the adapter is then given.
        getData();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CartListAdapter(getActivity(), this,  itemList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        rootView.findViewById(R.id.checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An apiKey of "ND" means none is stored, and this branch then sends the user to
                // log in.
                if (!SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "apiKey").equals("ND")) {
                    PlaceOrderFragment fragment = PlaceOrderFragment.newInstance();
                    ((HomeActivity) getActivity()).replaceFragment(fragment, true);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    Communicate.showToast(getActivity(), "Please login to proceed.");
                }
            }
        });
        return rootView;
    }

    @Override
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
        updateBilling();
    }

    private void getData() {
        Gson gson = new Gson();
        // When nothing is stored, itemList stays the empty list and the totals are not written
        // here.
        if (!SharedPref.getValueFromSharedPreference(getActivity(), "catItems").equals("ND")) {
            TypeToken<ArrayList<Cart>> token = new TypeToken<ArrayList<Cart>>(){ };
            itemList = gson.fromJson(SharedPref.getValueFromSharedPreference(getActivity(), "catItems"), token.getType());
            updateBilling();
        }
    }

    private void updateBilling() {
        // Totals are rebuilt from zero on each call. For example, rate 50, discount price 40 and
        // order quantity 3 give price 150, discount 30 and payable 120; without a discount price,
        // price and payable both grow by quantity times rate. The items figure is the number of
        // cart entries, not the sum of quantities.
        double price = 0, discount = 0, payable = 0;

        // With an empty list, the totals all become 0.
        if (itemList.size() > 0) {

            for (Cart item : itemList) {
                if (item.getDiscount_price() > 0) {
                    price += (item.getOrder_quantity() * item.getRate_per_quantity());
                    discount += (item.getOrder_quantity() * (item.getRate_per_quantity() - item.getDiscount_price()));
                    payable += (item.getOrder_quantity() * item.getDiscount_price());
                } else {
                    price += (item.getOrder_quantity() * item.getRate_per_quantity());
                    payable += (item.getOrder_quantity() * item.getRate_per_quantity());
                }
            }
        }


        ((TextView) rootView.findViewById(R.id.items)).setText(String.valueOf(itemList.size()));
        ((TextView) rootView.findViewById(R.id.price)).setText(getActivity().getString(R.string.Rs)+" "+String.valueOf(price));
        ((TextView) rootView.findViewById(R.id.discount)).setText(getActivity().getString(R.string.Rs)+" "+String.valueOf(discount));
        ((TextView) rootView.findViewById(R.id.payable)).setText(getActivity().getString(R.string.Rs)+" "+String.valueOf(payable));
    }
}
