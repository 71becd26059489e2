/*
 * Shows the user's saved delivery addresses as rows and deletes one through a server call when its
 * remove label is tapped. A tap shows a progress dialog and sends the address id to the
 * "removeAddress" endpoint through WebService, with this adapter as the callback. The reply
 * arrives later in processResponse or processErrorResponse, and both hide the dialog. The address
 * field carries the pending address across that gap, so the reply handler knows which entry to
 * drop. On success the remaining list is saved again, and the preferred-address keys are cleared
 * if they pointed at the deleted entry.
 */
package com.bm.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.customer.HomeActivity;
import com.bm.customer.R;
import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IWebService;
import com.bm.customer.model.Address;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;
import com.bm.customer.utils.WebService;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> implements IWebService {
    private List<Address> itemList;
    /**
     * Set by removeAddress and read by processResponse; it holds the address whose removal request
     * was sent most recently.
     */
    Address address;
    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
        private TextView name;
        private TextView remove;
        private View bottomBorder;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            remove = (TextView) view.findViewById(R.id.remove);
            bottomBorder = view.findViewById(R.id.bottom_border);
            remove.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.remove) {
                Communicate.progressDialog(context, "Please wait...", "show");
                // The position is read when the tap happens, so it points at the row as it is
                // bound now.
                removeAddress(itemList.get(getAdapterPosition()));
            }
        }

    }


    public AddressAdapter(Context context, List<Address> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.address_row_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Three lines in one text view, for example "12 Main Rd\nNorth\n560001" for address, area
        // and pincode.
        viewHolder.name.setText(itemList.get(position).getAddress() + "\n" + itemList.get(position).getArea() + "\n" + itemList.get(position).getPincode());
        // The last row hides its divider. Each bind sets visibility explicitly because a recycled
        // holder keeps the state from its previous row.
        if (position == itemList.size() - 1) {
            viewHolder.bottomBorder.setVisibility(View.GONE);
        } else {
            viewHolder.bottomBorder.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    private void removeAddress(Address address) {
        this.address = address;
        Map<String, String> params = new HashMap<String, String>();
        // The id is sent as a string form parameter, and no headers are added.
        params.put("id", "" + address.getId());
        HashMap<String, String> headers = new HashMap<>();
        // The final argument tags the request, and the response handlers receive it back as
        // requestFor.
        WebService.makeWebServiceCall(this, AppController.SERVER_URL + "removeAddress", headers, params, "removeAddress");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Communicate.progressDialog(context, "Please wait...", "hide");
        try {
            JSONObject obj = new JSONObject(response);
            // The local list changes only when the server reports no error. In both cases the
            // server's message is shown afterwards.
            if (!obj.getBoolean("error")) {
                // The entry is found by lookup rather than by position, because rows may have
                // moved while the request was in flight.
                itemList.remove(itemList.indexOf(address));
                notifyDataSetChanged();
                Gson gson = new Gson();
                // The stored "address" copy is replaced with the whole remaining list as JSON,
                // keeping it in step with the screen.
                SharedPref.SetValueInSharedPreference(context, "address", gson.toJson(itemList));

                // The preferred keys are cleared only if the stored id is not "ND" and matches the
                // deleted id. After that the hosting HomeActivity recomputes its current delivery
                // address.
                if (!SharedPref.getValueFromSharedPreference(context, "preffered_id").equals("ND") && SharedPref.getValueFromSharedPreference(context, "preffered_id").equals("" + address.getId())) {
                    SharedPref.removeValueFromSharedPreference(context,"preffered_id");
                    SharedPref.removeValueFromSharedPreference(context,"preffered_area");
                    SharedPref.removeValueFromSharedPreference(context,"preffered_pincode");
                    ((HomeActivity) context).setCurrentDeliveryAddress();
                }
            }

            Communicate.showToast(context, obj.getString("message"));
        }
        catch (Exception e) {
            // A body that is not JSON, or lacks "error" or "message", ends up here and is shown to
            // the user as a network error.
            Communicate.showToast(context, "Network error!");
        }
    }

    @Override
    public void processErrorResponse(String response, String requestFor) {
        Communicate.progressDialog(context, "Please wait...", "hide");
        Communicate.showToast(context, "Network error!");
    }
}
