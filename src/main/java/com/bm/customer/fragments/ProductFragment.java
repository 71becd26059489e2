/*
 * Shows the products of one category in a vertical list that asks the server for more rows as the
 * user scrolls to the end. The category id and name come from the fragment arguments, and
 * onCreateView builds the list, attaches the scroll listener and starts the first load. Each load
 * sends the number of products already held as the offset and appends a null placeholder row while
 * the request is out. The response handlers remove that row, append the parsed products and choose
 * which of the list, spinner, no-internet and no-contents panels is visible. All these paths share
 * itemList, isLoading and the placeholder.
 */
package com.bm.customer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.customer.R;
import com.bm.customer.adapter.ProductListAdapter;
import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IRefresh;
import com.bm.customer.interfaces.IWebService;
import com.bm.customer.model.Product;
import com.bm.customer.model.ProductVarients;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.EndlessRecyclerOnScrollListener;
import com.bm.customer.utils.SharedPref;
import com.bm.customer.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed as the callback to WebService, which reports through processResponse and
 * processErrorResponse, and handed to the adapter along with the list.
 */
public class ProductFragment extends Fragment implements IWebService,
        IRefresh {

    View rootView;
    private RecyclerView recyclerView;
    private ProductListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Products in display order, plus one trailing null placeholder while a load is out.
     */
    private List<Product> itemList = new ArrayList<>();

    /**
     * True from addLoadingView until removeLoadingView, and loadMoreData starts nothing while it
     * is set.
     */
    boolean isLoading = false;
    LinearLayout container;
    LinearLayout noInternet;
    LinearLayout noContents;
    ProgressBar progressBar;

    int categoryId;
    String categoryName;

    /**
     * Keeps the values in the arguments bundle, which the framework restores when it recreates the
     * fragment, so onCreate can read them back.
     */
    public static ProductFragment newInstance(int categoryId, String categoryName) {
        ProductFragment f = new ProductFragment();

        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putString("categoryName", categoryName);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id falls back to 0 and the name to an empty string, which keeps
        // the toUpperCase call in onCreateView from failing.
        categoryId = getArguments() != null ? getArguments().getInt("categoryId") : 0;
        categoryName = getArguments() != null ? getArguments().getString("categoryName") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_product, container, false);

        ((TextView) rootView.findViewById(R.id.txtview_view)).setText(Communicate.makeSectionOfTextBold("PRODUCTS IN " + categoryName.toUpperCase(), "PRODUCTS IN"));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter is given this same itemList instance, so the rows added and removed here are
        // the ones it shows after each notify call.
        mAdapter = new ProductListAdapter(getActivity(), this, itemList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Each end-of-list trigger goes through loadMoreData, which drops it while a load is
        // already out.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadMoreData(current_page);
            }
        });

        // Must run after the adapter is set, because the first load inserts the placeholder and
        // notifies mAdapter.
        initiateLoadingAndNoInternet();

        return rootView;
    }

    private void initiateLoadingAndNoInternet() {
        container = (LinearLayout) rootView.findViewById(R.id.container);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);

        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        // Retry: hides every panel, shows the spinner and loads again, and because the offset
        // comes from the list size, a retry with products already held asks for the next page.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadMoreData(0);
            }
        });

        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadMoreData(0);
            }
        });
        // First page, requested as soon as the panels are found.
        loadMoreData(0);
    }

    @Override
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The request is built before the placeholder is added, so the offset counts products only:
     * with 20 products held, slotId is 20, and the list then grows to 21 entries.
     */
    private void loadMoreData(int current_page) {
        if (!isLoading) {
            if (itemList.isEmpty()) {
                getDataFromServer(0, "latest");
            } else {
                getDataFromServer(itemList.size(), "old");
            }
            addLoadingView();
        }
    }

    // add a loading view
    private void addLoadingView() {
        isLoading = true;
        itemList.add(null);
        // Notifies the index of the new last entry so only the placeholder row is drawn.
        mAdapter.notifyItemInserted(itemList.size() - 1);
    }

    // remove the loading view
    private void removeLoadingView() {
        // Clears the flag even when no placeholder is found, so a later scroll can start a new
        // load.
        isLoading = false;
        //Remove loading item
        if (itemList.size() > 0) {
            // Removes the last entry only if it is the null placeholder: with 21 entries and a
            // null at index 20, it removes index 20 and notifies position 20, which is the new
            // size; a second call finds a product at the end and changes nothing.
            if (itemList.get(itemList.size() - 1) == null) {
                itemList.remove(itemList.size() - 1);
                mAdapter.notifyItemRemoved(itemList.size());
            }
        }
    }

    private void getDataFromServer(int id, String type) {
        Map<String, String> params = new HashMap<String, String>();
        // Reads the stored user type, which SharedPref returns as "ND" when none was saved.
        params.put("user_type", SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "user_type"));
        params.put("categoryId", String.valueOf(categoryId));
        params.put("slotId", String.valueOf(id));
        Log.i("AGN :", "slotId" + id);

        HashMap<String, String> headers = new HashMap<String, String>();

        // Posts to the getProducts endpoint with no extra headers and tags the call "getProducts"
        // so the response can be matched to it.
        WebService.makeWebServiceCall(ProductFragment.this, AppController.SERVER_URL + "getProducts", headers, params, "getProducts");
    }

    @Override
    public void processResponse(final String response, int mStatusCode, String requestFor) {
        // Parsing runs on a new thread, and every list and view change is posted back to the main
        // thread, which runs it even after the user has left. The placeholder stays, and so does
        // isLoading, until then, so scrolling to the end meanwhile asks for no page twice.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("AGN :", response);
                    JSONObject obj = new JSONObject(response);
                    // An "error" value of false means the data array is parsed; true shows the
                    // no-internet panel.
                    if (!obj.getBoolean("error")) {

                        JSONArray itemArray = obj.getJSONArray("data");
                        final List<Product> products = new ArrayList<Product>();
                        // Missing or mistyped keys make the getters throw, and the outer catch
                        // then shows the no-internet panel.
                        for (int i = 0; i < itemArray.length(); i++) {

                            JSONObject productObject = itemArray.getJSONObject(i);
                            Product p = new Product();
                            p.setId(productObject.getInt("id"));
                            p.setName(productObject.getString("name"));
                            p.setDescription(productObject.getString("description"));
                            JSONArray array = productObject.getJSONArray("varients");

                            ArrayList<ProductVarients> productVarientsList = new ArrayList<ProductVarients>();

                            for (int j = 0; j < array.length(); j++) {
                                JSONObject varientObject = array.getJSONObject(j);
                                ProductVarients productVarient = new ProductVarients();
                                productVarient.setId(varientObject.getInt("id"));
                                // Each variant takes the parent product's id from the enclosing
                                // object, not from the variant entry.
                                productVarient.setProduct_id(productObject.getInt("id"));
                                productVarient.setImage(varientObject.getString("image"));
                                productVarient.setRate_per_quantity(varientObject.getInt("rate_per_quantity"));
                                productVarient.setQuantity(varientObject.getInt("quantity"));
                                productVarient.setUnit(varientObject.getString("unit"));
                                productVarient.setDiscount_price(varientObject.getDouble("discount_price"));

                                // A variant with a discount price above 0 is marked as first.
                                if (productVarient.getDiscount_price() > 0) {
                                    productVarient.setFirst(true);
                                }

                                productVarientsList.add(productVarient);
                            }

                            p.setProductVarients(productVarientsList);

                            products.add(p);

                        }

                        // All list and panel changes happen in this posted runnable, on the main
                        // thread.
                        mainThread.post(new Runnable() {
                            public void run() {
                                removeLoadingView();
                                itemList.addAll(products);
                                //update adapter only if server returns item
                                if (itemList.size() > 0) {
                                    mAdapter.notifyDataSetChanged();
                                }

                                // If products were loaded earlier, the list stays visible even
                                // when this page is empty; only a list that is still empty shows
                                // the no-contents panel.
                                if (itemList.size() > 0) {
                                    container.setVisibility(View.VISIBLE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    noContents.setVisibility(View.GONE);
                                } else {
                                    noContents.setVisibility(View.VISIBLE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    container.setVisibility(View.GONE);
                                }
                            }
                        });

                    } else {
                        mainThread.post(new Runnable() {
                            public void run() {
                                removeLoadingView();
                                try {
                                    noContents.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    container.setVisibility(View.GONE);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    // Any parse or runtime failure takes this path and removes the placeholder, so
                    // a retry can start.
                    mainThread.post(new Runnable() {
                        public void run() {
                            removeLoadingView();
                            noInternet.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            noContents.setVisibility(View.GONE);
                            container.setVisibility(View.GONE);
                        }
                    });

                }
            }
        };

        // Starting the thread
        new Thread(runnable).start();
    }

    @Override
    public void processErrorResponse(String response, String requestFor) {
        removeLoadingView();
        if (itemList.size() == 0) {
            noInternet.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noContents.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        } else {
            Communicate.showToast(rootView.getContext(), response);
        }
    }
}
