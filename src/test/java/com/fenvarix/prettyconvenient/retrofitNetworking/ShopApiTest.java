/*
 * Calls each method of the typed FormRestService from Globals.getRestService, blocking on each
 * returned observable with toBlocking().first(), and checks the answers. One timestamp and the
 * signature Globals derives from it are passed to every call. Registration, sign-in through
 * ServerMethod.post, order placement and the order list are chained, so each step uses the
 * customer or order id the one before returned. The second test checks that shipping details saved
 * by GuestDetails are read back by the review screen.
 */
package com.fenvarix.prettyconvenient.retrofitNetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.AppStart;
import com.fenvarix.prettyconvenient.CategoryModel.CategoryAdapter;
import com.fenvarix.prettyconvenient.CategoryModel.CategoryModel;
import com.fenvarix.prettyconvenient.ProductModel.ProductModel;
import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.ServerMethod;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.products.CheckoutTest;
import com.fenvarix.prettyconvenient.products.GuestDetails;
import com.fenvarix.utilslib.Utils;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The typed shop API the program creates, and the shared preferences. */
@RunWith(RobolectricTestRunner.class)
public class ShopApiTest {

    @Before
    public void setUp() throws Exception {
        AppStart.host();
    }

    @Test
    public void everyTypedCallAnswersFromTheServer() throws Exception {
        FormRestService api = Globals.getRestService();
        String time = Globals.getTimestamp();
        // getSignature is computed from this timestamp, so the pair is passed together to every
        // call below.
        String signature = Globals.getSignature(time);

        // toBlocking().first() waits for the first emission, turning each call into a plain return
        // value for the test.
        CategoryModel categories = api.getCategories(Globals.FETCH_CATEGORIES, signature, time).toBlocking().first();
        assertEquals("2", categories.result.get(1).categoryId);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // The adapter is built straight from the parsed categories and asked for row 1's view with
        // no view to reuse, a ListView serving as parent.
        CategoryAdapter adapter = new CategoryAdapter(RuntimeEnvironment.getApplication(), categories.result);
        assertEquals("Nail Care", ((TextView) adapter.getView(1, null, list).findViewById(R.id.sp_title)).getText());

        ProductModel products = api.getCategoryProducts(Globals.FETCH_PRODUCTS + "2", signature, time, "1").toBlocking().first();
        assertEquals("Cuticle Oil", products.result.get(1).name);
        assertEquals("California", api.get_states(Globals.URL_STATES, signature, time).toBlocking().first()
                .getAsJsonArray("result").get(0).getAsJsonObject().get("name").getAsString());

        JsonObject registered = api.register(Globals.URL_REGISTER, signature, time, "1", "Cy", "Park", "555",
                "cy@example.com", "pw", "2 Elm St", "Springfield", "12345", "3624").toBlocking().first();
        JSONObject signedIn = new JSONObject(ServerMethod.post(Globals.URL_LOGIN, "email", "cy@example.com", "password", "pw"));
        // The id register returns must equal the id sign-in returns for the same email and
        // password.
        assertEquals(registered.get("customer_id").getAsString(), signedIn.getString("customer_id"));

        HashMap<String, String> order = new HashMap<>();
        order.put("customer_id", signedIn.getString("customer_id"));
        order.put("productsobj", "{\"products\":[{\"product_id\":102,\"quantity\":3}]}");
        String orderId = api.order_place(Globals.URL_ORDER_PLACE, signature, time, order).toBlocking().first()
                .get("order_id").getAsString();
        // The order list is searched as raw text, so the match depends on the exact spacing the
        // server's JSON puts after the colon.
        assertTrue(ServerMethod.getOrdersList(Globals.URL_PROD_ORDERS, signedIn.getString("customer_id"))
                .contains("\"order_id\": \"" + orderId + "\""));

        // The payment answer reports paid as false, and a saved review answers with a review_id.
        assertFalse(api.do_payment(Globals.URL_PAYMENT, signature, time, order).toBlocking().first().get("paid").getAsBoolean());
        assertTrue(api.submitReview(Globals.getReviewSaveUrl(null), signature, time, "Cy", "Nice", "4").toBlocking().first()
                .has("review_id"));
    }

    @Test
    public void whatOneScreenSavesAnotherReads() throws Exception {
        Activity guest = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), GuestDetails.class));
        CheckoutTest.fillShipping(guest, "ann@example.com");
        // Saving the shipping form is what makes the review screen opened next prefill the
        // nickname with the joined name; the email is read back under "reviewEmail" through
        // Utils.loadPreferences.
        AppStart.click(guest.findViewById(R.id.next));
        Activity review = AppStart.launch("Review Us");
        assertEquals("Ann Lee", ((TextView) review.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals("ann@example.com", Utils.loadPreferences(review, "reviewEmail"));
    }
}
