/*
 * Shows the shared cart, its total and the shipping details saved in preferences, and places the
 * order when next is tapped. PlaceOrder sends the productsobj preference, the signed-in slc_id and
 * the shipping fields through the Retrofit service, blocking on a worker thread. On success it
 * clears the cart. When the confirmation is acknowledged, it finishes every activity registered in
 * savedActivities, including this one, since onCreate registers it.
 */
package com.fenvarix.prettyconvenient.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.customviews.CustomDialog;
import com.fenvarix.prettyconvenient.header.Header;
import com.fenvarix.utilslib.Utils;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Shows the cart and the shipping details; Place order sends them with productsobj and slc_id.
 */
public class CartCheckout extends Activity {

    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_checkout);
        ctx = this;
        // Registered so the post-order confirmation can close this screen along with the other
        // shop screens.
        Globals.savedActivities.add(this);
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Checkout");
        header.hideInfo();
        ((ListView) findViewById(R.id.list)).setAdapter(new CartAdapter(this, Globals.cartList));
        ((TextView) findViewById(R.id.totalPrice)).setText("$ " + Globals.getTotalPrice());
        ((TextView) findViewById(R.id.shipping)).setText(pref("fname") + " " + pref("lname") + "\n"
                + pref("address") + "\n" + pref("city") + " " + pref("zip") + "\n" + pref("country")
                + "\n" + pref("email") + "\n" + pref("phone"));
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PlaceOrder().execute();
            }
        });
    }

    /**
     * Reads preferences through Globals, the same store BookLogin writes slc_id to.
     */
    String pref(String key) {
        return Globals.loadPreferences(ctx, key);
    }

    class PlaceOrder extends AsyncTask<Void, Void, JsonObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ctx);
            pd.setMessage("Placing order..");
            pd.show();
        }

        @Override
        protected JsonObject doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("productsobj", pref("productsobj"));
            params.put("customer_id", pref("slc_id"));
            params.put("salon_id", Globals.SALON_ID + "");
            params.put("firstname", pref("fname"));
            params.put("lastname", pref("lname"));
            params.put("email", pref("email"));
            params.put("telephone", pref("phone"));
            params.put("address_1", pref("address"));
            params.put("city", pref("city"));
            params.put("country", pref("country"));
            params.put("postcode", pref("zip"));
            // One timestamp feeds both the signature and the Timestamp argument, so the two agree.
            String timestamp = Globals.getTimestamp();
            try {
                // toBlocking().first() waits on this worker thread for the single reply. A failed
                // call comes out as a RuntimeException and becomes null.
                return Globals.getRestService().order_place(Globals.URL_ORDER_PLACE,
                        Globals.getSignature(timestamp), timestamp, params).toBlocking().first();
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JsonObject result) {
            pd.dismiss();
            // Null covers a failed call. A reply without order_id also counts as a failure and
            // leaves the cart untouched.
            if (result == null || !result.has("order_id")) {
                Utils.showIosAlert(CartCheckout.this, "Error",
                        "The order could not be placed. Please try again later.");
                return;
            }
            // The cart is emptied as soon as the order is confirmed, before the user dismisses the
            // dialog.
            Globals.cartList.clear();
            new CustomDialog(ctx).title("Order placed")
                    .message("Your order #" + result.get("order_id").getAsString() + " has been placed.")
                    .positiveButton("OK", new CustomDialog.OnPositiveButtonClick() {
                        @Override
                        public void positiveButtonClick(CustomDialog dialog) {
                            for (Activity activity : Globals.savedActivities) {
                                activity.finish();
                            }
                            // Cleared after the loop so the finished activities are not held or
                            // finished again.
                            Globals.savedActivities.clear();
                        }
                    }).show();
        }
    }
}
