/*
 * Holds process-wide shop state and helpers as statics: the endpoint URLs built by appending
 * routes to SERVER, the lazily built Retrofit service, the request signature, the cart list and
 * its totals, and thin wrappers over the default shared preferences. Screens add cart lines here
 * and read totals back. Signed calls take one value from getTimestamp and pass that same value to
 * getSignature, so the two headers match.
 */
package com.fenvarix.prettyconvenient.constants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;

import com.fenvarix.prettyconvenient.products.ProductObj;
import com.fenvarix.prettyconvenient.retrofitNetworking.FormRestService;
import com.fenvarix.prettyconvenient.retrofitNetworking.PreferenceHelper;
import com.fenvarix.prettyconvenient.webview.WebviewLoad;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The shop server's address and every URL built on it, the cart, and the app's preference calls.
 */
public class Globals {

    /** The one server setting: the shop web service (the stand-in in stubs/ on this machine). */
    public static final String SERVER = System.getProperty("shop.server", "http://127.0.0.1:8642/");

    /**
     * Routes are appended directly, so SERVER must end with a slash.
     */
    public static final String FETCH_CATEGORIES = SERVER + "index.php?route=ws/categories";
    /**
     * The caller appends the category path after path=.
     */
    public static final String FETCH_PRODUCTS = SERVER + "index.php?route=ws/products&path=";
    public static final String URL_PROD_ORDERS = SERVER + "index.php?route=ws/orders";
    public static final String URL_LOGIN = SERVER + "index.php?route=ws/login";
    public static final String URL_REGISTER = SERVER + "index.php?route=ws/register";
    public static final String URL_STATES = SERVER + "index.php?route=ws/states";
    public static final String URL_ORDER_PLACE = SERVER + "index.php?route=ws/orderplace";
    public static final String URL_PAYMENT = SERVER + "index.php?route=ws/payment";
    public static final String URL_REVIEW_SAVE = SERVER + "index.php?route=ws/review";
    public static final String URL_REVIEWS_TNC = SERVER + "terms.html";

    /**
     * Prefixed to the timestamp in the signature, and sent as salon_id with an order.
     */
    public static final int SALON_ID = 1;
    /** 4: BookLogin was opened from the cart and goes on to GuestDetails. */
    public static int LOGIN_TYPE = 0;

    /** The shop screens, finished together once an order is placed. */
    public static ArrayList<Activity> savedActivities = new ArrayList<Activity>();
    /**
     * Shared cart, changed by addToCart and deleteProductAtIndex and cleared once an order is
     * placed.
     */
    public static ArrayList<ProductObj> cartList = new ArrayList<ProductObj>();

    private static FormRestService restService;

    public static FormRestService getRestService() {
        // Built on first use and reused afterwards. Gson converts the bodies, and the RxJava
        // adapter makes the calls return observables.
        if (restService == null) {
            restService = new Retrofit.Builder().baseUrl(SERVER)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build().create(FormRestService.class);
        }
        return restService;
    }

    public static String getTimestamp() {
        // Whole seconds since the epoch, as a decimal string.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** The Signature header: SHA-256 of the salon id and the Timestamp header, in hex. */
    public static String getSignature(String timestamp) {
        try {
            // The int and the string concatenate, so a timestamp of "42" hashes the text "142".
            // The 32 digest bytes become 64 lowercase hex digits, with %02x keeping leading zeros.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((SALON_ID + timestamp).getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getReviewSaveUrl(Context ctx) {
        return URL_REVIEW_SAVE;
    }

    /** A product already in the cart, by id, has its line replaced. */
    public static void addToCart(ProductObj product) {
        // Ids are compared with equals. A match replaces the old line, quantity included, instead
        // of adding to it, so an id appears at most once while lines are added only through here.
        for (int i = 0; i < cartList.size(); i++) {
            if (cartList.get(i).getId().equals(product.getId())) {
                cartList.set(i, product);
                return;
            }
        }
        cartList.add(product);
    }

    public static void deleteProductAtIndex(int index) {
        cartList.remove(index);
    }

    public static float getExTotalPrice() {
        float total = 0;
        // Sums unit price times quantity over every line: 2.5 x 3 plus 1.0 x 2 gives 9.5, and an
        // empty cart gives 0.
        for (ProductObj product : cartList) {
            total += product.getPrice() * product.getQuantity();
        }
        return total;
    }

    public static String getTotalPrice() {
        // Locale.US forces a dot separator, so 9.5 becomes "9.50" whatever the device locale.
        return String.format(Locale.US, "%.2f", getExTotalPrice());
    }

    /** The default preference file, which Utils.loadPreferences reads too. */
    private static PreferenceHelper preferences(Context ctx) {
        // A new helper wraps the default preferences on each call, so nothing is kept between
        // calls.
        return new PreferenceHelper(PreferenceManager.getDefaultSharedPreferences(ctx));
    }

    public static void savePreferences(Context ctx, String key, String value) {
        preferences(ctx).putPreferences(key, value);
    }

    public static String loadPreferences(Context ctx, String key) {
        return preferences(ctx).getPreferences(key);
    }

    public static boolean emailValidate(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void loadUrlInWebView(Context ctx, String title, String url) {
        Intent intent = new Intent(ctx, WebviewLoad.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    public static void logWsDetails(String url, List<?> params, String response) {
        Log.d("WebService", url + " " + params + " -> " + response);
    }
}
