/*
 * Hosts a WebView built in code with JavaScript on and loads a payment page on the store server.
 * Each page start is checked against the two result addresses, and a match finishes the activity
 * with a result for the activity that started it.
 */
package com.bm.customer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bm.customer.controller.AppController;

/**
 * Opens the payment page of the extra "type" for orderId, amount and mobile in a WebView. The
 * page ending on paymentSuccess returns RESULT_OK, on paymentFailure RESULT_CANCELED, as back does.
 */
public class PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Matching on the start of the url means any query string after paymentSuccess or
                // paymentFailure does not matter; any other page simply loads.
                if (url.startsWith(AppController.SERVER_URL + "paymentSuccess")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (url.startsWith(AppController.SERVER_URL + "paymentFailure")) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        // The four extras are joined into the address as given, e.g. a type of pay with orderId 12
        // gives SERVER_URL + "pay?orderId=12&amount=…&mobile=…".
        webView.loadUrl(AppController.SERVER_URL + getIntent().getStringExtra("type")
                + "?orderId=" + getIntent().getStringExtra("orderId")
                + "&amount=" + getIntent().getStringExtra("amount")
                + "&mobile=" + getIntent().getStringExtra("mobile"));
    }
}
