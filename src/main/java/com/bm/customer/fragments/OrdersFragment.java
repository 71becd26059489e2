/*
 * Shows the logged-in user's orders in a ListView built in code, fetched from getOrders with the
 * stored apiKey sent as Authorization. processResponse keeps the parsed Order list and a parallel
 * list of display strings. A row's position therefore picks the Order that is passed, as a
 * Serializable extra, to OrderViewActivity.
 */
package com.bm.customer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bm.customer.OrderViewActivity;
import com.bm.customer.R;
import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IWebService;
import com.bm.customer.model.Order;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;
import com.bm.customer.utils.WebService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * My Orders: the user's orders from getOrders, newest first. A tap opens the order in
 * OrderViewActivity.
 */
public class OrdersFragment extends Fragment implements IWebService {

    /**
     * Replaced on each response; row positions index into it.
     */
    private List<Order> itemList = new ArrayList<>();
    /**
     * Backs the adapter, which holds this same object, so it is cleared and refilled rather than
     * reassigned.
     */
    private List<String> orderStringList = new ArrayList<>();
    ArrayAdapter<String> orderAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        orderAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, orderStringList);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), OrderViewActivity.class).putExtra("item", itemList.get(position)));
            }
        });

        HashMap<String, String> headers = new HashMap<>();
        // The key saved at login authorizes the request.
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "apiKey"));
        WebService.makeWebServiceCall(this, AppController.SERVER_URL + "getOrders", headers,
                new HashMap<String, String>(), "getOrders");
        return listView;
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        try {
            JSONObject obj = new JSONObject(response);
            // An error of true means the server refused the request, and its message is shown
            // instead.
            if (!obj.getBoolean("error")) {
                Type listType = new TypeToken<ArrayList<Order>>() { }.getType();
                // A new list each time; the click listener reads the field, so it always indexes
                // the latest list.
                itemList = new Gson().fromJson(obj.getString("data"), listType);
                // The fragment outlives its view on the back stack, so a new view lists the orders anew.
                orderStringList.clear();
                for (Order order : itemList) {
                    // Each row has two lines, e.g. order 12 with total 250.0 and status Paid gives
                    // "#12   " plus dated_on, then the Rs string, "250.0" and "Paid".
                    orderStringList.add("#" + order.getOrder_id() + "   " + order.getDated_on() + "\n"
                            + getString(R.string.Rs) + " " + order.getTotal() + "   " + order.getPayment_status());
                }
                orderAdapter.notifyDataSetChanged();
            } else {
                Communicate.showToast(getActivity(), obj.getString("message"));
            }
        } catch (Exception e) {
            // Covers a body that is not JSON or lacks data; the list keeps its earlier rows.
            Communicate.showToast(getActivity(), "Network error!");
        }
    }

    @Override
    public void processErrorResponse(String response, String requestFor) {
        Communicate.showToast(getActivity(), "Network error!");
    }
}
