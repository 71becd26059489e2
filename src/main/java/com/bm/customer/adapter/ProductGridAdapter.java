/*
 * Shows a grid of products. Each row shows one chosen variant's image, title and price, plus how
 * many of that variant sit in a cart that is kept as JSON in shared preferences under "catItems".
 * onBindViewHolder picks the variant flagged first, or index 0, and reads the cart to show the
 * count. It also refills the holder's variant list, which a tooltip displays. The add and remove
 * taps in the holder read, change and write back the same JSON cart, then call refreshAdapter on
 * the IRefresh callback. The cart is parsed afresh on every bind and tap; nothing about it is
 * cached in the adapter.
 */
package com.bm.customer.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.customer.R;
import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IRefresh;
import com.bm.customer.model.Cart;
import com.bm.customer.model.Product;
import com.bm.customer.model.ProductVarients;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Each position in itemList maps to one grid row, and each row's holder owns its own variant list
 * and tooltip content view.
 */
public class ProductGridAdapter extends RecyclerView.Adapter<ProductGridAdapter.MyViewHolder> {
    /**
     * Held by reference, so the owner's changes to this list are seen on the next bind or tap;
     * getItemCount and the click handlers index into it directly.
     */
    private List<Product> itemList;
    Context context;
    /**
     * Notified after every add or remove so the owner can react to the changed cart.
     */
    IRefresh fragmentContext;

