/*
 * Shows the account screen: the saved addresses, a form to add an address and a form to change the
 * password. Addresses are read as Gson JSON from the SharedPref key "address" whenever the view is
 * built. Each form is checked field by field, then sent with WebService.makeWebServiceCall, which
 * carries the stored apiKey as Authorization and a tag naming the request. The reply comes back
 * through processResponse or processErrorResponse; both first hide the progress dialog, and
 * processResponse then routes by that tag. A successful add appends the new address to the list,
 * saves the whole list back and refreshes the adapter.
 */
package com.bm.customer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.customer.R;
import com.bm.customer.adapter.AddressAdapter;
import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IRefresh;
import com.bm.customer.interfaces.IWebService;
import com.bm.customer.model.Address;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;
import com.bm.customer.utils.Validations;
import com.bm.customer.utils.WebService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountFragment extends Fragment implements IWebService,IRefresh {

    View rootView;
    private RecyclerView recyclerView;
    private AddressAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private List<Address> itemList = new ArrayList<>();
    /**
     * Set from the arguments in onCreate. "RESET_PASSWORD" or "ADD_ADDRESS" moves focus to the
     * matching form when the view is built; any other value, including the empty default, does
     * nothing extra.
     */
    String action;

    /**
     * Puts the action into the arguments bundle, which the framework hands back when it re-creates
     * the fragment.
     */
    public static AccountFragment newInstance(String action) {
        AccountFragment f = new AccountFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the action is the empty string, so the equals checks in onCreateView
        // never see null.
        action = getArguments() != null ? getArguments().getString("action") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account, container, false);

        ((TextView) rootView.findViewById(R.id.txtview_view)).setText(
                Communicate.makeSectionOfTextBold("OTHER ADDRESSES", "ADDRESSES"));
        ((TextView) rootView.findViewById(R.id.txtview_view1)).setText(
                Communicate.makeSectionOfTextBold("ADD NEW ADDRESS", "ADDRESS"));
        ((TextView) rootView.findViewById(R.id.txtview_view2)).setText(
                Communicate.makeSectionOfTextBold("CHANGE PASSWORD", "PASSWORD"));
        ((TextView) rootView.findViewById(R.id.txt_heading)).setText(
                Communicate.makeSectionOfTextBold("Hello " + SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "name"),
                        SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "name")));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        Gson gson = new Gson();

        // The fragment can outlive its view, so the list is emptied before the stored addresses
        // are read again. "ND" means no addresses are stored, and the list then stays empty.
        itemList.clear();
        if (!SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "address").equals("ND")) {
            TypeToken<ArrayList<Address>> token = new TypeToken<ArrayList<Address>>(){ };
            itemList.addAll(gson.fromJson(
                    SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "address"), token.getType()));
        }

        mAdapter = new AddressAdapter(getActivity(), itemList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Focuses the first field of the requested form and forces the soft keyboard open so
        // typing can start at once.
        if (action.equals("RESET_PASSWORD")) {
            rootView.findViewById(R.id.input_current).requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else if (action.equals("ADD_ADDRESS")) {
            rootView.findViewById(R.id.input_address).requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        rootView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddress();
            }
        });

        rootView.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        return rootView;
    }

    /**
     * IRefresh callback. It only redraws the address rows from itemList.
     */
    @Override
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    private void addAddress() {
        // The checks run in order and stop at the first failure because && short-circuits. The
        // pincode must be non-empty before its format is checked, and each check gets the message
        // to show on failure.
        if (Validations.validateEmpty(getActivity(), (EditText) rootView.findViewById(R.id.input_address), "PLease enter your Address")
                && Validations.validateEmpty(getActivity(), (EditText) rootView.findViewById(R.id.input_area), "Please enter your Area")
                && Validations.validateEmpty(getActivity(), (EditText) rootView.findViewById(R.id.input_landmark), "Please enter Landmark nearby")
                && Validations.validateEmpty(getActivity(), (EditText) rootView.findViewById(R.id.input_pincode), "Please enter Pincode")
                && Validations.validatePincode(getActivity(), (EditText) rootView.findViewById(R.id.input_pincode), "Please enter valid Pincode")) {

            // The dialog stays up until processResponse or processErrorResponse hides it.
            Communicate.progressDialog(getActivity(), "Please wait...", "show");

            Map<String, String> params = new HashMap<>();
            params.put("address", ((EditText) rootView.findViewById(R.id.input_address)).getText().toString());
            params.put("area", ((EditText) rootView.findViewById(R.id.input_area)).getText().toString());
            params.put("landmark", ((EditText) rootView.findViewById(R.id.input_landmark)).getText().toString());
            params.put("pincode", ((EditText) rootView.findViewById(R.id.input_pincode)).getText().toString());

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "apiKey"));

            // The last argument comes back as requestFor, which is how processResponse tells the
            // two requests apart.
            WebService.makeWebServiceCall(this, AppController.SERVER_URL + "addAddress", headers, params, "addAddress");
        }
    }

    private void resetPassword() {
        // The new and confirm fields must match. Only old and new are sent; the confirm value is
        // not.
        if (Validations.validateEmpty(getActivity(), (EditText) rootView.findViewById(R.id.input_current), "Please enter Old Password")
                && Validations.validateEmpty(getActivity(), (EditText) rootView.findViewById(R.id.input_new), "Please enter New Password")
                && Validations.validateEqual(getActivity(), (EditText) rootView.findViewById(R.id.input_new), (EditText) rootView.findViewById(R.id.input_confirm), "Please enter same Password again")) {

            Communicate.progressDialog(getActivity(), "Please wait...", "show");

            Map<String, String> params = new HashMap<>();
            params.put("old", ((TextView) rootView.findViewById(R.id.input_current)).getText().toString());
            params.put("new", ((TextView) rootView.findViewById(R.id.input_new)).getText().toString());

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "apiKey"));

            WebService.makeWebServiceCall(this, AppController.SERVER_URL + "resetPassword", headers, params, "resetPassword");
        }
    }
    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Communicate.progressDialog(getActivity(), "Please wait...", "hide");

        // Any tag other than "addAddress" is handled as a password-reset reply.
        if (requestFor.equals("addAddress")) {
            processAddAddress(response);
        } else {
            processResetPassword(response);
        }
    }

    private void processAddAddress(String response) {
        try {
            // The reply is read as a JSON object with a boolean error and a message. On success it
            // also carries id and pincode, read as ints, and address, area and landmark, read as
            // strings.
            JSONObject obj = new JSONObject(response);

            if (!obj.getBoolean("error")) {
                Address item = new Address();
                item.setId(obj.getInt("id"));
                item.setAddress(obj.getString("address"));
                item.setArea(obj.getString("area"));
                item.setLandmark(obj.getString("landmark"));
                item.setPincode(obj.getInt("pincode"));
                // The new address joins the in-memory list first, then the whole list is saved as
                // JSON under "address", so the next onCreateView reads it back.
                itemList.add(item);

                Gson gson = new Gson();
                SharedPref.SetValueInSharedPreference(getActivity(), "address", gson.toJson(itemList));
                Communicate.showToast(getActivity(), obj.getString("message"));
                mAdapter.notifyDataSetChanged();
            } else {
                Communicate.showToast(getActivity(), obj.getString("message"));
            }
        } catch (Exception e) {
            // Any failure while handling the reply shows the same toast, whether from unparsable
            // JSON or a missing or mistyped key.
            Communicate.showToast(getActivity(), "Network error!");
        }
    }

    private void processResetPassword(String response) {
        try {
            JSONObject obj = new JSONObject(response);

            // Both outcomes only show the server's message; no local state changes.
            if (!obj.getBoolean("error")) {
                Communicate.showToast(getActivity(), obj.getString("message"));
            } else {
                Communicate.showToast(getActivity(), obj.getString("message"));
            }
        } catch (Exception e) {
            Communicate.showToast(getActivity(), "Network error!");
        }
    }

    @Override
    public void processErrorResponse(String response, String requestFor) {
        // Transport failures also close the progress dialog, whichever request failed.
        Communicate.progressDialog(getActivity(), "Please wait...", "hide");
        Communicate.showToast(getActivity(), "Network error!");
    }


}
