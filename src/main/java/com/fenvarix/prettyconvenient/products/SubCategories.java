/*
 * Shows the products of one category in a grid. The category id from the Keys.category_id extra is
 * appended to Globals.FETCH_PRODUCTS. GetProducts then parses the "result" array of the response
 * into catList, which ProdAdapter draws as name and thumbnail cells. Tapping a cell opens
 * ProductDescription with a productdetail URL that uses the category id as the path. onResume
 * refreshes the header's cart badge and its click target.
 */
package com.fenvarix.prettyconvenient.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.ServerMethod;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.constants.Keys;
import com.fenvarix.prettyconvenient.header.Header;
import com.fenvarix.utilslib.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategories extends Activity {
    Context ctx;
    GridView catListView;
    ProdAdapter adapter;
    TextView cart;
    List<HashMap<String, String>> catList = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the category id; it is used both as the fetch suffix and as the path value in detail
     * URLs.
     */
    String pathId = "";

    private Header header;
    private FrameLayout cartFrameLayout;

    @Override
    protected void onResume() {
        super.onResume();
        // header is set in onCreate, which always runs before the first onResume.
        cartFrameLayout = header.getCartView();
        header.setCartCount();

        cartFrameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SubCategories.this, CartList.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_sub_categories);
        ctx = this;
        Globals.savedActivities.add(this);
        header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, getIntent().getStringExtra("name"));
        pathId = getIntent().getStringExtra(Keys.category_id);
        catListView = (GridView) findViewById(R.id.listView1);
        adapter = new ProdAdapter(ctx);
        catListView.setAdapter(adapter);
        catListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(SubCategories.this, ProductDescription.class);
                // Unlike ProductsList, the category id is used directly as the path; for example,
                // id "25" and product "50" give SERVER +
                // "index.php?route=ws/productdetail&path=25&product_id=50".
                i.putExtra("url", Globals.SERVER + "index.php?route=ws/productdetail&path=" + pathId + "&product_id=" + catList.get(position).get(Keys.product_id));
                // The title passed on is the item's "name" field, stored under Keys.category_name
                // while parsing.
                i.putExtra("name", catList.get(position).get(Keys.category_name));
                i.putExtra(Keys.product_id, catList.get(position).get(Keys.product_id));
                startActivity(i);

            }
        });
        new GetProducts().execute();
    }

    class ProdAdapter extends BaseAdapter {
        LayoutInflater li;
        TextView item;
        ImageView ivProdImg;

        public ProdAdapter(Context context) {
            li = LayoutInflater.from(context);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return catList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh cell; convertView is ignored.
            convertView = li.inflate(R.layout.special_listitem_sub_category, null);
            item = (TextView) convertView.findViewById(R.id.sp_title);
            ivProdImg = (ImageView) convertView.findViewById(R.id.iv_prod_img);
            item.setText(catList.get(position).get("category_name"));
            // The thumb is treated as a path under the server's "image/" folder.
            String imageUrl = Globals.SERVER + "image/" + catList.get(position).get(Keys.thumb);
            Picasso.get().load(imageUrl).placeholder(R.drawable.loading_icon).into(ivProdImg);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class GetProducts extends AsyncTask<Void, String, String> {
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
            // The id is appended as-is; for example, id "25" gives FETCH_PRODUCTS + "25".
            String prodUrl = Globals.FETCH_PRODUCTS + pathId;
            String response = ServerMethod.getSourceHeaderCode(prodUrl);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.v("ProductsLog", "sub categories data: " + result);
            pd.dismiss();
            catList.clear();
            try {
                // Expects an object whose "result" key holds an array; a missing key in any
                // element throws and stops the loop, keeping the rows already added.
                JSONObject jobject = new JSONObject(result);
                JSONArray jArr = jobject.getJSONArray("result");
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject obj = jArr.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(Keys.category_name, obj.getString("name"));
                    map.put("category_href", obj.getString("href"));
                    map.put("category_id", obj.getString("subcategory_id"));
                    map.put(Keys.product_id, obj.getString("product_id"));
                    map.put(Keys.thumb, obj.getString(Keys.thumb));
                    catList.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty or unparseable response shows an alert and sends the user back to the
            // previous screen.
            if (catList.size() == 0) {
                Utils.showIosAlertAndGoBack((Activity) ctx, "", "No items found at this time. please check back later");
            }
            adapter.notifyDataSetChanged();

        }
    }
}