    public ProductGridAdapter(Context context, IRefresh fragmentContext, List<Product> itemList) {

        this.context = context;
        this.fragmentContext = fragmentContext;
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still using the parent's layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_grid_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Every field below is read from this product's variant list, which must not be empty,
        // since get(index) is called on it.
        Product item = itemList.get(position);

        // The holder's Product was handed to VarientsListAdapter at construction, so overwriting
        // its fields here updates the product that inner adapter sees, without a new object.
        holder.item.setId(item.getId());
        holder.item.setName(item.getName());
        holder.item.setDescription(item.getDescription());

        // The holder's list is the same instance the inner adapter was built with, so it is
        // cleared and refilled rather than replaced, or the inner adapter would keep stale data.
        holder.productVarients.clear();
        holder.productVarients.addAll(itemList.get(position).getProductVarients());
        holder.mAdapter.notifyDataSetChanged();

        // Index 0 is used for single-variant products; only products with more variants search for
        // the flagged one.
        int index = 0;

//        if item.getProductVarients().size() is greater than 1,
//        then use the varient flagged as first (falling back to the first one)
        if (item.getProductVarients().size() > 1) {

            // A probe with only first set; indexOf finds a match through ProductVarients.equals,
            // so what counts as "the first variant" depends on that method.
            ProductVarients itemVarient = new ProductVarients();
            itemVarient.setFirst(true);
            index = item.getProductVarients().indexOf(itemVarient);
            // No match falls back to the first entry, so index always points into the list from
            // here on.
            if (index < 0)
                index = 0;
        }

        // loading product cover using Picasso library
        Picasso.with(context)
                .load(AppController.IMAGE_URL + item.getProductVarients().get(index).getImage())
                .error(R.drawable.ic_nothumbnail)
                .into(holder.itemThumbnail);

        // For example, name "Rice", quantity 5 and unit "kg" produce "Rice 5 kg".
        holder.title.setText(item.getName() + " " + item.getProductVarients().get(index).getQuantity() + " " + item.getProductVarients().get(index).getUnit());

        // A positive discount price switches to the struck-through layout: the text holds the
        // discount then the rate, and the rate substring is passed as the span target. At zero or
        // below, the rate alone is passed to be bolded.
        if (item.getProductVarients().get(index).getDiscount_price() > 0) {
            holder.price.setText(Communicate.strikeThrough(context.getString(R.string.Rs) + " " + item.getProductVarients().get(index).getDiscount_price() + "    " + context.getString(R.string.Rs) + " " + item.getProductVarients().get(index).getRate_per_quantity(), context.getString(R.string.Rs) + " " + item.getProductVarients().get(index).getRate_per_quantity()));
        } else {
            holder.price.setText(Communicate.makeSectionOfTextBold(context.getString(R.string.Rs) + " " + item.getProductVarients().get(index).getRate_per_quantity(), context.getString(R.string.Rs) + " " + item.getProductVarients().get(index).getRate_per_quantity()));
        }

        // The offer badge follows the same discount test as the price, so the two always agree for
        // a row.
        if (item.getProductVarients().get(index).getDiscount_price() > 0) {
            holder.offer.setVisibility(View.VISIBLE);
        } else {
            holder.offer.setVisibility(View.GONE);
        }
        // The count excludes the shown variant: with 3 variants the label reads "See 2 other
        // varients". INVISIBLE rather than GONE keeps the label's space in the layout.
        if (item.getProductVarients().size() > 1) {
            holder.varients.setVisibility(View.VISIBLE);
            holder.varients.setText("See " + (item.getProductVarients().size() - 1) + " other varients");

        } else
            holder.varients.setVisibility(View.INVISIBLE);

        // A cart missing from preferences, signalled by the "ND" value, leaves quantity at 0, so
        // the count and remove control are hidden.
        ArrayList<Cart> catItems = new ArrayList<Cart>();
        int quantity = 0;
        Gson gson = new Gson();
        if (!SharedPref.getValueFromSharedPreference(context, "catItems").equals("ND")) {
            Type type = new TypeToken<ArrayList<Cart>>() {
            }.getType();
            catItems = gson.fromJson(SharedPref.getValueFromSharedPreference(context, "catItems"), type);
            Cart cartItem = new Cart();

            cartItem.setVarient_id(item.getProductVarients().get(index).getId());

            // index is reused here for the cart position; the variant index is no longer needed
            // past this point. The match depends on Cart.equals against a probe holding only the
            // variant id.
            index = catItems.indexOf(cartItem);
            if (index >= 0) {
                quantity = catItems.get(index).getOrder_quantity();
            }

        }

        // Quantity and the remove control share visibility, so remove is only offered when at
        // least one unit is in the cart.
        if (quantity > 0) {
            holder.quantity.setVisibility(View.VISIBLE);
            holder.remove.setVisibility(View.VISIBLE);
            holder.quantity.setText(String.valueOf(quantity));
        } else {
            holder.quantity.setVisibility(View.GONE);
            holder.remove.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        // Row count tracks itemList directly; changing the list needs a matching notify call on
        // this adapter.
        return itemList.size();
    }

    /**
     * Inner (non-static) class so it can read the adapter's context, fragmentContext and itemList
     * from click handlers.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView varients, price, title, add, quantity, remove;
        public ImageView itemThumbnail;
        public LinearLayout offer;

        View view;

        /**
         * Shared by reference with mAdapter and refilled on each bind; see onBindViewHolder.
         */
        ArrayList<ProductVarients> productVarients;
        Product item;
        VarientsListAdapter mAdapter;


        /**
         * Builds the row's tooltip content once per holder, so recycled holders reuse the same
         * nested RecyclerView instead of inflating one per tap.
         */
        public MyViewHolder(View view) {
            super(view);

            varients = (TextView) view.findViewById(R.id.varients);
            itemThumbnail = (ImageView) view.findViewById(R.id.item_thumbnail);
            price = (TextView) view.findViewById(R.id.price);
            title = (TextView) view.findViewById(R.id.title);
            add = (TextView) view.findViewById(R.id.add);
            quantity = (TextView) view.findViewById(R.id.quantity);
            remove = (TextView) view.findViewById(R.id.remove);
            offer = (LinearLayout) view.findViewById(R.id.offer);

            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; it only gets one when the tooltip shows it, which is why
            // onClick detaches it first.
            this.view = li.inflate(R.layout.varients_recyclerview, null, false);

            RecyclerView recyclerView = (RecyclerView) this.view.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);

            productVarients = new ArrayList<>();
            item = new Product();

            // The inner adapter gets the empty list and blank Product now; both are filled in
            // place by each bind.
            mAdapter = new VarientsListAdapter(context, fragmentContext, productVarients, item);
            recyclerView.setItemAnimator(new DefaultItemAnimator());


            recyclerView.setAdapter(mAdapter);


            // One listener handles all three views; onClick tells them apart by view id.
            varients.setOnClickListener(this);
            add.setOnClickListener(this);
            remove.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {

            if (v.getId() == varients.getId()) {
                // detach the varients list from any previous tooltip before showing it again
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Modal tooltip anchored under the variants label with the nested list as its only
                // content; the text is empty because contentView supplies the body.
                new SimpleTooltip.Builder(context).anchorView(varients).text(
                        "").gravity(Gravity.BOTTOM).showArrow(true).animated(
                        false).transparentOverlay(false).dismissOnInsideTouch(
                        false).contentView(view, 0).modal(
                        true)
                        .build().show();

            } else if (v.getId() == add.getId()) {

                // Recomputes the chosen variant the same way the bind does, so the added cart line
                // matches the variant shown in the row.
                ProductVarients itemVarient = new ProductVarients();
                itemVarient.setFirst(true);
                int index = itemList.get(getAdapterPosition()).getProductVarients().indexOf(itemVarient);
                if (index < 0)
                    index = 0;
                // Snapshot of the product and chosen variant stored in the cart; order_quantity
                // starts at 1 for a new line.
                Cart item = new Cart();

                item.setId(itemList.get(getAdapterPosition()).getId());
                item.setName(itemList.get(getAdapterPosition()).getName());
                item.setDescription(itemList.get(getAdapterPosition()).getDescription());
                item.setVarient_id(itemList.get(getAdapterPosition()).getProductVarients().get(index).getId());
                item.setQuantity(itemList.get(getAdapterPosition()).getProductVarients().get(index).getQuantity());
                item.setRate_per_quantity(itemList.get(getAdapterPosition()).getProductVarients().get(index).getRate_per_quantity());
                item.setDiscount_price(itemList.get(getAdapterPosition()).getProductVarients().get(index).getDiscount_price());
                item.setImage(itemList.get(getAdapterPosition()).getProductVarients().get(index).getImage());
                item.setUnit(itemList.get(getAdapterPosition()).getProductVarients().get(index).getUnit());
                item.setOrder_quantity(1);

                ArrayList<Cart> catItems = new ArrayList<Cart>();
                Gson gson = new Gson();
                if (!SharedPref.getValueFromSharedPreference(context, "catItems").equals("ND")) {
                    Type type = new TypeToken<ArrayList<Cart>>() {
                    }.getType();
                    catItems = gson.fromJson(SharedPref.getValueFromSharedPreference(context, "catItems"), type);
                    // Found by Cart.equals: an existing line gains one unit (e.g. 2 becomes 3);
                    // otherwise this new line with quantity 1 is appended.
                    index = catItems.indexOf(item);
                    if (index >= 0) {
                        catItems.get(index).setOrder_quantity(catItems.get(index).getOrder_quantity() + 1);
                    } else {
                        catItems.add(item);
                    }

                } else {

                    catItems.add(item);

                }

                // The whole cart is rewritten on every tap, so the last writer wins if two taps
                // race.
                String catItemsData = gson.toJson(catItems);
                SharedPref.SetValueInSharedPreference(context, "catItems", catItemsData);
                fragmentContext.refreshAdapter();

            } else if (v.getId() == remove.getId()) {
                // Builds the same probe Cart as the add branch, used only to locate the existing
                // line via indexOf.
                ProductVarients itemVarient = new ProductVarients();
                itemVarient.setFirst(true);
                int index = itemList.get(getAdapterPosition()).getProductVarients().indexOf(itemVarient);
                if (index < 0)
                    index = 0;
                Cart item = new Cart();

                item.setId(itemList.get(getAdapterPosition()).getId());
                item.setName(itemList.get(getAdapterPosition()).getName());
                item.setDescription(itemList.get(getAdapterPosition()).getDescription());
                item.setVarient_id(itemList.get(getAdapterPosition()).getProductVarients().get(index).getId());
                item.setQuantity(itemList.get(getAdapterPosition()).getProductVarients().get(index).getQuantity());
                item.setRate_per_quantity(itemList.get(getAdapterPosition()).getProductVarients().get(index).getRate_per_quantity());
                item.setDiscount_price(itemList.get(getAdapterPosition()).getProductVarients().get(index).getDiscount_price());
                item.setImage(itemList.get(getAdapterPosition()).getProductVarients().get(index).getImage());
                item.setUnit(itemList.get(getAdapterPosition()).getProductVarients().get(index).getUnit());
                item.setOrder_quantity(1);

                ArrayList<Cart> catItems = new ArrayList<Cart>();
                Gson gson = new Gson();
                if (!SharedPref.getValueFromSharedPreference(context, "catItems").equals("ND")) {
                    Type type = new TypeToken<ArrayList<Cart>>() {
                    }.getType();
                    catItems = gson.fromJson(SharedPref.getValueFromSharedPreference(context, "catItems"), type);
                    index = catItems.indexOf(item);
                    // Decrement only when the line exists and is above zero, so the count never
                    // goes negative.
                    if (index >= 0 && (catItems.get(index).getOrder_quantity() > 0)) {
                        catItems.get(index).setOrder_quantity(catItems.get(index).getOrder_quantity() - 1);
                    }
                    // A line that reaches zero is dropped, e.g. quantity 1 becomes 0 and the entry
                    // is removed, which hides the controls on the next bind.
                    if (index >= 0 && catItems.get(index).getOrder_quantity() == 0) {
                        catItems.remove(index);
                        String catItemsData = gson.toJson(catItems);
                        SharedPref.SetValueInSharedPreference(context, "catItems", catItemsData);

                    }

                }

                // Runs whether or not a line was found; with no stored cart this writes an empty
                // JSON array, so the "ND" value is replaced.
                String catItemsData = gson.toJson(catItems);
                SharedPref.SetValueInSharedPreference(context, "catItems", catItemsData);
                // Called after the save, so the owner reads the updated cart when it reacts.
                fragmentContext.refreshAdapter();

            }

        }
    }

}
