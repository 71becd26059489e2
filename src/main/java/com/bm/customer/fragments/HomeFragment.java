/*
 * Builds the home screen's category list and two-column product grid, then sends two calls at
 * once: getCategories, and getProducts with categoryId and slotId "0" and the stored user_type.
 * Both answers come back to processResponse, which tells them apart by requestFor and appends to
 * the lists the adapters already hold, so notifyDataSetChanged is all the views need. The grid
 * adapter gets this fragment as IRefresh, and refreshAdapter also rebuilds the activity's menu so
 * the cart count updates.
 */
package com.bm.customer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bm.customer.HomeActivity;
import com.bm.customer.R;
import com.bm.customer.adapter.ProductGridAdapter;
import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IRefresh;
import com.bm.customer.interfaces.IWebService;
import com.bm.customer.model.Product;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;
import com.bm.customer.utils.WebService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home screen: the categories, each opening its ProductFragment, over a grid of the newest
 * products.
 */
public class HomeFragment extends Fragment implements IWebService, IRefresh {

    View rootView;
    private ProductGridAdapter mAdapter;
    private List<Product> itemList = new ArrayList<>();
    /**
     * Parallel lists: index i of categoryIds and categoryNames describe the same category, and
     * both follow the list rows one to one.
     */
    private List<Integer> categoryIds = new ArrayList<>();
    private List<String> categoryNames = new ArrayList<>();
    ArrayAdapter<String> categoryAdapter;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        ListView categories = (ListView) rootView.findViewById(R.id.categories);
        // The adapter wraps categoryNames itself, so rows appear as processResponse adds names.
        categoryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, categoryNames);
        categories.setAdapter(categoryAdapter);
        categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((HomeActivity) getActivity()).replaceFragment(
                        ProductFragment.newInstance(categoryIds.get(position), categoryNames.get(position)), true);
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Two products per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mAdapter = new ProductGridAdapter(getActivity(), this, itemList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Categories need no parameters or headers.
        WebService.makeWebServiceCall(this, AppController.SERVER_URL + "getCategories",
                new HashMap<String, String>(), new HashMap<String, String>(), "getCategories");

        Map<String, String> params = new HashMap<>();
        params.put("user_type", SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "user_type"));
        params.put("categoryId", "0");
        params.put("slotId", "0");
        WebService.makeWebServiceCall(this, AppController.SERVER_URL + "getProducts",
                new HashMap<String, String>(), params, "getProducts");
        return rootView;
    }

    @Override
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        try {
            JSONObject obj = new JSONObject(response);
            // Any requestFor other than getCategories is taken as the product list, since only
            // these two calls are made here.
            if (requestFor.equals("getCategories")) {
                JSONArray data = obj.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    // Ids and names are added in the same step, so the two lists stay the same
                    // length and aligned with the rows.
                    categoryIds.add(data.getJSONObject(i).getInt("id"));
                    categoryNames.add(data.getJSONObject(i).getString("name"));
                }
                categoryAdapter.notifyDataSetChanged();
            } else {
                Type listType = new TypeToken<ArrayList<Product>>() { }.getType();
                // data arrives as a JSON array string that Gson turns into Product objects, with
                // the varients mapped through @SerializedName.
                itemList.addAll(new Gson().fromJson(obj.getString("data"), listType));
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // A failure in either response shows one toast, and the lists keep whatever was added
            // before the failure.
            Communicate.showToast(getActivity(), "Network error!");
        }
    }

    @Override
    public void processErrorResponse(String response, String requestFor) {
        // Shows the error text itself rather than a generic message.
        Communicate.showToast(getActivity(), response);
    }
}
