/*
 * Displays the items of an order as a read-only list. Each row shows a thumbnail loaded by
 * Picasso, the name, a "quantity X weight unit" line and a price prefixed with "Rs. ", and the
 * divider is hidden on the last row. setFilter swaps in a copy of another list and redraws every
 * row.
 */
package com.bm.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.customer.R;
import com.bm.customer.controller.AppController;
import com.bm.customer.model.OrderItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.MyViewHolder> {
    Context context;
    private List<OrderItem> itemList;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView itemThumbnail;
        public TextView name;
        public TextView weight;
        public TextView price;
        public View bottomBorder;


        public MyViewHolder(View view) {
            super(view);
            itemThumbnail = (ImageView) view.findViewById(R.id.itemThumbnail);
            name = (TextView) view.findViewById(R.id.name);
            weight = (TextView) view.findViewById(R.id.weight);
            price = (TextView) view.findViewById(R.id.price);
            bottomBorder = view.findViewById(R.id.bottom_border);
        }
    }


    public OrderItemAdapter(Context context, List<OrderItem> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        OrderItem item = itemList.get(position);
        // A missing or failing image falls back to the no-thumbnail drawable.
        Picasso.with(context).load(AppController.IMAGE_URL + item.getThumbnail())
                .error(R.drawable.ic_nothumbnail)
                .into(holder.itemThumbnail);
        holder.name.setText(item.getName());
        // For example, quantity 2, weight 500 and unit "g" give "2 X 500 g".
        holder.weight.setText(item.getQuantity()+" X "+item.getWeight()+" "+item.getUnit());
        holder.price.setText("Rs. "+item.getPrice());
        // Visibility is set in both branches because recycled holders keep the divider state of
        // their previous row.
        if (position == itemList.size() - 1) {
            holder.bottomBorder.setVisibility(View.GONE);
        } else {
            holder.bottomBorder.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setFilter(List<OrderItem> filteredItems) {
        // The constructor keeps the caller's list itself, but here the items are copied into a new
        // list. Later changes to filteredItems are not shown until setFilter is called again.
        itemList = new ArrayList<>();
        itemList.addAll(filteredItems);
        notifyDataSetChanged();
    }
}
