/*
 * Drives a product list in which null entries show as loading rows and real products show the
 * selected variant's image, name, price, offer badge and cart count, with a nested horizontal
 * variant picker. The cart is a JSON array of Cart objects kept in shared preferences under
 * "catItems". Binding reads that array to show a count, and the add and remove clicks read it,
 * change it, write it back and call refreshAdapter on the IRefresh host. The selected variant
 * lives in the product's own variant objects through the first flag, which VarientsGridAdapter
 * sets and this adapter reads on every bind and click.
 */
package com.bm.customer.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type constants returned by getItemViewType and tested in onCreateViewHolder, so both
     * methods must use the same values.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    Context context;
    IRefresh fragmentContext;
    private List<Product> itemList;

    public ProductListAdapter(Context context, IRefresh fragmentContext, List<Product> itemList) {
        this.context = context;
        this.fragmentContext = fragmentContext;
        this.itemList = itemList;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in itemList yields a loading row, so callers can add null placeholders
        // without giving the adapter any separate state.
        return itemList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder;

        if (viewType == VIEW_TYPE_ITEM) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_list_row, parent, false);
            viewHolder = new MyViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);
            viewHolder = new LoadingViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            // Default selection is index 0. This holds when a product has exactly one variant or
            // no variant is flagged, so every product needs at least one variant or the get calls
            // below fail.
            int currentVarientPosition = 0;
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            Product item = itemList.get(position);
            // The selected variant is found by equality on the "first" flag
            if (item.getProductVarients().size() > 1) {
                ProductVarients itemVarient = new ProductVarients();
                itemVarient.setFirst(true);
                currentVarientPosition = item.getProductVarients().indexOf(itemVarient);
                if (currentVarientPosition < 0)
                    currentVarientPosition = 0;
            }
            // The image URL is the base from AppController joined with the variant's image path,
            // and a failed load shows the no-thumbnail drawable.
            Picasso.with(context).load(AppController.IMAGE_URL + item.getProductVarients().get(currentVarientPosition).getImage()).error(R.drawable.ic_nothumbnail).into(myViewHolder.itemThumbnail);
            myViewHolder.title.setText(item.getName() + " " + item.getProductVarients().get(currentVarientPosition).getQuantity() + " " + item.getProductVarients().get(currentVarientPosition).getUnit());
            // A discount above zero is treated as an offer. For example, discount 40 with rate 50
            // builds the discount text, a gap, then the rate text, and passes the rate section
            // separately so that part is styled.
            if (item.getProductVarients().get(currentVarientPosition).getDiscount_price() > 0.0) {
                myViewHolder.price.setText(Communicate.strikeThrough(context.getString(R.string.Rs) + " " + item.getProductVarients().get(currentVarientPosition).getDiscount_price() + "    " + context.getString(R.string.Rs) + " " + item.getProductVarients().get(currentVarientPosition).getRate_per_quantity(), context.getString(R.string.Rs) + " " + item.getProductVarients().get(currentVarientPosition).getRate_per_quantity()));
            } else {
                // Without a discount, the rate text is passed as both the whole string and the
                // section, so the whole price is the styled part.
                myViewHolder.price.setText(Communicate.makeSectionOfTextBold(context.getString(R.string.Rs) + " " + item.getProductVarients().get(currentVarientPosition).getRate_per_quantity(), context.getString(R.string.Rs) + " " + item.getProductVarients().get(currentVarientPosition).getRate_per_quantity()));
            }
            // Uses the same condition as the price branch above, so the offer badge appears only
            // when the struck-through price does.
            if (item.getProductVarients().get(currentVarientPosition).getDiscount_price() > 0.0)
                myViewHolder.offer.setVisibility(View.VISIBLE);
            else
                myViewHolder.offer.setVisibility(View.GONE);

            // Stays 0 when no cart is stored or this variant is not in it, which hides the
            // quantity controls below.
            int countItem = 0;

            ArrayList<Cart> catItems = new ArrayList<>();
            Gson gson = new Gson();

            // "ND" means no cart has been stored yet
            if (!SharedPref.getValueFromSharedPreference(context, "catItems").equals("ND")) {
                TypeToken<ArrayList<Cart>> tok = new TypeToken<ArrayList<Cart>>() {
                };
                // Parses the whole stored cart on every bind, and the TypeToken gives Gson the
                // generic list type so the elements come back as Cart objects.
                catItems = gson.fromJson(SharedPref.getValueFromSharedPreference(context, "catItems"), tok.getType());
                // A probe with only the variant id set; finding it depends on Cart equality
                // matching an entry by that probe.
                Cart cartItem = new Cart();
                cartItem.setVarient_id(item.getProductVarients().get(currentVarientPosition).getId());
                int index = catItems.indexOf(cartItem);
                if (index >= 0) {
                    countItem = catItems.get(index).getOrder_quantity();
                }
            }

            // A positive count shows the quantity and the remove control, and zero hides both so
            // the row offers only add.
            if (countItem > 0) {
                myViewHolder.quantity.setVisibility(View.VISIBLE);
                myViewHolder.remove.setVisibility(View.VISIBLE);
                myViewHolder.quantity.setText(String.valueOf(countItem));
            } else {
                myViewHolder.quantity.setVisibility(View.GONE);
                myViewHolder.remove.setVisibility(View.GONE);
            }

            // A fresh variant adapter is built on each bind over the product's own variant list,
            // so a selection made there changes the objects this adapter reads.
            VarientsGridAdapter mAdapter = new VarientsGridAdapter(context, fragmentContext, item.getProductVarients());
            myViewHolder.recyclerView.setAdapter(mAdapter);

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Loading rows carry no data; the progress bar only spins.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * An inner, non-static holder, so it reads the adapter's context, itemList and fragmentContext
     * directly.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView itemThumbnail;
        public TextView price, quantity, add, remove, title;
        public LinearLayout offer;
        RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            itemThumbnail = (ImageView) view.findViewById(R.id.item_thumbnail);
            price = (TextView) view.findViewById(R.id.price);
            title = (TextView) view.findViewById(R.id.title);
            add = (TextView) view.findViewById(R.id.add);
            quantity = (TextView) view.findViewById(R.id.quantity);
            remove = (TextView) view.findViewById(R.id.remove);
            offer = (LinearLayout) view.findViewById(R.id.offer);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            // A span count of 1 with horizontal orientation lays the variants out in a single
            // scrolling row.
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            // Disabled so the inner variant row does not join the outer list's nested scrolling.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            add.setOnClickListener(this);
            remove.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Add path: works out the selected variant the same way as onBindViewHolder, so the
            // click acts on the variant the row shows.
            if (v.getId() == add.getId()) {
                int currentVarientPosition = 0;
                ProductVarients itemVarient = new ProductVarients();
                itemVarient.setFirst(true);
                // getAdapterPosition gives the row's position at click time, which keeps it right
                // after the list shifts.
                currentVarientPosition = itemList.get(getAdapterPosition()).getProductVarients().indexOf(itemVarient);
                if (currentVarientPosition < 0)
                    currentVarientPosition = 0;

                // A snapshot of the product and its selected variant, starting at order quantity 1
                // for the case where it is new to the cart.
                Cart item = new Cart();
                item.setId(itemList.get(getAdapterPosition()).getId());
                item.setName(itemList.get(getAdapterPosition()).getName());
                item.setDescription(itemList.get(getAdapterPosition()).getDescription());
                item.setVarient_id(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getId());
                item.setQuantity(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getQuantity());
                item.setRate_per_quantity(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getRate_per_quantity());
                item.setDiscount_price(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getDiscount_price());
                item.setImage(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getImage());
                item.setUnit(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getUnit());
                item.setOrder_quantity(1);

                ArrayList<Cart> catItems = new ArrayList<>();
                Gson gson = new Gson();

                if (!SharedPref.getValueFromSharedPreference(context, "catItems").equals("ND")) {
                    TypeToken<ArrayList<Cart>> tok = new TypeToken<ArrayList<Cart>>() {
                    };
                    catItems = gson.fromJson(SharedPref.getValueFromSharedPreference(context, "catItems"), tok.getType());
                    // A matching entry has its quantity raised by one (2 becomes 3), and otherwise
                    // the snapshot is appended with quantity 1.
                    int index = catItems.indexOf(item);
                    if (index >= 0) {
                        int presentOrderQuantity = catItems.get(index).getOrder_quantity();
                        catItems.get(index).setOrder_quantity(presentOrderQuantity + 1);
                    } else {
                        catItems.add(item);
                    }
                } else {
                    catItems.add(item);
                }
                // The whole list is re-serialized and stored, then the host is told to refresh so
                // rows rebind with the new counts.
                SharedPref.SetValueInSharedPreference(context, "catItems", gson.toJson(catItems));
                fragmentContext.refreshAdapter();
            } else if (v.getId() == remove.getId()) {
                int currentVarientPosition = 0;
                ProductVarients itemVarient = new ProductVarients();
                itemVarient.setFirst(true);
                currentVarientPosition = itemList.get(getAdapterPosition()).getProductVarients().indexOf(itemVarient);
                if (currentVarientPosition < 0)
                    currentVarientPosition = 0;

                Cart item = new Cart();
                item.setId(itemList.get(getAdapterPosition()).getId());
                item.setName(itemList.get(getAdapterPosition()).getName());
                item.setDescription(itemList.get(getAdapterPosition()).getDescription());
                item.setVarient_id(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getId());
                item.setQuantity(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getQuantity());
                item.setRate_per_quantity(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getRate_per_quantity());
                item.setDiscount_price(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getDiscount_price());
                item.setImage(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getImage());
                item.setUnit(itemList.get(getAdapterPosition()).getProductVarients().get(currentVarientPosition).getUnit());
                item.setOrder_quantity(1);

                ArrayList<Cart> catItems = new ArrayList<>();
                Gson gson = new Gson();

                if (!SharedPref.getValueFromSharedPreference(context, "catItems").equals("ND")) {
                    TypeToken<ArrayList<Cart>> tok = new TypeToken<ArrayList<Cart>>() {
                    };
                    catItems = gson.fromJson(SharedPref.getValueFromSharedPreference(context, "catItems"), tok.getType());
                    int index = catItems.indexOf(item);
                    if (index >= 0) {
                        int presentOrderQuantity = catItems.get(index).getOrder_quantity();
                        // This guard keeps an order quantity from going below zero.
                        if (presentOrderQuantity > 0) {
                            catItems.get(index).setOrder_quantity(presentOrderQuantity - 1);
                        }
                    }
                    // An entry that reaches zero is dropped from the cart (quantity 1 becomes 0
                    // and is removed), so the row hides its count on the next bind.
                    if (index >= 0 && catItems.get(index).getOrder_quantity() == 0) {
                        catItems.remove(index);
                        SharedPref.SetValueInSharedPreference(context, "catItems", gson.toJson(catItems));
                    }
                }
                // Saves whether or not an entry was dropped, and with no stored cart it writes an
                // empty list.
                SharedPref.SetValueInSharedPreference(context, "catItems", gson.toJson(catItems));
                fragmentContext.refreshAdapter();
            }
        }
    }

    /**
     * Holder for the placeholder rows that null entries produce.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
