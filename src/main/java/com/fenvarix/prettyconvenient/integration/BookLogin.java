/*
 * Collects an email and password, posts them to the login route on an AsyncTask, and on success
 * stores the returned customer_id under the slc_id preference that checkout later sends. The click
 * handler checks the input before starting the task. onPreExecute shows progress, doInBackground
 * performs the blocking POST, and onPostExecute parses the reply on the main thread. After a
 * successful sign-in the screen finishes, first opening GuestDetails when LOGIN_TYPE is 4.
 */
package com.fenvarix.prettyconvenient.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.ServerMethod;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.header.Header;
import com.fenvarix.prettyconvenient.products.GuestDetails;
import com.fenvarix.utilslib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the customer in and stores the customer id as slc_id; with LOGIN_TYPE 4 (from the cart)
 * goes on to GuestDetails.
 */
public class BookLogin extends Activity {

    Context ctx;
    EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_login);
        ctx = this;
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Sign In");
        header.hideInfo();
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed, but the password is sent exactly as typed.
                String emailStr = email.getText().toString().trim();
                String passwordStr = password.getText().toString();
                if (emailStr.length() == 0 || passwordStr.length() == 0) {
                    Utils.showIosAlert(BookLogin.this, "", "Please enter your email and password");
                } else {
                    new Login().execute(emailStr, passwordStr);
                }
            }
        });
    }

    class Login extends AsyncTask<String, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ctx);
            pd.setMessage("Signing in..");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return ServerMethod.post(Globals.URL_LOGIN, "email", params[0], "password", params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Stays empty unless the reply parses and status is true. An empty failure body from
            // ServerMethod throws JSONException here, and so does a missing status or customer_id
            // key; each case is reported as wrong credentials.
            String customerId = "";
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("status")) {
                    customerId = obj.getString("customer_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (customerId.length() == 0) {
                Utils.showIosAlert(BookLogin.this, "Sign In", "The email or password is not correct.");
                return;
            }
            Globals.savePreferences(ctx, "slc_id", customerId);
            // Only a sign-in started from the cart goes on to guest details; otherwise the screen
            // just closes.
            if (Globals.LOGIN_TYPE == 4) {
                startActivity(new Intent(ctx, GuestDetails.class));
            }
            finish();
        }
    }
}
