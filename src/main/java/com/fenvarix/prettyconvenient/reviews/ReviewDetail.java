/*
 * Collects a review made of a name, an email, a title, a description and a 1–5 star rating, and
 * posts it to the salon's review endpoint. The submit handler checks the fields in a fixed order,
 * saves the entries to preferences, checks the email against a pattern and then starts
 * ReviewAsync. That task shows a blocking progress dialog, posts the form on a worker thread and
 * parses the JSON reply on the UI thread. On success it stores the returned review_id, which later
 * submissions send back, and chooses between a Google or Yelp review prompt and a plain thank-you
 * based on the rating and stored settings.
 */
package com.fenvarix.prettyconvenient.reviews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.customviews.CustomDialog;
import com.fenvarix.prettyconvenient.customviews.CustomProgressDialog;
import com.fenvarix.prettyconvenient.header.Header;
import com.fenvarix.prettyconvenient.webview.WebviewLoad;
import com.fenvarix.utilslib.Utils;
import com.fenvarix.utilslib.interfaces.CustomDialogButtonClicksListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewDetail extends Activity implements OnRatingBarChangeListener {
    TextView terms, submit;
    Context ctx;
    EditText name, email, title, desc;
    /**
     * Starts at 5, matching the rate5() call at the end of onCreate; doInBackground reads this
     * field when it builds the form, and onPostExecute compares it with rating_type.
     */
    int rating = 5;
    ImageView rate1, rate2, rate3, rate4, rate5;
    /**
     * Matches a run of letters, digits or ._%+- followed by @, a domain and a final part of 2 to 4
     * letters, with word boundaries at both ends.
     */
    String regEx = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or those calls return null.
        setContentView(R.layout.reviewus);
        // Kept so that listeners and the inner task can reach this activity; it is cast back to
        // Activity for alerts.
        ctx = this;
        // The salon settings read after a review is saved; stored when absent.
        PreferenceManager.setDefaultValues(this, R.xml.salon_settings, false);

        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "REVIEW US");
        name = (EditText) findViewById(R.id.et_nickname);
        email = (EditText) findViewById(R.id.et_email_address);
        title = (EditText) findViewById(R.id.et_review_title);
        desc = (EditText) findViewById(R.id.et_review_desc);

        rate1 = (ImageView) findViewById(R.id.rate1);
        rate2 = (ImageView) findViewById(R.id.rate2);
        rate3 = (ImageView) findViewById(R.id.rate3);
        rate4 = (ImageView) findViewById(R.id.rate4);
        rate5 = (ImageView) findViewById(R.id.rate5);
        // Each star opens a method that sets rating and redraws all five images, so the display
        // and the value change together.
        rate1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rate1();
            }
        });

        rate2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rate2();
            }
        });

        rate3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rate3();
            }
        });

        rate4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rate4();
            }
        });
        rate5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rate5();
            }
        });
        // Prefills name and email with the values the submit handler saved last time.
        name.setText(Globals.loadPreferences(ctx, "reviewName"));
        email.setText(Globals.loadPreferences(ctx, "reviewEmail"));

        submit = (TextView) findViewById(R.id.txtSub);

        terms = (TextView) findViewById(R.id.txtTerms);
        terms.setText("Terms & Conditions");


        // Keeps the soft keyboard hidden when the screen opens, even though it holds text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String ssName = name.getText().toString().trim();
                String ssEmail = email.getText().toString().trim();
                String ssTitle = title.getText().toString().trim();
                String ssDesc = desc.getText().toString().trim();
                // The pattern is built on each click and run with find() on the trimmed email
                // text.
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(email.getText().toString()
                        .trim());

                // Only the first empty field is reported; for example, with both name and title
                // blank, only the name alert appears.
                if (ssName.length() == 0) {
                    Utils.showIosAlert((Activity) ctx, "",
                            "Please enter your name");

                } else if (ssEmail.length() == 0) {
                    Utils.showIosAlert((Activity) ctx, "",
                            "Please enter the email address");
                } else if (ssTitle.length() == 0) {
                    Utils.showIosAlert((Activity) ctx, "",
                            "Please enter the review title");
                } else if (ssDesc.length() == 0) {
                    Utils.showIosAlert((Activity) ctx, "",
                            "Please enter the review description");
                } else {
                    // These saves come before the email check, so the entries are stored even when
                    // the address is then rejected.
                    Globals.savePreferences(ctx, "reviewName", ssName);
                    Globals.savePreferences(ctx, "reviewEmail", ssEmail);
                    Globals.savePreferences(ctx, "reviewTitle", ssTitle);
                    Globals.savePreferences(ctx, "reviewDesc", ssDesc);
                    Globals.savePreferences(ctx, "reviewRating", rating + "");
                    if (matcher.find()) {

                        String url = Globals.getReviewSaveUrl(ReviewDetail.this);
                        ReviewAsync saveReview = new ReviewAsync();
                        // Argument order matters: doInBackground reads params[0] as the URL, then
                        // title, name, email and description as params[1] to params[4].
                        saveReview.execute(url, ssTitle, ssName,
                                ssEmail, ssDesc);

                    } else {
                        Utils.showIosAlert((Activity) ctx, "",
                                "Please enter valid email address");

                    }
                }
            }
        });

        terms.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the terms page in WebviewLoad, which gets the title and URL through the
                // extras.
                Intent intenttnc = new Intent(ReviewDetail.this,
                        WebviewLoad.class);
                intenttnc.putExtra("title", "Terms and Conditions");
                intenttnc.putExtra("url", Globals.URL_REVIEWS_TNC);
                startActivity(intenttnc);
            }
        });
        // Sets the default five-star display; it has to run after rate1 to rate5 have been found.
        rate5();

    }

    /**
     * Each rateN method sets rating to N and fills the first N stars, leaving the rest empty; for
     * example, rate3 gives full, full, full, empty, empty.
     */
    protected void rate1() {
        rating = 1;
        rate1.setImageResource(R.drawable.starfull);
        rate2.setImageResource(R.drawable.starempty);
        rate3.setImageResource(R.drawable.starempty);
        rate4.setImageResource(R.drawable.starempty);
        rate5.setImageResource(R.drawable.starempty);
    }

    protected void rate2() {
        rating = 2;
        rate1.setImageResource(R.drawable.starfull);
        rate2.setImageResource(R.drawable.starfull);
        rate3.setImageResource(R.drawable.starempty);
        rate4.setImageResource(R.drawable.starempty);
        rate5.setImageResource(R.drawable.starempty);
    }

    protected void rate3() {
        rating = 3;
        rate1.setImageResource(R.drawable.starfull);
        rate2.setImageResource(R.drawable.starfull);
        rate3.setImageResource(R.drawable.starfull);
        rate4.setImageResource(R.drawable.starempty);
        rate5.setImageResource(R.drawable.starempty);
    }

    protected void rate4() {
        rating = 4;
        rate1.setImageResource(R.drawable.starfull);
        rate2.setImageResource(R.drawable.starfull);
        rate3.setImageResource(R.drawable.starfull);
        rate4.setImageResource(R.drawable.starfull);
        rate5.setImageResource(R.drawable.starempty);
    }

    protected void rate5() {
        rating = 5;
        rate1.setImageResource(R.drawable.starfull);
        rate2.setImageResource(R.drawable.starfull);
        rate3.setImageResource(R.drawable.starfull);
        rate4.setImageResource(R.drawable.starfull);
        rate5.setImageResource(R.drawable.starfull);
    }

    /**
     * Required by OnRatingBarChangeListener; the stars here are image views driven by rate1 to
     * rate5, so this does nothing.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread; a null result means the request failed.
     */
    class ReviewAsync extends AsyncTask<String, String, String> {

        /**
         * Created in onPreExecute and dismissed at the start of onPostExecute, before any result
         * is handled.
         */
        ProgressDialog pd;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // doInBackground returns null for any exception, so every network failure ends in this
            // connection alert.
            if (result == null) {
                Utils.showIosAlert(ReviewDetail.this,
                        "Error",
                        "Error connecting to the server. Please try again later.");
                return;
            }
            try {

                JSONObject obj = new JSONObject(result);
                // getBoolean throws JSONException if status is missing or not a boolean, which
                // takes the catch branch; otherwise the text is "true" or "false".
                String status = obj.getBoolean("status") + "";
                if (!status.equals("true")) {
                    Utils.showIosAlert(ReviewDetail.this, "Reviews",
                            "Error occured. Please try again later.");
                } else {

                    // Stored as text under reviewId; doInBackground sends it as review_id on later
                    // submissions.
                    int review_id = Integer.parseInt(obj.getString("review_id"));
                    Globals.savePreferences(ReviewDetail.this, "reviewId", review_id
                            + "");

                    // Ratings at or above the configured threshold are asked to also review on Google or Yelp
                    int ratingtype = Integer.parseInt(Utils.loadPreferences(ctx, "rating_type"));
                    // For example, with rating_type "4" and review_prompt equal to the yes string
                    // in any letter case, a rating of 4 or 5 gives true, while a rating of 3 gives
                    // false and shows the plain thank-you dialog.
                    boolean isReview = (rating >= ratingtype && Utils.loadPreferences(ctx, "review_prompt").equalsIgnoreCase(getResources().getString(R.string.yes)));
                    String googleReviewUrl = Utils.loadPreferences(ctx, "google_url");
                    String yelpReviewUrl = Utils.loadPreferences(ctx, "yelp_url");
                    if (isReview) {
                        // The Google prompt is used whenever its URL is non-empty; otherwise the
                        // Yelp prompt is shown.
                        if (!googleReviewUrl.isEmpty()) {
                            Utils.generateIosDialog(ReviewDetail.this,
                                    getResources().getString(R.string._thankyou),
                                    getResources().getString(R.string.note_google_review),
                                    "Yes", "No", new CustomDialogButtonClicksListener() {
                                        @Override
                                        public void positiveButtonClick() {
                                            // "Yes" opens the review page in a web view and leaves
                                            // this activity open underneath; "No" closes it.
                                            Globals.loadUrlInWebView(ctx, "Google Reviews", googleReviewUrl);
                                        }

                                        @Override
                                        public void negativeButtonClick() {
                                            finish();
                                        }
                                    }, -1).show();
                        } else {
                            Utils.generateIosDialog(ReviewDetail.this,
                                    getResources().getString(R.string._thankyou),
                                    getResources().getString(R.string.note_yelp_review),
                                    "Yes", "No", new CustomDialogButtonClicksListener() {
                                        @Override
                                        public void positiveButtonClick() {
                                            Globals.loadUrlInWebView(ctx, "Yelp Reviews", yelpReviewUrl);
                                        }

                                        @Override
                                        public void negativeButtonClick() {
                                            finish();
                                        }
                                    }, -1).show();
                        }
                    } else {
                        // The thank-you dialog has a single OK button, which closes the review
                        // screen.
                        CustomDialog customDialog = new CustomDialog(ctx);
                        customDialog.title("Thank you!").message("Your review has been sent to the salon. Thank you for taking the time to review us.")
                                .positiveButton("OK", new CustomDialog.OnPositiveButtonClick() {
                                    @Override
                                    public void positiveButtonClick(CustomDialog dialog) {
                                        finish();
                                    }
                                }).show();
                    }


                }

            } catch (JSONException e) {
                // On a parse error the activity stays open with its fields filled, so the user can
                // submit again.
                e.printStackTrace();
                Utils.showIosAlert(ReviewDetail.this, "Reviews",
                        "Error occured. Please try again later.");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot touch the form until onPostExecute dismisses the
            // dialog.
            pd = new CustomProgressDialog(ReviewDetail.this);
            pd.setMessage("Loading..please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(params[0]);
                // Initial capacity 8 covers the six fixed fields plus the optional review_id.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        8);
                nameValuePairs.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
                nameValuePairs.add(new BasicNameValuePair("title", params[1]));
                nameValuePairs.add(new BasicNameValuePair("name", params[2]));
                nameValuePairs.add(new BasicNameValuePair("email", params[3]));
                nameValuePairs.add(new BasicNameValuePair("description", params[4]));
                // Reads the activity's rating field from the worker thread, so it uses the value
                // the field holds when the task runs.
                nameValuePairs.add(new BasicNameValuePair("rating", rating + ""));

                String reviewId = Globals.loadPreferences(ReviewDetail.this, "reviewId");
                // review_id is added only when the stored value is non-empty, which is the case
                // after an earlier successful submit saved it.
                if (reviewId.length() > 0) {
                    nameValuePairs.add(new BasicNameValuePair("review_id", reviewId));
                }

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse res = httpclient.execute(httppost);
                // The whole response body becomes the result string that onPostExecute parses as
                // JSON.
                response = EntityUtils.toString(res.getEntity());
                Log.v("ReviewDetail", "response string....:" + response);
                // Logs the endpoint, the fields that were sent and the raw reply.
                Globals.logWsDetails(Globals.getReviewSaveUrl(ReviewDetail.this), nameValuePairs, response);

            } catch (ClientProtocolException e) {
                // Every exception path returns null instead of the partial response, which
                // onPostExecute treats as a connection error.
                return null;
            } catch (IOException e) {
                return null;
            } catch (Exception e) {
                e.printStackTrace();

                return null;

            }
            return response;
        }

    }
}
