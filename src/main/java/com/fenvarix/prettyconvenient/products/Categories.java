/*
 * Loads product categories from the server and lists their names; tapping a row opens
 * SubCategories with that category's name and id. GetCategories runs the request off the UI
 * thread. It then fills catList, which ProdAdapter and the click listener read by position.
 * onResume refreshes the header's cart count and links the cart icon to CartList each time the
 * screen comes to the front. If loading yields no categories, an alert is shown instead of the
 * list.
 */
package com.fenvarix.prettyconvenient.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.OkHttpClient;
import com.fenvarix.prettyconvenient.CategoryModel.CategoryAdapter;
import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.ServerMethod;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.constants.Keys;
import com.fenvarix.prettyconvenient.header.Header;
import com.fenvarix.prettyconvenient.retrofitNetworking.FormRestService;
import com.fenvarix.prettyconvenient.retrofitNetworking.PreferenceHelper;
import com.fenvarix.utilslib.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class Categories extends Activity {

    CategoryAdapter categoryAdapter;
    ProdAdapter adapter;
    ListView catListView;
    Context ctx;
    /**
     * Filled only by GetCategories.onPostExecute and read by position in ProdAdapter and the item
     * click listener; each map has "category_name" and "category_id".
     */
    List<HashMap<String, String>> catList = new ArrayList<HashMap<String, String>>();
    String method = "POST";
    List<com.fenvarix.prettyconvenient.CategoryModel.Result> categoryModelArrayList = new ArrayList<>();
    private Header header;
    TextView cart;
    private FrameLayout cartFrameLayout;
    private OkHttpClient client;
    long time = System.currentTimeMillis();
    @Inject
    PreferenceHelper preferenceHelper;
    FormRestService formRestService;
    Subscription subscription;

    /**
     * Runs on every return to the foreground, after onCreate has assigned header, so the count and
     * click handler are set again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cartFrameLayout = header.getCartView();
        header.setCartCount();
        cartFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(Categories.this,
                        CartList.class));
            }
        });
    }

    @Override
    @Inject
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_categories);
        ctx = this;
        Globals.savedActivities.add(Categories.this);
        header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(Categories.this, "Shop");
        client = new OkHttpClient();

        catListView = (ListView) findViewById(R.id.listView1);
        adapter = new ProdAdapter(ctx);
        catListView.setAdapter(adapter);

        catListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // The map lookup uses Keys.category_id, while onPostExecute stores the literal
                // "category_id"; the two must be equal for a non-null id to be passed.
                Intent subCat = new Intent(Categories.this, SubCategories.class);
                subCat.putExtra("name", catList.get(position).get("category_name"));
                subCat.putExtra(Keys.category_id, catList.get(position).get(Keys.category_id));
                startActivity(subCat);
            }
        });

        // Started after the adapter is attached, so notifyDataSetChanged in onPostExecute has a
        // list to refresh.
        new GetCategories().execute();
    }


    /**
     * The progress dialog and every change to catList happen in onPreExecute and onPostExecute on
     * the UI thread; only the network call runs in the background.
     */
    class GetCategories extends AsyncTask<Void, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Returns the raw response text; all parsing is left to onPostExecute on the UI
            // thread.
            return ServerMethod.getSourceHeaderCode(Globals.FETCH_CATEGORIES);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Cleared before parsing so a repeated load replaces the rows instead of appending to
            // them.
            catList.clear();
            try {
                    // Expects {"result":[{"name":...,"category_id":...},...]}; a missing key or
                    // non-JSON text throws JSONException, which ends the loop but keeps the rows
                    // already added.
                    JSONObject mjson = new JSONObject(result);
                    JSONArray array = mjson.getJSONArray("result");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = array.getJSONObject(i);
                        HashMap<String, String> cat = new HashMap<String, String>();
                        cat.put("category_name", temp.getString("name"));
                        cat.put("category_id", temp.getString("category_id"));
                        catList.add(cat);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Size 0 covers both an empty result array and a parse failure before the first row.
            if (catList.size() == 0) {
                Utils.showIosAlertAndGoBack((Activity) ctx, "", "No items " +
                        "found at this time. please check back later");
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Inflates a new row on every call without reusing convertView; the item field only ever holds
     * the most recent row's title view.
     */
    class ProdAdapter extends BaseAdapter {
        TextView item;
        LayoutInflater li;

        public ProdAdapter(Context context) {
            super();
            li = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return catList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position rather than the row's map; callers read catList directly.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = li.inflate(R.layout.special_listitem, null);
            item = (TextView) v.findViewById(R.id.sp_title);
            item.setText(catList.get(position).get("category_name"));
            return v;
        }

    }

}
