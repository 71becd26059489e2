/*
 * Shows activity_splash, then, after a one-second delay posted on a Handler, starts HomeActivity
 * and finishes itself so back from home does not return here.
 */
package com.bm.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: shows the app's name and icon for a moment, then opens HomeActivity.
 */
public class SpllashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds passed to postDelayed.
     */
    private static final int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SpllashActivity.this, HomeActivity.class));
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
