/*
 * Collects shipping details in a form prefilled from earlier saved preferences. On "next" the
 * fields are checked in a fixed order, and the first empty or invalid one gets a toast. When all
 * pass, callStartActivity writes the values back to preferences and opens CartCheckout, so the
 * next visit shows what was last entered. The saved full name is split into first and last name
 * when the form loads.
 */
package com.fenvarix.prettyconvenient.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.header.Header;

public class GuestDetails extends Activity {
	
	Context ctx;
	Button mNext;
	EditText firstName,lastName,phoneNumber,emailAddr,zip,country,city,address;

	String fnameStr, lnameStr, emailStr, phoneStr, addrStr, cityStr;
	/**
	 * Starts as "USA" and is reset to "USA" whenever the country field is left empty at click
	 * time.
	 */
	String countryStr = "USA", zipStr, slcId;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.product_checkout);
		ctx = this;
		// Keeps the soft keyboard hidden when the screen opens, even though the form is mostly
		// text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Globals.savedActivities.add(GuestDetails.this);
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(GuestDetails.this, "Shipping Details");
		firstName = (EditText) findViewById(R.id.fname);
		lastName = (EditText) findViewById(R.id.lname);
		emailAddr = (EditText) findViewById(R.id.email);
		phoneNumber = (EditText) findViewById(R.id.phone);
		address = (EditText) findViewById(R.id.addr);
		city = (EditText) findViewById(R.id.city);
		country = (EditText) findViewById(R.id.country);
		zip = (EditText) findViewById(R.id.zip);

		// Splits on single spaces: "Ann Lee" fills both fields, "Ann Marie Lee" puts only "Marie"
		// in last name, and "Ann" fills first name before index 1 throws, leaving last name blank.
		String name = Globals.loadPreferences(ctx, "reviewName");
		try {
			firstName.setText(name.split(" ")[0]);
			lastName.setText(name.split(" ")[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These keys are the ones callStartActivity writes, so a later visit starts from the last
		// submitted values.
		emailAddr.setText(Globals.loadPreferences(ctx, "reviewEmail"));
		phoneNumber.setText(Globals.loadPreferences(ctx, "reviewPhone"));

		address.setText(Globals.loadPreferences(ctx, "address"));
		city.setText(Globals.loadPreferences(ctx, "city"));
		country.setText(Globals.loadPreferences(ctx, "country"));
		zip.setText(Globals.loadPreferences(ctx, "zip"));
		
		mNext = (Button) findViewById(R.id.next);
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// All fields are read at click time, so edits made after the prefill are what get
				// validated and saved.
				fnameStr = firstName.getText().toString();
				lnameStr = lastName.getText().toString();
				emailStr = emailAddr.getText().toString();
				phoneStr = phoneNumber.getText().toString();
				addrStr = address.getText().toString();
				cityStr = city.getText().toString();
				zipStr = zip.getText().toString();
				// an empty country field keeps the default country
				countryStr = country.length()>0 ? country.getText().toString() : "USA";
				slcId = Globals.loadPreferences(ctx, "slc_id");

				Log.d("MainActivity", "onClick: "+emailStr);

				// Only the first failing check shows a toast per click; emptiness of the email is
				// checked before its format, and the phone check uses the field's length, which
				// equals phoneStr's length.
				if(fnameStr.length()==0)
					Toast.makeText(getApplicationContext(), "Please enter first name", Toast.LENGTH_SHORT).show();
				else if(lnameStr.length()==0) 
					Toast.makeText(getApplicationContext(), "Please enter last name", Toast.LENGTH_SHORT).show();
				else if(emailStr.length()==0)
					Toast.makeText(getApplicationContext(), "Please enter email", Toast.LENGTH_SHORT).show();
				else if(!Globals.emailValidate(emailStr)) 
					Toast.makeText(getApplicationContext(), "Please enter a valid email", Toast.LENGTH_SHORT).show();
				else if(phoneNumber.length()==0)
					Toast.makeText(getApplicationContext(), "Please enter phone number", Toast.LENGTH_SHORT).show();
				else if(addrStr.length()==0)
					Toast.makeText(getApplicationContext(), "Please enter address", Toast.LENGTH_SHORT).show();
				else if(cityStr.length()==0)
					Toast.makeText(getApplicationContext(), "Please enter city", Toast.LENGTH_SHORT).show();
				else if(zipStr.length()==0)
					Toast.makeText(getApplicationContext(), "Please enter zip code", Toast.LENGTH_SHORT).show();
				else {
					if(slcId.length()>0)
						callStartActivity();
					else
						callStartActivity();
				}
			}
		});
	}
	

	/**
	 * Writes the "review*" keys that this screen reads back and the plain per-field keys, before
	 * startActivity so they are stored before CartCheckout starts; "reviewName" is first+" "+last,
	 * which the prefill split reverses when both are single words.
	 */
	void callStartActivity() {
		Globals.savePreferences(ctx, "reviewEmail", emailStr);
		Globals.savePreferences(ctx, "reviewName", fnameStr+" "+lnameStr);
		Globals.savePreferences(ctx, "reviewPhone", phoneStr);
		Globals.savePreferences(ctx, "fname", fnameStr);
		Globals.savePreferences(ctx, "lname", lnameStr);
		Globals.savePreferences(ctx, "email", emailStr);
		Globals.savePreferences(ctx, "phone", phoneStr);
		Globals.savePreferences(ctx, "address", addrStr);
		Globals.savePreferences(ctx, "city", cityStr);
		Globals.savePreferences(ctx, "country",	countryStr);
		Globals.savePreferences(ctx, "zip", zipStr);
		startActivity(new Intent(GuestDetails.this, CartCheckout.class));
	}

}
