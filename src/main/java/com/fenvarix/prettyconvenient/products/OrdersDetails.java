/*
 * Shows the products of one order, parsed once in onCreate from the "product_data" string extra
 * that OrderList sends. Each product's name, quantity and total go into productList. The nested
 * CartAdapter draws each one as a cart-style row with its close button and separate price hidden.
 */
package com.fenvarix.prettyconvenient.products;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersDetails extends Activity {
	
	CartAdapter adapter;
	Context ctx;
	ListView productListView;
	List<HashMap<String, String>> productList;

	String orderData = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);
		ctx = this;
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(OrdersDetails.this, "Ordered Products");
		header.hideInfo();
		
		productList = new ArrayList<HashMap<String, String>>();
		
		// The extra is a JSON array whose elements must each have "name", "quantity" and "total";
		// a missing key throws JSONException, which ends parsing and keeps the rows already added.
		orderData = getIntent().getStringExtra("product_data");

		try {
			JSONArray orderedProducts = new JSONArray(orderData);

			for (int i = 0; i < orderedProducts.length(); i++) {
				JSONObject order = orderedProducts.getJSONObject(i);
				HashMap<String, String> orderHash = new HashMap<String, String>();
				orderHash.put("name", order.getString("name"));
				orderHash.put("quantity", order.getString("quantity"));
				// "total" is stored under "amount", which getView formats as the price.
				orderHash.put("amount", order.getString("total"));
				productList.add(orderHash);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// productList is complete before the adapter is attached, so no change notification is
		// needed.
		productListView = (ListView) findViewById(R.id.listView1);
		adapter = new CartAdapter(ctx);
		productListView.setAdapter(adapter);

	}
	
	/**
	 * Reads productList from the enclosing activity directly and builds a new row on every call.
	 */
	class CartAdapter extends BaseAdapter {

		LayoutInflater li;

		public CartAdapter(Context context) {
			super();
			li = LayoutInflater.from(context);
		}
		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = li.inflate(R.layout.cart_cell, null);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView desc = (TextView) v.findViewById(R.id.desc);
			TextView price = (TextView) v.findViewById(R.id.price);
			ImageButton close = (ImageButton) v.findViewById(R.id.imageButton1);
			
			title.setText(productList.get(position).get("name"));
			// Quantity "2" and total "7.5" give "Quantity: 2, Price: $7.50"; amount must be
			// numeric text for Float.parseFloat, and String.format uses the default locale's
			// decimal separator.
			desc.setText("Quantity: "+productList.get(position).get("quantity")+", Price: $"+String.format("%.2f", Float.parseFloat(productList.get(position).get("amount"))));
			desc.setTextColor(Color.rgb(0, 0, 0));
			// INVISIBLE keeps the close button's space in the layout, while GONE removes the price
			// view, whose value already appears in desc.
			close.setVisibility(View.INVISIBLE);
			price.setVisibility(View.GONE);

			return v;
		}
	}

}
