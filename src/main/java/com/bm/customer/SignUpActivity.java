/*
 * Registers a new customer account and stores the returned profile locally. onCreate pre-selects
 * the user-type radio button and pre-fills the pincode from shared preferences when they hold
 * something other than "ND". The sign-up button calls register, which validates every field, shows
 * a progress dialog and posts the form to the register endpoint. processResponse then saves the
 * API key, contact details, user type and a one-entry address list to shared preferences and opens
 * SpllashActivity, or shows the server's message on error. The saved "phone" is later read by
 * OrderViewActivity for payments.
 */
package com.bm.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IWebService;
import com.bm.customer.model.Address;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;
import com.bm.customer.utils.Validations;
import com.bm.customer.utils.WebService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements IWebService {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);


        // A stored "commercial" checks the commercial button, and any other stored value besides
        // "ND" checks domestic; "ND" leaves both buttons as the layout set them.
        if(!SharedPref.getValueFromSharedPreference(SignUpActivity.this,"user_type").equals("ND")){
            if(SharedPref.getValueFromSharedPreference(SignUpActivity.this,"user_type").equals("commercial")){
                ((RadioButton)findViewById(R.id.radio_commercial)).setChecked(true);
            }else{
                ((RadioButton)findViewById(R.id.radio_domestic)).setChecked(true);
            }
        }
        if(!SharedPref.getValueFromSharedPreference(SignUpActivity.this,"pincode").equals("ND")){
            ((TextView)findViewById(R.id.input_pincode)).setText(SharedPref.getValueFromSharedPreference(SignUpActivity.this,"pincode"));
        }

        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }
    private void register(){
        // The && chain short-circuits: validators run in field order and stop at the first one
        // that returns false, so later fields are not checked and nothing is sent.
        if(Validations.validateEmpty(SignUpActivity.this,(EditText)findViewById(R.id.input_name),"PLease enter your Name")
                && Validations.validatePhone(SignUpActivity.this,(EditText)findViewById(R.id.input_phone),"Please enter Phone Number")
                && Validations.validateEmail(SignUpActivity.this,(EditText)findViewById(R.id.input_email),"Please enter valid Email")
                && Validations.validateEmpty(SignUpActivity.this,(EditText)findViewById(R.id.input_password),"PLease enter Password")
                && Validations.validateEmpty(SignUpActivity.this,(EditText)findViewById(R.id.input_address),"PLease enter Address")
                && Validations.validateEmpty(SignUpActivity.this,(EditText)findViewById(R.id.input_area),"PLease enter your Area")
                && Validations.validateEmpty(SignUpActivity.this,(EditText)findViewById(R.id.input_landmark),"PLease enter your Landmark")
                && Validations.validatePincode(SignUpActivity.this,(EditText)findViewById(R.id.input_pincode),"PLease enter your Pincode")){
            Communicate.progressDialog(SignUpActivity.this,"Signing in... Please wait.","show");

            Map<String,String> params = new HashMap<>();
            // The type is commercial only when that button is checked; if neither button is
            // checked the request still goes out as "domestic".
            if(((RadioButton)findViewById(R.id.radio_commercial)).isChecked()){
                params.put("usertype","commercial");
            }else{
                params.put("usertype","domestic");
            }
            params.put("name",((EditText)findViewById(R.id.input_name)).getText().toString());
            params.put("email",((EditText)findViewById(R.id.input_email)).getText().toString());
            params.put("phone",((EditText)findViewById(R.id.input_phone)).getText().toString());
            params.put("password",((EditText)findViewById(R.id.input_password)).getText().toString());
            params.put("address",((EditText)findViewById(R.id.input_address)).getText().toString());
            params.put("area",((EditText)findViewById(R.id.input_area)).getText().toString());
            params.put("landmark",((EditText)findViewById(R.id.input_landmark)).getText().toString());
            params.put("pincode",((EditText)findViewById(R.id.input_pincode)).getText().toString());
            HashMap<String,String> headers= new HashMap<>();
            // The request goes out with empty headers; the "register" tag reaches the callbacks as
            // requestFor, which they don't inspect.
            WebService.makeWebServiceCall(SignUpActivity.this, AppController.SERVER_URL +"register",headers,params,"register");
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        try {
            // The dialog is closed before parsing, so it goes away even when the reply fails to
            // parse.
            Communicate.progressDialog(SignUpActivity.this,"","hide");
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                // These keys are read back elsewhere: "user_type" by onCreate above and "phone" by
                // OrderViewActivity's payment request.
                SharedPref.SetValueInSharedPreference(SignUpActivity.this,"apiKey",obj.getString("apiKey"));
                SharedPref.SetValueInSharedPreference(SignUpActivity.this,"email",obj.getString("email"));
                SharedPref.SetValueInSharedPreference(SignUpActivity.this,"phone",obj.getString("phone"));
                SharedPref.SetValueInSharedPreference(SignUpActivity.this,"name",obj.getString("name"));
                SharedPref.SetValueInSharedPreference(SignUpActivity.this,"user_type",obj.getString("usertype"));
                // The address is stored by Gson as a JSON array holding one Address object, so
                // readers of "address" must parse a list, not a single object.
                ArrayList<Address> itemList = new ArrayList<>();
                Address address = new Address();
                address.setId(obj.getInt("id"));
                address.setAddress(obj.getString("address"));
                address.setArea(obj.getString("area"));
                address.setLandmark(obj.getString("landmark"));
                // getInt throws if "pincode" or "id" is missing or can't be read as a number. The
                // catch then shows "Network error!", while the preference writes above have
                // already been passed to SharedPref.
                address.setPincode(obj.getInt("pincode"));
                itemList.add(address);
                Gson gson = new Gson();
                SharedPref.SetValueInSharedPreference(getApplicationContext(), "address", gson.toJson(itemList));

                startActivity(new Intent(SignUpActivity.this,SpllashActivity.class));
            } else {
                Communicate.showToast(SignUpActivity.this,obj.getString("message"));
            }
        }catch (Exception e){
            Communicate.showToast(SignUpActivity.this,"Network error!");
        }
    }

    @Override
    public void processErrorResponse(String response, String requestFor) {
        // Transport failures end here: the dialog is hidden and a generic toast is shown, with the
        // form left filled so the user can resend.
        Communicate.progressDialog(SignUpActivity.this,"","hide");
        Communicate.showToast(SignUpActivity.this,"Network error!");
    }
}
