/*
 * Drives the shop screens under Robolectric: the category list, one category's products, a
 * product-link list, the product detail screen with its quantity stepper and add-to-cart, and the
 * pinch-zoom image screen. Tests move between screens by tapping list rows through tapRow and
 * taking the started activity with AppStart.next. They read headers with title and list rows with
 * AppStart.texts. Cart state lives in Globals.cartList, which the quantity and price tests read
 * directly after adding. The pinch test builds its own two-finger MotionEvents with touch and
 * reads the image matrix's x scale to see the zoom.
 */
package com.fenvarix.prettyconvenient.products;

import static com.fenvarix.prettyconvenient.AppStart.alertMessage;
import static com.fenvarix.prettyconvenient.AppStart.click;
import static com.fenvarix.prettyconvenient.AppStart.next;
import static com.fenvarix.prettyconvenient.AppStart.press;
import static com.fenvarix.prettyconvenient.AppStart.start;
import static com.fenvarix.prettyconvenient.AppStart.startedClass;
import static com.fenvarix.prettyconvenient.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.AppStart;
import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.ServerMethod;
import com.fenvarix.prettyconvenient.cache.TouchImageViewActivity;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.constants.Keys;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Categories, a category's products, a product link's list, details and cart, zoom. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * JUnit runs this before every test method, so each test calls AppStart.host() afresh before
     * opening any screen.
     */
    @Before
    public void setUp() throws Exception {
        AppStart.host();
    }

    /**
     * Reads the shared header title view, which the tests treat as the name of the screen on show.
     */
    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.header_title)).getText().toString();
    }

    /**
     * performItemClick fires the list's item-click listener as a tap would. The row view comes
     * from getChildAt, so position must be a row that has been laid out, and the same number is
     * passed as both position and id.
     */
    static void tapRow(Activity activity, int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.listView1);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Starts SubCategories directly with the extras a category row carries, a display name under
     * "name" and the id under Keys.category_id, so a test can skip the Shop list.
     */
    static Activity category(String name, String id) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), SubCategories.class)
                .putExtra("name", name).putExtra(Keys.category_id, id));
    }

    @Test
    public void shopListsCategoriesAndOpensTheirProducts() throws Exception {
        Activity shop = AppStart.launch("Shop");
        assertEquals("Shop", title(shop));
        assertEquals(Arrays.asList("Hair Care", "Nail Care", "Skin Care", "Gift Cards"),
                texts(shop.findViewById(R.id.listView1)));
        // The header cart button only asks to start CartList; the Shop screen itself stays in
        // place for the row tap below.
        click(shop.findViewById(R.id.header_cart));
        assertEquals(CartList.class.getName(), startedClass(shop));

        // Row 1 is "Nail Care" in the list just asserted, so the next screen is that category's
        // products.
        tapRow(shop, 1);
        Activity nailCare = next(shop);
        assertEquals("Nail Care", title(nailCare));
        assertEquals(Arrays.asList("Gel Polish", "Cuticle Oil"), texts(nailCare.findViewById(R.id.listView1)));

        // Row 0 is Gel Polish, whose detail screen shows the price with a dollar sign and two
        // decimals, as 12.5 becomes "$12.50".
        tapRow(nailCare, 0);
        Activity details = next(nailCare);
        assertEquals("Gel Polish", ((TextView) details.findViewById(R.id.tv_product_name)).getText().toString());
        assertEquals("$12.50", ((TextView) details.findViewById(R.id.price)).getText().toString());
        // The description is trimmed before comparing, so whitespace around the displayed text
        // does not fail the check.
        assertEquals("Long-wear gel polish in salon red.",
                ((TextView) details.findViewById(R.id.desc)).getText().toString().trim());
    }

    @Test
    public void categoryWithoutProductsAlertsAndCloses() throws Exception {
        // Category "4" has no products, so an alert is shown instead of a list.
        Activity giftCards = category("Gift Cards", "4");
        assertEquals("No items found at this time. please check back later", alertMessage());
        // The screen stays open while the alert is up and finishes only once its positive button
        // is pressed.
        assertFalse(giftCards.isFinishing());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(giftCards.isFinishing());
    }

    @Test
    public void productsListShowsTheLinksProducts() throws Exception {
        // Takes the href of the first product in the raw product feed for category 2, so
        // ProductsList is fed a link from the server rather than one built by hand.
        String href = new JSONObject(ServerMethod.getSourceHeaderCode(Globals.FETCH_PRODUCTS + "2"))
                .getJSONArray("result").getJSONObject(0).getString("href");
        Activity list = start(new Intent(RuntimeEnvironment.getApplication(), ProductsList.class)
                .putExtra("name", "Nail Care").putExtra("href", href));
        // Each ProductsList row carries two texts, name then price, so the flattened list
        // alternates them.
        assertEquals(Arrays.asList("Gel Polish", "$12.50", "Cuticle Oil", "$8.00"),
                texts(list.findViewById(R.id.listView1)));
        click(list.findViewById(R.id.header_right));
        assertEquals(CartList.class.getName(), startedClass(list));

        // Row 1 is Cuticle Oil; the url extra its detail screen receives is the productdetail
        // route with path=2 and product_id=102.
        tapRow(list, 1);
        Activity details = next(list);
        assertEquals(Globals.SERVER + "index.php?route=ws/productdetail&path=2&product_id=102",
                details.getIntent().getStringExtra("url"));
        assertEquals("Cuticle Oil", ((TextView) details.findViewById(R.id.tv_product_name)).getText().toString());
    }

    @Test
    public void quantityStaysAboveZeroAndTheCartKeepsOneLineAProduct() throws Exception {
        Activity nailCare = category("Nail Care", "2");
        tapRow(nailCare, 0);
        Activity details = next(nailCare);
        TextView quantity = (TextView) details.findViewById(R.id.quantity);
        // Two increases from the starting 1 give 3. The four decreases that follow would reach -1,
        // but the check after them proves the stepper stops at 1.
        click(details.findViewById(R.id.increase));
        click(details.findViewById(R.id.increase));
        assertEquals("3", quantity.getText().toString());
        for (int i = 0; i < 4; i++) {
            click(details.findViewById(R.id.decrease));
        }
        assertEquals("1", quantity.getText().toString());

        click(details.findViewById(R.id.addToCart));
        assertEquals("The product has been successfully added to the cart.", alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Adding the same product again with quantity 2 keeps a single cart line, and its quantity
        // becomes 2, the amount chosen last, not 1 + 2 = 3.
        click(details.findViewById(R.id.increase));
        click(details.findViewById(R.id.addToCart));
        assertEquals(1, Globals.cartList.size());
        assertEquals(2, Globals.cartList.get(0).getQuantity());
        assertEquals(12.5f, Globals.cartList.get(0).getPrice(), 0);
        // The header badge counts cart lines, not units, so it shows "1" although two units are in
        // the cart.
        assertEquals("1", ((TextView) details.findViewById(R.id.header_cart_count)).getText().toString());

        click(details.findViewById(R.id.viewCart));
        assertEquals(CartList.class.getName(), startedClass(details));
        // Tapping the product image asks to start a screen whose "image" extra is the server
        // address followed by the image path.
        click(details.findViewById(R.id.image));
        assertEquals(Globals.SERVER + "image/polish.png", shadowOf(details).getNextStartedActivity().getStringExtra("image"));
        click(details.findViewById(R.id.header_back));
        assertTrue(details.isFinishing());
    }

    @Test
    public void priceWithAThousandsSeparatorReachesTheCart() throws Exception {
        // Row 1 of Hair Care is priced "$1,249.00"; the check after adding shows the comma does
        // not reach the cart, whose price is the float 1249.
        Activity hairCare = category("Hair Care", "1");
        tapRow(hairCare, 1);
        Activity details = next(hairCare);
        assertEquals("$1,249.00", ((TextView) details.findViewById(R.id.price)).getText().toString());
        click(details.findViewById(R.id.addToCart));
        assertEquals(1249f, Globals.cartList.get(0).getPrice(), 0);
    }

    @Test
    public void imageZoomsWithAPinch() throws Exception {
        TouchImageViewActivity zoom = start(new Intent(RuntimeEnvironment.getApplication(), TouchImageViewActivity.class)
                .putExtra("image", Globals.SERVER + "image/polish.png"));
        ImageView image = (ImageView) zoom.findViewById(R.id.image);
        // A drawable must be present, so the pinch below acts on a loaded image.
        assertTrue(image.getDrawable() != null);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Gives the second finger id 1 so the two pointers have different ids.
        fingers[1].id = 1;
        float before = scale(image);
        long now = SystemClock.uptimeMillis();
        // The gesture is one finger down, then the second finger down, then two moves that widen
        // the spread from 100 to 200 to 400, ending four times as far apart as it began.
        image.dispatchTouchEvent(touch(now, MotionEvent.ACTION_DOWN, fingers, 1, 100));
        // ACTION_POINTER_DOWN alone would refer to pointer index 0; shifting 1 by
        // ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the finger going down.
        image.dispatchTouchEvent(touch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 2, 100));
        image.dispatchTouchEvent(touch(now + 50, MotionEvent.ACTION_MOVE, fingers, 2, 200));
        image.dispatchTouchEvent(touch(now + 100, MotionEvent.ACTION_MOVE, fingers, 2, 400));
        // Requires more than a 1.5-fold gain in x scale; on failure the message shows the scale
        // after and before the pinch.
        assertTrue(scale(image) + " after " + before, scale(image) > 1.5f * before);
    }

    /**
     * Reads the x-scale entry of the view's 3×3 image matrix, which the zoom changes.
     */
    static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fingers spread apart by the given distance around (200, 200). */
    static MotionEvent touch(long time, int action, MotionEvent.PointerProperties[] fingers, int count, float spread) {
        // Finger 0 sits at 200 - spread/2 and the others at 200 + spread/2 on both axes; with
        // spread 100 that is (150,150) and (250,250), about 141 pixels apart on the diagonal.
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = at[i].y = 200 + (i == 0 ? -spread : spread) / 2;
        }
        // The same time is used for down time and event time. count sets how many entries of
        // fingers are read, so passing 1 sends only the first finger; the trailing arguments are
        // zero meta and button state, unit precision, and zero device, edge flags, source and
        // flags.
        return MotionEvent.obtain(time, time, action, count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
