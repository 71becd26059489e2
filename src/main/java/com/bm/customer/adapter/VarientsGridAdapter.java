/*
 * Shows a product's variants as tappable circles labelled with quantity and unit, filling the one
 * whose first flag marks it as selected. A tap clears the flag on every variant and sets it on the
 * tapped one, then calls refreshAdapter on the IRefresh host. The list is the product's own
 * variant list passed in by ProductListAdapter, so the new selection is what the product row reads
 * on its next bind.
 */
package com.bm.customer.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.customer.R;
import com.bm.customer.interfaces.IRefresh;
import com.bm.customer.model.ProductVarients;

import java.util.List;

public class VarientsGridAdapter extends RecyclerView.Adapter<VarientsGridAdapter.MyViewHolder> {
    Context context;
    IRefresh fragmentContext;
    private List<ProductVarients> itemList;

    public VarientsGridAdapter(Context context, IRefresh fragmentContext, List<ProductVarients> itemList) {
        this.context = context;
        this.fragmentContext = fragmentContext;
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_varients_grid_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ProductVarients item = itemList.get(position);
        holder.weight.setText(item.getQuantity() + " " + item.getUnit());
        // Default selection is index 0 when there is a single variant or none is flagged.
        int currentVarientPosition = 0;
        // The selected variant is found by equality on the "first" flag
        if (itemList.size() > 1) {
            ProductVarients itemVarient = new ProductVarients();
            itemVarient.setFirst(true);
            currentVarientPosition = itemList.indexOf(itemVarient);
            if (currentVarientPosition < 0)
                currentVarientPosition = 0;
        }
        // Only the selected position gets the filled circle and white text, and every other
        // variant gets the outline style.
        if (currentVarientPosition == position) {
            holder.container.setBackgroundResource(R.drawable.circle_varients_filled);
            holder.weight.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        } else {
            holder.container.setBackgroundResource(R.drawable.circle_varients);
            holder.weight.setTextColor(ContextCompat.getColor(context, R.color.colorBlackv2));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView weight;
        public LinearLayout container;

        public MyViewHolder(View view) {
            super(view);
            weight = (TextView) view.findViewById(R.id.weight);
            container = (LinearLayout) view.findViewById(R.id.container);
            weight.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == weight.getId()) {
                // Clearing every flag before setting one keeps exactly one variant selected after
                // a tap.
                for (int i = 0; i < itemList.size(); i++)
                    itemList.get(i).setFirst(false);
                itemList.get(getAdapterPosition()).setFirst(true);
                // No notify call is made here; redrawing is left to the host's refreshAdapter.
                fragmentContext.refreshAdapter();
            }
        }
    }
}
