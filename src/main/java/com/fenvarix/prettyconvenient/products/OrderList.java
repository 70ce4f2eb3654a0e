/*
 * Fetches the signed-in user's order history, identified by the "slc_id" preference, and lists one
 * row per order with its id and status. GetOrders requests the list off the UI thread and rebuilds
 * orderList from the "result" array. OrderAdapter draws the rows from orderList. Tapping a row
 * passes that order's product array, as JSON text, to OrdersDetails. No orders, or a response that
 * fails to parse, shows an alert.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.ServerMethod;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.header.Header;
import com.fenvarix.utilslib.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends Activity {
	
	ListView orderListView;
	OrderAdapter adapter;
	Context ctx;

	/**
	 * Each map holds order_id, order_status and product_data, which is the order_product array
	 * re-encoded as a JSON string so it can travel as an Intent string extra.
	 */
	List<HashMap<String,String>> orderList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_orderlist);
		ctx = this;
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(OrderList.this, "Order History");
		header.hideInfo();
		orderListView = (ListView) findViewById(R.id.listView1);
		orderList = new ArrayList<HashMap<String, String>>();
		adapter = new OrderAdapter(ctx);
		orderListView.setAdapter(adapter);

		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent i1 = new Intent(OrderList.this, OrdersDetails.class);
				// The row position equals the orderList index because the adapter shows orderList
				// in order.
				i1.putExtra("product_data", orderList.get(i).get("product_data"));
				startActivity(i1);
			}
		});
		
		new GetOrders().execute();
	}
	
	/**
	 * The dialog and all changes to orderList happen in onPreExecute and onPostExecute on the UI
	 * thread; only the request runs in doInBackground.
	 */
	class GetOrders extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String res = "";
			String url = Globals.URL_PROD_ORDERS;
			res = ServerMethod.getOrdersList(url,
					Globals.loadPreferences(ctx, "slc_id"));
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			// Cleared first so a repeated load replaces rather than appends.
			orderList.clear();
			try {

					// Expects
					// {"result":[{"order":{"order_id":...,"order_status":...},"order_product":[...]},...]};
					// a JSONException ends the loop and keeps the orders already added.
					JSONObject mjson = new JSONObject(result);
					JSONArray array = mjson.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						JSONObject mjson1 = array.getJSONObject(i);
						JSONObject order = mjson1.getJSONObject("order");
						JSONArray product_array = mjson1.getJSONArray("order_product");
						HashMap<String, String> orderHash = new HashMap<String,
								String>();
						orderHash.put("order_id", order.getString("order_id"));
						orderHash.put("order_status", order.getString("order_status"));
						// toString re-encodes the array, and OrdersDetails parses this text back
						// with new JSONArray.
						orderHash.put("product_data", product_array.toString());
						orderList.add(orderHash);
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The list is refreshed before the empty check, so stale rows are gone even when the
			// alert follows.
			adapter.notifyDataSetChanged();
			if (orderList.size() == 0)
				Utils.showIosAlertAndGoBack((Activity) ctx, "", "No orders found");

		}
	}
	
	/**
	 * Reuses the product cell layout, inflating a new row on every call; the image is hidden and
	 * the description view is made visible to hold the status.
	 */
	class OrderAdapter extends BaseAdapter {
		TextView orderid, orderstatus;
		LayoutInflater li;

		ImageView imageView;
		public OrderAdapter(Context context) {
			super();
			li = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = li.inflate(R.layout.products_itemcell, null);
			orderid = (TextView) v.findViewById(R.id.title);
			orderstatus = (TextView) v.findViewById(R.id.desc);
			orderstatus.setVisibility(View.VISIBLE);
			imageView = (ImageView) v.findViewById(R.id.image);

			// For order_id "57" and status "Pending" the row reads "Order #57" and "   Status:
			// Pending".
			orderid.setText("Order #"+orderList.get(position).get("order_id"));
			orderstatus.setText("   Status: "+orderList.get(position).get
					("order_status"));
			imageView.setVisibility(View.GONE);
			return v;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

	}
	

}
