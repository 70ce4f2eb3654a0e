/*
 * Shows one product's details and lets the user pick a quantity and add the product to the shared
 * cart. onCreate reads the "url", "product_id" and "name" extras, wires the buttons, then starts
 * GetProductDetails. Its onPostExecute fills the views and sets imageUrl and priceAmt, which the
 * add-to-cart handler later copies into the static product object. onResume refreshes the header's
 * cart badge and its click target on every return to the screen.
 */
package com.fenvarix.prettyconvenient.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.ServerMethod;
import com.fenvarix.prettyconvenient.cache.TouchImageViewActivity;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.constants.Keys;
import com.fenvarix.prettyconvenient.header.Header;
import com.fenvarix.prettyconvenient.imagegallery.ImageLoader;
import com.fenvarix.utilslib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDescription extends Activity {
	Context ctx;
	TextView cart;
	ImageLoader imageLoader;
	ImageView image;
	TextView price;
	TextView tvProductName;
	EditText desc;
	EditText quantityText;
	Button minus;
	Button plus;
	Button viewCart;	
	Button addToCart;
	String url="";
	String name="";
	String descStr="";
	String productID="";
	String imageUrl="";
	int quantity;
	float priceAmt=0;
	/**
	 * Static, and replaced by a fresh object in each onCreate; the add-to-cart handler fills its
	 * fields and then hands it to Globals.addToCart.
	 */
	public static ProductObj product;
	private Header header;
	private FrameLayout cartFrameLayout;

	@Override
	protected void onResume() {
		super.onResume();
		// header is assigned in onCreate, which runs before the first onResume, so it is set here;
		// the badge count is re-read on each resume, including after returning from CartList.
		cartFrameLayout=header.getCartView();
		header.setCartCount();
		cartFrameLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ProductDescription.this,CartList.class));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_desc);
		ctx=this;
		Globals.savedActivities.add(this);
		product=new ProductObj();
		imageLoader=new ImageLoader(ctx);
		url=getIntent().getStringExtra("url");
		Log.d("MainActivity","onCreate:URL "+url);
		productID=getIntent().getStringExtra("product_id");
		name=getIntent().getStringExtra("name");
		header=(Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, "Details");
		image=(ImageView)findViewById(R.id.image);
		price=(TextView)findViewById(R.id.price);
		tvProductName=(TextView)findViewById(R.id.tv_product_name);
		desc=(EditText)findViewById(R.id.desc);
		quantityText=(EditText)findViewById(R.id.quantity);
		// Quantity starts at 1 and is shown by the setQuantity call at the end of onCreate.
		quantity=1;
		addToCart=(Button)findViewById(R.id.addToCart);
		viewCart=(Button)findViewById(R.id.viewCart);
		plus=(Button)findViewById(R.id.increase);
		minus=(Button)findViewById(R.id.decrease);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// imageUrl stays empty until the details download finishes, so a tap before then
				// does nothing.
				if(imageUrl!=null&&imageUrl.length()>0){
					Intent i=new Intent(ProductDescription.this,TouchImageViewActivity.class);
					// relative image paths are resolved against the shop base address
					if(imageUrl.contains("http")){
						i.putExtra("image",imageUrl);
					}else{
						i.putExtra("image",Globals.SERVER+imageUrl);

					}
					startActivity(i);
				}
			}
		});
		desc.setMovementMethod(LinkMovementMethod.getInstance());
		plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quantity++;
				setQuantity(); 
			}
		});
		minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the quantity at 1 or more: pressing minus at 1 leaves it at 1 and just
				// redraws the field.
				if(quantity>1){
					quantity--;
				}
				setQuantity(); 
			}
		});
		viewCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent(ProductDescription.this,CartList.class);
				startActivity(i); 
			}
		});
		addToCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These values come from GetProductDetails; if it is pressed before that finishes,
				// the price is 0 and the image is "".
				product.setQuantity(quantity);
				product.setPrice(priceAmt);
				product.setName(name);
				product.setId(productID);
				product.setImage1(imageUrl);
				Globals.addToCart(product);
				Utils.showIosAlert(ProductDescription.this, "Cart", "The product has been successfully added to the cart.");
				header.setCartCount();
			}
		});
		setQuantity();
		// Started last, so every view and listener already exists when onPostExecute writes to
		// them.
		new GetProductDetails().execute();
	}
	void setQuantity(){
		quantityText.setText(""+quantity);
	}
	class GetProductDetails extends AsyncTask<Void, String, String>{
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
			// The url extra may carry HTML-escaped separators; for example, "a=1&amp;b=2" is
			// requested as "a=1&b=2".
			String url2 = url.replace("&amp;", "&");
			String response=ServerMethod.getSourceHeaderCode(url2);
			Log.v("ProductsLog", "product response: " + response);
			System.out.println("product response: "+response);
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Removes every "amp;" in the body, so an escaped "&amp;" in links or text becomes
			// "&".
			String result1 = result.replace("amp;", "");
			try {
				// Expects {"result":[{...}]} and uses only the first element; a missing key or an
				// empty array throws JSONException and ends in the alert below.
				JSONObject jObj=new JSONObject(result1).getJSONArray(Keys.result).getJSONObject(0);
				tvProductName.setText(jObj.getString(Keys.heading_title));
				price.setText(jObj.getString(Keys.price));
				imageUrl=jObj.getString("thumb");
				// Strips the currency sign and thousands separators, so "$1,234.50" parses to
				// 1234.5.
				priceAmt=Float.parseFloat(jObj.getString("price").replace("$", "").replace(",", ""));
				// make relative links in the description absolute
				desc.setText(Html.fromHtml(jObj.getString("description").replace("href=\"", "href=\""+Globals.SERVER)));
				if (jObj.has("thumb")
						&& !TextUtils.isEmpty(jObj.getString("thumb"))) {
					// The thumb is loaded exactly as given, while the full-screen viewer prefixes
					// the server to relative paths.
					Picasso.get()
							.load(jObj.getString("thumb"))
							.placeholder(R.drawable.loading_icon).into(image);
				} else {
					image.setImageDrawable(getDrawable(
							R.drawable.no_image_available));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.showIosAlertAndGoBack(ProductDescription.this, "", "This product is not available at this time. please check back later");
			}   
		}
	}
	/**
	 * Returns true for every touch on the widget, so the touch is consumed, and opens a search
	 * page with ACTION_VIEW instead of following the touched link.
	 */
	private class MovementCheck extends LinkMovementMethod {

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
		{

			Log.v("ProductsLog","message : " + buffer.toString());
			Uri webpage = Uri.parse("https://www.google.com/search?q=");
			Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(myIntent);

			return true;
		}
	}
}
