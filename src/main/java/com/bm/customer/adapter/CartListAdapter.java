/*
 * Lists the items in the cart and lets the user change each item's order quantity in place. Every
 * change edits the shared Cart list directly, serializes the whole list with Gson under
 * "catItems", and calls refreshAdapter on the IRefresh passed in; this adapter never notifies
 * itself. Lowering a quantity of 1 asks for confirmation first. Confirming removes the row,
 * rebuilds the options menu, and replaces the screen with a new HomeFragment once the cart is
 * empty. The context is therefore cast to Activity, and to HomeActivity in the empty-cart case.
 */
package com.bm.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.customer.HomeActivity;
import com.bm.customer.R;
import com.bm.customer.controller.AppController;
import com.bm.customer.fragments.HomeFragment;
import com.bm.customer.interfaces.IRefresh;
import com.bm.customer.model.Cart;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.MyViewHolder> {
    Context context;
    /**
     * Receives refreshAdapter after every quantity or removal change, so it can redraw the cart
     * from the updated list.
     */
    IRefresh fragmentContext;
    private List<Cart> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView itemThumbnail;
        public TextView price;
        public TextView title;
        public TextView add;
        public TextView quantity;
        public TextView remove;
        public LinearLayout offer;

        public MyViewHolder(View view) {
            super(view);
            itemThumbnail = (ImageView) view.findViewById(R.id.item_thumbnail);
            price = (TextView) view.findViewById(R.id.price);
            title = (TextView) view.findViewById(R.id.title);
            add = (TextView) view.findViewById(R.id.add);
            quantity = (TextView) view.findViewById(R.id.quantity);
            remove = (TextView) view.findViewById(R.id.remove);
            offer = (LinearLayout) view.findViewById(R.id.offer);
            add.setOnClickListener(this);
            remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == add.getId()) {
                // Adds one to the stored order quantity with no upper limit. For example, 2
                // becomes 3 and the whole list is saved again.
                itemList.get(getAdapterPosition()).setOrder_quantity(itemList.get(getAdapterPosition()).getOrder_quantity() + 1);
                Gson gson = new Gson();
                SharedPref.SetValueInSharedPreference(context, "catItems", gson.toJson(itemList));
                fragmentContext.refreshAdapter();

            }
            else if(v.getId()==remove.getId())
            {
                // A quantity of 1 is never decremented to 0. The item is removed instead, after
                // the user confirms.
                if (itemList.get(getAdapterPosition()).getOrder_quantity() == 1) {
                    new AlertDialog.Builder(context)
                            .setMessage("Are you sure you want to remove the item from the cart?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The position is read when the user confirms, not when the
                                    // dialog opens. The removal uses whichever row this holder is
                                    // bound to at that moment.
                                    itemList.remove(getAdapterPosition());
                                    Gson gson = new Gson();
                                    SharedPref.SetValueInSharedPreference(context, "catItems", gson.toJson(itemList));
                                    ((Activity) context).invalidateOptionsMenu();
                                    fragmentContext.refreshAdapter();
                                    // An empty cart leaves the cart screen and opens a new
                                    // HomeFragment, with the flag passed as true.
                                    if (itemList.size() == 0) {
                                        HomeFragment fragment = new HomeFragment();
                                        ((HomeActivity) context).replaceFragment(fragment, true);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                } else {
                    // This branch runs only when the quantity is above 1. For example, 3 becomes 2
                    // and is saved under "catItems" like an increase.
                    itemList.get(getAdapterPosition()).setOrder_quantity(itemList.get(getAdapterPosition()).getOrder_quantity() - 1);
                    Gson gson = new Gson();
                    SharedPref.SetValueInSharedPreference(context, "catItems", gson.toJson(itemList));
                    fragmentContext.refreshAdapter();

                }
            }
        }
    }


    public CartListAdapter(Context context, IRefresh fragmentContext, List<Cart> itemList) {
        this.context = context;
        this.fragmentContext = fragmentContext;
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Cart item = itemList.get(position);
        Picasso.with(context)
                .load(AppController.IMAGE_URL + item.getImage())
                .error(R.drawable.ic_nothumbnail)
                .into(holder.itemThumbnail);

        // The title combines name, pack size and unit, for example "Sugar 1 kg".
        holder.title.setText(item.getName() + " " + item.getQuantity() + " " + item.getUnit());
        holder.quantity.setText("" + item.getOrder_quantity());
        if (item.getDiscount_price() > 0) {
            // For a discount price of 40 and a rate of 50, the text is the Rs string, then 40,
            // four spaces, then the Rs string and 50. The rate part is passed as the section for
            // Communicate.strikeThrough.
            holder.price.setText(Communicate.strikeThrough(context.getString(R.string.Rs) + " " + item.getDiscount_price() + "    " + context.getString(R.string.Rs) + " " + item.getRate_per_quantity(), context.getString(R.string.Rs) + " " + item.getRate_per_quantity()));
        } else {
            // Without a discount the whole price text is passed as the section to format, so the
            // entire label is treated the same way.
            holder.price.setText(Communicate.makeSectionOfTextBold(context.getString(R.string.Rs) + " " + item.getRate_per_quantity(), context.getString(R.string.Rs) + " " + item.getRate_per_quantity()));
        }

        // The offer view uses the same discount test as the price, so it shows exactly when a
        // discount price above zero exists.
        if (item.getDiscount_price()>0) {
            holder.offer.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.offer.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
