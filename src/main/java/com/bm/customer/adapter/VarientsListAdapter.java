/*
 * Lists the variants of one product. Each row shows the variant's quantity and unit, its price,
 * how many of it sit in the cart, and add and remove buttons. The cart is a JSON array of Cart
 * objects kept in SharedPref under "catItems". Each add or remove reads it with Gson, changes it
 * and writes it back, and each bind reads it again to show the count. After any tap, the handler
 * sets the first flag on the tapped variant alone and calls refreshAdapter on the IRefresh passed
 * in, so the owner decides how the list is redrawn.
 */
package com.bm.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.customer.R;
import com.bm.customer.interfaces.IRefresh;
import com.bm.customer.model.Cart;
import com.bm.customer.model.Product;
import com.bm.customer.model.ProductVarients;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class VarientsListAdapter extends RecyclerView.Adapter<VarientsListAdapter.MyViewHolder> {

    /**
     * Variants shown, one row per entry. onClick changes their first flags on the element objects
     * themselves, so the objects in the caller's list change as well.
     */
    private List<ProductVarients> itemList;
    Context context;
    /**
     * Called after every tap so the owner can refresh. It must be non-null because each onClick
     * branch calls it.
     */
    IRefresh fragmentContext;
    /**
     * Parent product whose id, name and description are copied into each Cart object built on add
     * or remove.
     */
    Product product;

    /**
     * Holds one row's views and sends taps on the row container, add and remove to onClick, which
     * reads the row index with getAdapterPosition at tap time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        public TextView weight, price, add, quantity, remove;
        public View bottomBorder;
        public LinearLayout container;

        public MyViewHolder(View view) {
            super(view);
            weight = (TextView) view.findViewById(R.id.weight);
            price = (TextView) view.findViewById(R.id.price);
            bottomBorder = view.findViewById(R.id.bottom_border);
            add = (TextView) view.findViewById(R.id.add);
            quantity = (TextView) view.findViewById(R.id.quantity);
            remove = (TextView) view.findViewById(R.id.remove);
            container = (LinearLayout) view.findViewById(R.id.container);

            container.setOnClickListener(this);
            remove.setOnClickListener(this);
            add.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping the row body only changes which variant is flagged and leaves the cart
            // untouched.
            if (v.getId() == container.getId()) {
                for (int i = 0; i < itemList.size(); i++) {
                    itemList.get(i).setFirst(false);
                }
                itemList.get(getAdapterPosition()).setFirst(true);
                fragmentContext.refreshAdapter();
            } else if (v.getId() == add.getId()) {
                // Builds a Cart for the tapped variant with order quantity 1. It is stored as is
                // when no stored entry matches, and otherwise serves only as the key for indexOf.
                Cart obj = new Cart();
                obj.setId(product.getId());
                obj.setName(product.getName());
                obj.setDescription(product.getDescription());
                obj.setVarient_id(itemList.get(getAdapterPosition()).getId());
                obj.setQuantity(itemList.get(getAdapterPosition()).getQuantity());
                obj.setRate_per_quantity(itemList.get(getAdapterPosition()).getRate_per_quantity());
                obj.setDiscount_price(itemList.get(getAdapterPosition()).getDiscount_price());
                obj.setImage(itemList.get(getAdapterPosition()).getImage());
                obj.setUnit(itemList.get(getAdapterPosition()).getUnit());
                obj.setOrder_quantity(1);

                ArrayList<Cart> catItems = new ArrayList<>();
                Gson gson = new Gson();

                // When the stored value is "ND", the list starts empty and the new entry becomes
                // its only item.
                if (!SharedPref.getValueFromSharedPreference(context, "catItems").equals("ND")) {
                    TypeToken<ArrayList<Cart>> token = new TypeToken<ArrayList<Cart>>(){ };
                    catItems = gson.fromJson(SharedPref.getValueFromSharedPreference(context, "catItems"), token.getType());
                    // Which stored entry matches depends on how Cart defines equality. On a match,
                    // its order quantity goes up by one (2 becomes 3) and the new object is
                    // dropped.
                    int idx = catItems.indexOf(obj);
                    if (idx >= 0) {
                        catItems.get(idx).setOrder_quantity(catItems.get(idx).getOrder_quantity() + 1);
                    } else {
                        catItems.add(obj);
                    }
                } else {
                    catItems.add(obj);
                }

                // The whole list is written back as JSON, replacing the previous value.
                SharedPref.SetValueInSharedPreference(context, "catItems", gson.toJson(catItems));

                // Clears the first flag on every variant and sets it on the tapped one, so the row
                // just acted on becomes the flagged one.
                for (int i = 0; i < itemList.size(); i++) {
                    itemList.get(i).setFirst(false);
                }
                itemList.get(getAdapterPosition()).setFirst(true);
                fragmentContext.refreshAdapter();
            } else if (v.getId() == remove.getId()) {
                // Builds the same kind of key object as the add branch, so matching works the same
                // way.
                Cart obj = new Cart();
                obj.setId(product.getId());
                obj.setName(product.getName());
                obj.setDescription(product.getDescription());
                obj.setVarient_id(itemList.get(getAdapterPosition()).getId());
                obj.setQuantity(itemList.get(getAdapterPosition()).getQuantity());
                obj.setRate_per_quantity(itemList.get(getAdapterPosition()).getRate_per_quantity());
                obj.setDiscount_price(itemList.get(getAdapterPosition()).getDiscount_price());
                obj.setImage(itemList.get(getAdapterPosition()).getImage());
                obj.setUnit(itemList.get(getAdapterPosition()).getUnit());
                obj.setOrder_quantity(1);

                ArrayList<Cart> catItems = new ArrayList<>();
                Gson gson = new Gson();

                if (!SharedPref.getValueFromSharedPreference(context, "catItems").equals("ND")) {
                    TypeToken<ArrayList<Cart>> token = new TypeToken<ArrayList<Cart>>(){ };
                    catItems = gson.fromJson(SharedPref.getValueFromSharedPreference(context, "catItems"), token.getType());
                    int idx = catItems.indexOf(obj);
                    if (idx >= 0) {
                        // The quantity never drops below zero. A quantity of 2 becomes 1 and the
                        // entry stays; 1 becomes 0 and the entry is removed just below.
                        if (catItems.get(idx).getOrder_quantity() > 0) {
                            catItems.get(idx).setOrder_quantity(catItems.get(idx).getOrder_quantity() - 1);
                        }
                    }

                    if (idx >= 0 && catItems.get(idx).getOrder_quantity() == 0) {
                        catItems.remove(idx);
                        SharedPref.SetValueInSharedPreference(context, "catItems", gson.toJson(catItems));
                    }
                }

                // Written in every case. When nothing was stored before, this writes an empty JSON
                // array.
                SharedPref.SetValueInSharedPreference(context, "catItems", gson.toJson(catItems));

                for (int i = 0; i < itemList.size(); i++) {
                    itemList.get(i).setFirst(false);
                }
                itemList.get(getAdapterPosition()).setFirst(true);
                fragmentContext.refreshAdapter();
            }
        }
    }

    public VarientsListAdapter(Context context, IRefresh fragmentContext, List<ProductVarients> itemList, Product product) {
        this.context = context;
        this.fragmentContext = fragmentContext;
        this.itemList = itemList;
        this.product = product;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_varients_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ProductVarients obj = itemList.get(position);
        holder.weight.setText(obj.getQuantity()+ " "+ obj.getUnit());
        holder.price.setText(context.getString(R.string.Rs)+" "+ obj.getRate_per_quantity());

        // The count stays 0 when nothing is stored or no entry matches. The lookup uses a Cart
        // that carries only this variant's id.
        int qty = 0;
        ArrayList<Cart> catItems = new ArrayList<>();
        Gson gson = new Gson();

        if (!SharedPref.getValueFromSharedPreference(context, "catItems").equals("ND")) {
            TypeToken<ArrayList<Cart>> token = new TypeToken<ArrayList<Cart>>(){ };
            catItems = gson.fromJson(SharedPref.getValueFromSharedPreference(context, "catItems"), token.getType());
            Cart varient = new Cart();
            varient.setVarient_id(obj.getId());

            int idx = catItems.indexOf(varient);

            if (idx >= 0) {
                qty = catItems.get(idx).getOrder_quantity();
            }
        }

        // The count and the remove button appear only when at least one unit is in the cart.
        if (qty > 0) {
            holder.quantity.setVisibility(View.VISIBLE);
            holder.remove.setVisibility(View.VISIBLE);
            holder.quantity.setText(String.valueOf(qty));
        } else {
            holder.quantity.setVisibility(View.GONE);
            holder.remove.setVisibility(View.GONE);
        }

        // With a discount, the text holds the discounted price, four spaces, then the full rate,
        // and the rate part is passed separately to Communicate.strikeThrough. For example,
        // discount 40 and rate 50 give the Rs string, 40, the spaces, the Rs string, 50.
        if (obj.getDiscount_price() > 0) {
            holder.price.setText(Communicate.strikeThrough(context.getString(R.string.Rs)+" "+obj.getDiscount_price()+"    "+context.getString(R.string.Rs)+" "+ obj.getRate_per_quantity(), context.getString(R.string.Rs)+" "+ obj.getRate_per_quantity()));
        } else {
            holder.price.setText(context.getString(R.string.Rs)+" "+ obj.getRate_per_quantity());
        }

        // The last row hides its bottom border so no divider shows after the final variant.
        if (position == itemList.size() -1) {
            holder.bottomBorder.setVisibility(View.GONE);
        } else {
            holder.bottomBorder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
