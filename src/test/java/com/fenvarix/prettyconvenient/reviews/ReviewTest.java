/*
 * Tests the review screen reached through the "Review Us" entry: star rating, field checks, the
 * saved answer and the follow-up prompts, error alerts from its background save task, and the
 * terms page. setUp opens a fresh ReviewDetail for each test, and fill and star write its fields
 * and read its stars. A successful send saves the rating and review id in preferences. The
 * "google_url" preference then decides whether the follow-up asks for a Google or a Yelp review.
 */
package com.fenvarix.prettyconvenient.reviews;

import static com.fenvarix.prettyconvenient.AppStart.alertMessage;
import static com.fenvarix.prettyconvenient.AppStart.click;
import static com.fenvarix.prettyconvenient.AppStart.next;
import static com.fenvarix.prettyconvenient.AppStart.press;
import static com.fenvarix.prettyconvenient.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.AppStart;
import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.webview.WebviewLoad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The review form, its answers and prompts, and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /**
     * The screen under test; a test reassigns it when it reopens the screen.
     */
    ReviewDetail review;

    @Before
    public void setUp() throws Exception {
        AppStart.host();
        review = (ReviewDetail) AppStart.launch("Review Us");
    }

    void fill(String name, String email, String title, String description) {
        ((TextView) review.findViewById(R.id.et_nickname)).setText(name);
        ((TextView) review.findViewById(R.id.et_email_address)).setText(email);
        ((TextView) review.findViewById(R.id.et_review_title)).setText(title);
        ((TextView) review.findViewById(R.id.et_review_desc)).setText(description);
    }

    int star(int id) {
        // Returns the resource id the star's drawable was created from, so a test can tell a full
        // star from an empty one.
        return shadowOf(((ImageView) review.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void threeStarReviewIsSentThenThanksAndCloses() throws Exception {
        assertEquals("REVIEW US", ((TextView) review.findViewById(R.id.header_title)).getText().toString());
        // Before any tap the fifth star is full, so the rating starts at five, which the Google
        // prompt test relies on without tapping a star.
        assertEquals(R.drawable.starfull, star(R.id.rate5));
        // Tapping star 3 fills stars up to it and empties those after it.
        click(review.findViewById(R.id.rate3));
        assertEquals(R.drawable.starfull, star(R.id.rate3));
        assertEquals(R.drawable.starempty, star(R.id.rate4));

        fill("Ann Lee", "ann@example.com", "Lovely", "Great nails.");
        click(review.findViewById(R.id.txtSub));
        // The chosen rating is saved as text and the review id as digits only.
        assertEquals("3", Globals.loadPreferences(review, "reviewRating"));
        assertTrue(Globals.loadPreferences(review, "reviewId").matches("\\d+"));
        assertEquals("Your review has been sent to the salon. Thank you for taking the time to review us.", alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(review.isFinishing());

        // Reopening the screen prefills the name from the last review sent.
        review = (ReviewDetail) AppStart.launch("Review Us");
        assertEquals("Ann Lee", ((TextView) review.findViewById(R.id.et_nickname)).getText().toString());
    }

    @Test
    public void emptyFieldOrBadEmailIsRefused() throws Exception {
        fill("", "ann@example.com", "Lovely", "Great nails.");
        click(review.findViewById(R.id.txtSub));
        // Fields are checked one at a time, so an empty name is reported before the email is
        // looked at.
        assertEquals("Please enter your name", alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        fill("Ann Lee", "ann@x", "Lovely", "Great nails.");
        click(review.findViewById(R.id.txtSub));
        assertEquals("Please enter valid email address", alertMessage());
        // A refused form saves no review id.
        assertEquals("", Globals.loadPreferences(review, "reviewId"));
    }

    @Test
    public void fiveStarsAskForAGoogleReviewElseYelp() throws Exception {
        fill("Ann Lee", "ann@example.com", "Lovely", "Great nails.");
        click(review.findViewById(R.id.txtSub));
        // With the rating at five and a google_url saved, the prompt asks for a Google review;
        // accepting opens WebviewLoad on that url and leaves the form open.
        assertEquals(review.getString(R.string.note_google_review), alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent page = shadowOf(review).getNextStartedActivity();
        assertEquals(WebviewLoad.class.getName(), page.getComponent().getClassName());
        assertEquals(Globals.loadPreferences(review, "google_url"), page.getStringExtra("url"));
        assertFalse(review.isFinishing());

        // Clearing google_url switches the prompt to Yelp, and declining it closes the screen.
        Globals.savePreferences(review, "google_url", "");
        click(review.findViewById(R.id.txtSub));
        assertEquals(review.getString(R.string.note_yelp_review), alertMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(review.isFinishing());
    }

    @Test
    public void refusedOrUnreachableSaveShowsItsError() throws Exception {
        // Runs the save task directly with an empty last argument; the server refuses the save and
        // the generic error is shown once settle has been called.
        review.new ReviewAsync().execute(Globals.getReviewSaveUrl(review), "Lovely", "Ann Lee", "ann@example.com", "");
        settle();
        assertEquals("Error occured. Please try again later.", alertMessage());
        // Port 1 on the loopback address is not expected to be listening, so the connection fails
        // and the task reports the connection error instead.
        review.new ReviewAsync().execute("http://127.0.0.1:1/", "Lovely", "Ann Lee", "ann@example.com", "Great.");
        settle();
        assertEquals("Error connecting to the server. Please try again later.", alertMessage());
    }

    @Test
    public void termsOpenInAWebPage() throws Exception {
        // The terms link opens WebviewLoad, whose web view loads Globals.URL_REVIEWS_TNC.
        click(review.findViewById(R.id.txtTerms));
        WebviewLoad page = next(review);
        assertEquals("Terms and Conditions", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        assertEquals(Globals.URL_REVIEWS_TNC, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
