/*
 * Shows one order passed in by the launching intent and, when the order is unpaid, lets the user
 * pay for it in PaymentActivity. onCreate fills the summary views and the item list from the
 * Order. The pay button calls purchaseFromBrowser, which starts PaymentActivity for a result under
 * WEB_PURCHASE. onActivityResult then routes the outcome: success shows a toast and opens
 * HomeActivity, while cancellation opens retryDialog, whose YES button calls purchaseFromBrowser
 * again. The phone number sent with the payment is read from the "phone" shared preference that
 * SignUpActivity writes.
 */
package com.bm.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bm.customer.adapter.OrderItemAdapter;
import com.bm.customer.model.Order;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;

public class OrderViewActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private OrderItemAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Order received through the "item" extra; it is set in onCreate and read again by
     * purchaseFromBrowser, so it must stay set for the activity's life.
     */
    Order item;
    /**
     * Request code for PaymentActivity; onActivityResult acts only when the returned requestCode
     * equals it.
     */
    final int WEB_PURCHASE =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        // The launching intent must carry a serializable Order under "item"; every line below
        // dereferences it.
        item = (Order)getIntent().getSerializableExtra("item");

        ((TextView)findViewById(R.id.order_id)).setText("#"+String.valueOf(item.getOrder_id()));
        ((TextView)findViewById(R.id.dated_on)).setText(item.getDated_on());
        ((TextView)findViewById(R.id.address)).setText(item.getAddress());
        ((TextView)findViewById(R.id.items)).setText(String.valueOf(item.getOrderItems().size()));
        ((TextView)findViewById(R.id.coupon)).setText(getString(R.string.Rs)+" "+String.valueOf(item.getCoupon_discount()));
        ((TextView)findViewById(R.id.shipping)).setText(getString(R.string.Rs)+" "+String.valueOf(item.getShipping()));
        ((TextView)findViewById(R.id.final_payable)).setText(getString(R.string.Rs)+" "+String.valueOf(item.getTotal()));

        // This is an exact, case-sensitive match: only the status "unpaid" relabels the total and
        // shows and wires the pay button.
        if (item.getPayment_status().equals("unpaid")){
            ((TextView)findViewById(R.id.price_final_payable)).setText("Amount to Pay");
            findViewById(R.id.pay).setVisibility(View.VISIBLE);
            findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    purchaseFromBrowser();
                }
            });
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        // Promises that adapter changes won't change the RecyclerView's own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new OrderItemAdapter(this,item.getOrderItems());

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }
    /**
     * Sends the order id and total as strings, so an id of 42 becomes "42", plus the stored phone,
     * and waits for a result under WEB_PURCHASE.
     */
    private void purchaseFromBrowser() {
        Intent i = new Intent(this, PaymentActivity.class);
        i.putExtra("type","payment");
        i.putExtra("orderId",String.valueOf(item.getOrder_id()));
        i.putExtra("amount",String.valueOf(item.getTotal()));
        i.putExtra("mobile",SharedPref.getValueFromSharedPreference(this,"phone"));
        startActivityForResult(i,WEB_PURCHASE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the user on
        // this screen with nothing shown.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == WEB_PURCHASE) {
                Communicate.showToast(this,"Your Order placed...");
                startActivity(new Intent(this, HomeActivity.class));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == WEB_PURCHASE) {
                retryDialog();
            }
        }
    }

    /**
     * YES restarts the payment through purchaseFromBrowser, so a user can retry any number of
     * times; CANCEL opens HomeActivity.
     */
    protected void retryDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Your Transaction was failed. Do you want to try again?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        purchaseFromBrowser();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        startActivity(new Intent(OrderViewActivity.this, HomeActivity.class));
                    }
                }).show();
    }
}
