/*
 * Sends a password-reset request for the email or phone number the user typed and reports the
 * server's answer. reset validates the field, shows a progress dialog and posts the "username"
 * parameter to the resetPassword endpoint. The reply arrives in processResponse or
 * processErrorResponse, and each of them hides the dialog first. A JSON reply whose "error" is
 * false shows its message and moves to SpllashActivity; otherwise the user stays here to try
 * again.
 */
package com.bm.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IWebService;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.Validations;
import com.bm.customer.utils.WebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements IWebService{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }
    private void reset(){
        // Nothing is sent unless the field is non-empty, so an empty input never starts the
        // progress dialog.
        if(Validations.validateEmpty(ResetPasswordActivity.this,(EditText)findViewById(R.id.input_username),"PLease enter Email / Phone Number")){
            Communicate.progressDialog(ResetPasswordActivity.this,"Proccessing... Please wait.","show");

            Map<String,String> params = new HashMap<>();
            params.put("username",((TextView)findViewById(R.id.input_username)).getText().toString());
            HashMap<String,String> headers= new HashMap<>();
            // Headers are empty; the "resetPassword" tag is passed along as requestFor, though the
            // callbacks here don't branch on it.
            WebService.makeWebServiceCall(ResetPasswordActivity.this,AppController.SERVER_URL +"resetPassword",headers,params,"resetPassword");
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        try {
            // Hides the dialog before parsing so it closes even when the reply isn't valid JSON or
            // lacks "error" or "message"; those cases throw and land in the catch as a "Network
            // error!" toast.
            Communicate.progressDialog(ResetPasswordActivity.this,"","hide");
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                Communicate.showToast(ResetPasswordActivity.this,obj.getString("message"));
                startActivity(new Intent(ResetPasswordActivity.this,SpllashActivity.class));
            } else {
                Communicate.showToast(ResetPasswordActivity.this,obj.getString("message"));
            }
        }catch (Exception e){
            Communicate.showToast(ResetPasswordActivity.this,"Network error!");
        }
    }

    @Override
    public void processErrorResponse(String response, String requestFor) {
        Communicate.progressDialog(ResetPasswordActivity.this,"","hide");
        Communicate.showToast(ResetPasswordActivity.this,"Network error!");
    }
}
