/*
 * Collects the username and password, posts them to the server's login endpoint through WebService
 * with this activity as the IWebService callback, and on success writes the returned account
 * fields to SharedPref and finishes. The progress dialog shown before the call is hidden in both
 * processResponse and processErrorResponse, so every outcome closes it. The stored apiKey is what
 * HomeActivity and the fragments check to decide whether the user is logged in.
 */
package com.bm.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IWebService;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;
import com.bm.customer.utils.Validations;
import com.bm.customer.utils.WebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs in with an email or phone number and a password, stores the account as SignUpActivity
 * does, then returns to the screen that asked.
 */
public class LoginActivity extends AppCompatActivity implements IWebService {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.link_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });
        findViewById(R.id.link_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });
    }

    private void login() {
        // Both fields must be non-empty; because of the &&, the password check is skipped when the
        // username check fails.
        if (Validations.validateEmpty(LoginActivity.this, (EditText) findViewById(R.id.input_username), "PLease enter Email / Phone Number")
                && Validations.validateEmpty(LoginActivity.this, (EditText) findViewById(R.id.input_password), "PLease enter Password")) {
            Communicate.progressDialog(LoginActivity.this, "Logging in... Please wait.", "show");

            Map<String, String> params = new HashMap<>();
            params.put("username", ((EditText) findViewById(R.id.input_username)).getText().toString());
            params.put("password", ((EditText) findViewById(R.id.input_password)).getText().toString());
            // An empty header map, since there is no apiKey yet to send as Authorization.
            HashMap<String, String> headers = new HashMap<>();
            // The "login" tag comes back as requestFor. This activity makes no other call, so
            // processResponse does not check the tag.
            WebService.makeWebServiceCall(LoginActivity.this, AppController.SERVER_URL + "login", headers, params, "login");
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        try {
            Communicate.progressDialog(LoginActivity.this, "", "hide");
            JSONObject obj = new JSONObject(response);
            // The server reports failure with error true and a message to show; the stored keys
            // are then not written.
            if (!obj.getBoolean("error")) {
                SharedPref.SetValueInSharedPreference(LoginActivity.this, "apiKey", obj.getString("apiKey"));
                SharedPref.SetValueInSharedPreference(LoginActivity.this, "email", obj.getString("email"));
                SharedPref.SetValueInSharedPreference(LoginActivity.this, "phone", obj.getString("phone"));
                SharedPref.SetValueInSharedPreference(LoginActivity.this, "name", obj.getString("name"));
                SharedPref.SetValueInSharedPreference(LoginActivity.this, "user_type", obj.getString("usertype"));
                // The addresses come as the same JSON list of Address that SignUpActivity stores.
                SharedPref.SetValueInSharedPreference(LoginActivity.this, "address", obj.getJSONArray("addresses").toString());
                // Finishing returns to whichever screen started the login, and that screen's
                // onResume can then rebuild from the new keys.
                finish();
            } else {
                Communicate.showToast(LoginActivity.this, obj.getString("message"));
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing key or a body that is not JSON, lands here with
            // the generic toast.
            Communicate.showToast(LoginActivity.this, "Network error!");
        }
    }

    @Override
    public void processErrorResponse(String response, String requestFor) {
        // Hides the dialog shown in login before the toast, as processResponse does.
        Communicate.progressDialog(LoginActivity.this, "", "hide");
        Communicate.showToast(LoginActivity.this, "Network error!");
    }
}
