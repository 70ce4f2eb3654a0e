/*
 * Lists the products of one category. The "href" extra is both the fetch address and the source of
 * the category path. GetProducts downloads a JSON array and flattens each element into a string
 * map in catList, which ProdAdapter draws. Tapping a row builds a productdetail URL from that path
 * and the row's product id, then opens ProductDescription. If no row could be parsed, the user
 * sees an alert and is sent back.
 */
package com.fenvarix.prettyconvenient.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.ServerMethod;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.header.Header;
import com.fenvarix.prettyconvenient.imagegallery.ImageLoader;
import com.fenvarix.utilslib.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsList extends Activity {
	Context ctx;
	ListView catListView;
	ProdAdapter adapter;
	TextView cart;
	ImageLoader imageLoader;
	/**
	 * Written by GetProducts.onPostExecute on the UI thread and read by the adapter; each map has
	 * the keys image, id, name, desc, href, weight and price.
	 */
	List<HashMap<String,String>> catList=new ArrayList<HashMap<String,String>>();
	String pathId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_list);
		ctx=this;
		Globals.savedActivities.add(this);
		imageLoader=new ImageLoader(ctx);
		Header header=(Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, getIntent().getStringExtra("name"));
		cart=header.getRightTextView();
		cart.setText("Cart");
		cart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ProductsList.this,CartList.class);
				startActivity(i);
			}
		});
		pathId=getIntent().getStringExtra("href");
		catListView=(ListView)findViewById(R.id.listView1);
		adapter=new ProdAdapter(ctx);
		catListView.setAdapter(adapter);
		catListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the path parameter of the category href carries the path
				String path=Uri.parse(pathId.replace("amp;", "")).getQueryParameter("path");
				Intent i=new Intent(ProductsList.this, ProductDescription.class);
				// For example, an href with "&amp;path=20_27" and product id 42 gives SERVER +
				// "index.php?route=ws/productdetail&path=20_27&product_id=42"; a missing path
				// parameter leaves "path=" empty.
				i.putExtra("url", Globals.SERVER+"index.php?route=ws/productdetail&path="+(path==null?"":path)+"&product_id="+catList.get(position).get("id"));
				i.putExtra("name", catList.get(position).get("name"));
				i.putExtra("product_id", catList.get(position).get("id"));
				startActivity(i);
			}
		});
		new GetProducts().execute();
	}
	class ProdAdapter extends BaseAdapter {
		LayoutInflater li;
		TextView item;
		TextView desc;
		ImageView image;

		public ProdAdapter(Context context) {
			li = LayoutInflater.from(context);
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map.
			return position;
		}
		@Override
		public int getCount() {
			return catList.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			convertView=li.inflate(R.layout.products_itemcell, null);
			item=(TextView)convertView.findViewById(R.id.title);
			desc=(TextView)convertView.findViewById(R.id.desc);
			image=(ImageView)convertView.findViewById(R.id.image);
			item.setText(catList.get(position).get("name"));
			desc.setText(catList.get(position).get("price"));
			// The thumb is treated as a path under the server's "image/" folder.
			Picasso.get().load(Globals.SERVER+"image/"+catList.get(position).get("image")).placeholder(R.drawable.loading_icon).into(image);
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	class GetProducts extends AsyncTask<Void, String, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}
		@Override
		protected String doInBackground(Void... arg0) {
			// Turns the escaped "&amp;" separators of the href into "&" before the request.
			String url = pathId.replace("amp;", "");
			String response=ServerMethod.getSourceCode(url);
			Log.v("ProductsLog", "product response: list: " + response);
			System.out.println("product response: list: "+response);
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Cleared before parsing, so a response that fails at its first element leaves the
			// list empty.
			catList.clear();
			try {
				JSONArray arr=new JSONArray(result);
				// A missing key in any element throws and abandons the loop; rows added before
				// that element are kept.
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj=arr.getJSONObject(i);
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("image",obj.getString("thumb"));
					map.put("id",obj.getString("product_id"));
					map.put("name",obj.getString("name"));
					map.put("desc",obj.getString("description"));
					map.put("href",obj.getString("href"));
					map.put("weight",obj.getString("weight"));
					map.put("price",obj.getString("price"));
					catList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached for an empty array, a body that is not a JSON array, or a failure on the
			// first element.
			if(catList.size()==0){
				Utils.showIosAlertAndGoBack((Activity)ctx,"","No items found at this time. please check back later");
			}
			adapter.notifyDataSetChanged();

		}
	}
}
