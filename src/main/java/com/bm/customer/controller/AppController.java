/*
 * Sets the static SERVER_URL and IMAGE_URL in onCreate, which runs before any activity, and hands
 * out the instance through getInstance. addToRequestQueue creates the Volley queue on first use
 * from the application context, so one queue serves every screen.
 */
package com.bm.customer.controller;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bm.customer.R;

/**
 * The Application: holds the one Volley queue and the store server's addresses, read from the
 * server_url and image_url settings.
 */
public class AppController extends Application {
    public static String SERVER_URL;
    public static String IMAGE_URL;

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SERVER_URL = getString(R.string.server_url);
        IMAGE_URL = getString(R.string.image_url);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // The tag lets queued requests be found or cancelled together later.
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
