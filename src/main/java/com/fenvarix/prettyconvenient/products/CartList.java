/*
 * Shows the shared cart held in Globals.cartList, with its total, and lets the user delete an item
 * by long-pressing its row. Deleting removes the item through Globals, then redraws the rows and
 * the total. The "next" button turns the cart into a JSON object and saves it under the
 * "productsobj" preference. It then opens GuestDetails when an "slc_id" preference exists, or
 * BookLogin otherwise. An absent or empty cart on open shows an alert and returns before any view
 * is bound.
 */
package com.fenvarix.prettyconvenient.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.header.Header;
import com.fenvarix.prettyconvenient.integration.BookLogin;
import com.fenvarix.utilslib.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartList extends Activity {

	ListView list;
	Button next, notes;
	CartAdapter adapter;
	Context ctx;
	public static int stateOfCylinderAndBrush = 0;
	/**
	 * Static so refreshTotalView can reach it without an instance; it is only assigned in onCreate
	 * after the empty-cart check, so refreshTotalView needs that point to have been reached.
	 */
	static TextView totalPrice;
	String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_list);
		ctx = this;
		Globals.savedActivities.add(CartList.this);
		Header header = (Header) findViewById(R.id.header);

		header.setActivityAndTitle(CartList.this, "Shopping Cart");
		header.hideInfo();

		id = getIntent().getStringExtra("id");

		// Returning here leaves the list, buttons and total unbound, so nothing below runs for an
		// empty or absent cart.
		if(Globals.cartList == null || Globals.cartList.size() == 0 ){
			Utils.showIosAlertAndGoBack(CartList.this, "Empty", "The cart is empty");
			return;
		}

		totalPrice = (TextView) findViewById(R.id.totalPrice);
		totalPrice.setText("$ "+Globals.getTotalPrice());
		Log.d("MainActivity", "onCreate: "+Globals.getExTotalPrice());

		notes = (Button) findViewById(R.id.notes);
		next = (Button) findViewById(R.id.next);
		list = (ListView) findViewById(R.id.list);
		adapter = new CartAdapter(this,Globals.cartList);
		list.setAdapter(adapter);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CartList.this);
				builder.setTitle("Delete from cart");
				builder.setMessage("Are you sure you want to delete this product from the cart?");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The shared cart changes first, so the redrawn rows and the recomputed
						// total both reflect the item's removal.
						Globals.deleteProductAtIndex(position);
						adapter.notifyDataSetChanged();
						refreshTotalView();
						return;
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						return;
					}
				});
				builder.show();
				// Returning true consumes the long press, so it is not also treated as a normal
				// click.
				return true;
			}
		});

		notes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.showIosAlert(CartList.this, "Notes", "Long press on an item to delete the item from the cart.");
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checked again because items can be deleted on this screen after it opened;
				// deleting the only item leaves size 0.
				if(Globals.cartList == null || Globals.cartList.size() == 0){
					Utils.showIosAlertAndGoBack(CartList.this, "Empty", "The cart is empty");
					return;
				}
				try {
					JSONArray arr = new JSONArray();
					// Each cart entry becomes {"product_id": int, "quantity": ...}; for example id
					// "12" with quantity 3 gives {"product_id":12,"quantity":3}, so getId must
					// return decimal integer text.
					for (int i = 0; i < Globals.cartList.size(); i++) {
						JSONObject temp = new JSONObject();
						temp.put("product_id", Integer.parseInt(Globals.cartList.get(i).getId()));
						temp.put("quantity", Globals.cartList.get(i).getQuantity());
						arr.put(temp);
					}
					JSONObject mjson = new JSONObject();
					mjson.put("products", arr);
					// The payload {"products":[...]} is saved before either next screen starts, so
					// it is already stored whichever branch runs.
					Globals.savePreferences(ctx, "productsobj", mjson.toString());
					// A non-empty "slc_id" preference sends the user straight to shipping details;
					// otherwise LOGIN_TYPE is set to 4 before BookLogin opens.
					if(Globals.loadPreferences(ctx, "slc_id").length()>0) {
						startActivity(new Intent(CartList.this,GuestDetails.class));
					}
					else {
						Globals.LOGIN_TYPE = 4;
						startActivity(new Intent(CartList.this,BookLogin.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Recomputes the label from Globals.getTotalPrice(), for example "$ 12.5"; it relies on
	 * onCreate having assigned totalPrice.
	 */
	public static void refreshTotalView(){
		totalPrice.setText("$ "+Globals.getTotalPrice());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
