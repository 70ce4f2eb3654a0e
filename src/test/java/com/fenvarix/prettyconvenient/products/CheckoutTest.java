/*
 * Exercises the purchase flow under Robolectric: the cart list with its totals and deletes,
 * sign-in, the shipping form, checkout and order history. Tests fill the cart through
 * Globals.addToCart and steer the flow through shared preferences. "slc_id" holds the signed-in
 * customer id and decides whether Next from the cart goes to sign-in or straight to shipping.
 * "productsobj" holds the cart as JSON for placing the order. Values saved by the shipping form
 * are read back on the checkout screen, and a placed order then appears in the history list with
 * its products.
 */
package com.fenvarix.prettyconvenient.products;

import static com.fenvarix.prettyconvenient.AppStart.alert;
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
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.AppStart;
import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.constants.Globals;
import com.fenvarix.prettyconvenient.integration.BookLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Cart, sign-in, shipping details, checkout, order history and an order's products. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Application context, used to build the intents and to read and write the preferences the
     * screens share.
     */
    Context app;

    @Before
    public void setUp() throws Exception {
        AppStart.host();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a product with only id, name, price and quantity set and hands it to
     * Globals.addToCart, the store the cart screen lists.
     */
    static void addToCart(String id, String name, float price, int quantity) {
        ProductObj product = new ProductObj();
        product.setId(id);
        product.setName(name);
        product.setPrice(price);
        product.setQuantity(quantity);
        Globals.addToCart(product);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void longPress(ListView list, int position) {
        // Calls the long-click listener directly rather than sending a touch; the row view comes
        // from getChildAt, so the row must have been laid out.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    @Test
    public void cartTotalsLinesAndDeletesAfterAConfirm() throws Exception {
        addToCart("101", "Gel Polish", 12.5f, 2);
        addToCart("102", "Cuticle Oil", 8f, 1);
        Activity cart = start(new Intent(app, CartList.class));
        ListView list = (ListView) cart.findViewById(R.id.list);
        // Each line shows price times quantity, so 12.5 × 2 gives "$25.00", and the total of 25 +
        // 8 gives "$ 33.00", written with a space after the sign.
        assertEquals("Gel Polish, Quantity: 2, $25.00, Cuticle Oil, Quantity: 1, $8.00",
                String.join(", ", texts(list)));
        assertEquals("$ 33.00", text(cart, R.id.totalPrice));

        // A long press asks for confirmation first; the negative button leaves both rows in place.
        longPress(list, 0);
        assertEquals("Delete from cart", shadowOf(alert()).getTitle().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getCount());
        longPress(list, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming removes row 0, so only Cuticle Oil remains and the total drops to 8.
        assertEquals("$ 8.00", text(cart, R.id.totalPrice));
        assertEquals("Cuticle Oil", texts(list).get(0));

        // The row's own delete button leads to the same confirmation; confirming empties the list
        // and the total reads "$ 0.00".
        click(list.getChildAt(0).findViewById(R.id.imageButton1));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("$ 0.00", text(cart, R.id.totalPrice));

        click(cart.findViewById(R.id.notes));
        assertEquals("Long press on an item to delete the item from the cart.", alertMessage());
    }

    @Test
    public void emptyCartAlertsAndCloses() throws Exception {
        // With nothing added, the cart screen alerts at once and closes when the alert is
        // accepted.
        Activity cart = start(new Intent(app, CartList.class));
        assertEquals("The cart is empty", alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(cart.isFinishing());
    }

    @Test
    public void nextSavesTheCartAndSignsInOnlyWithoutACustomer() throws Exception {
        addToCart("101", "Gel Polish", 12.5f, 2);
        Activity cart = start(new Intent(app, CartList.class));
        // With no saved customer id, Next saves the cart as JSON with numeric product ids and
        // quantities, opens BookLogin and sets LOGIN_TYPE to 4.
        click(cart.findViewById(R.id.next));
        assertEquals("{\"products\":[{\"product_id\":101,\"quantity\":2}]}", Globals.loadPreferences(app, "productsobj"));
        assertEquals(BookLogin.class.getName(), startedClass(cart));
        assertEquals(4, Globals.LOGIN_TYPE);

        // Once a customer id is saved, the same Next skips sign-in and opens the shipping screen.
        Globals.savePreferences(app, "slc_id", "1");
        click(cart.findViewById(R.id.next));
        assertEquals(GuestDetails.class.getName(), startedClass(cart));
    }

    @Test
    public void signInRefusesAWrongPasswordThenGoesOnToShipping() throws Exception {
        // Sets the LOGIN_TYPE value the cart sets before opening sign-in, so the screen behaves as
        // it does when reached from the cart.
        Globals.LOGIN_TYPE = 4;
        Activity login = start(new Intent(app, BookLogin.class));
        click(login.findViewById(R.id.next));
        assertEquals("Please enter your email and password", alertMessage());

        ((TextView) login.findViewById(R.id.email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("wrong");
        click(login.findViewById(R.id.next));
        // A wrong password keeps the screen open and saves no customer id, which reads back as an
        // empty string.
        assertEquals("The email or password is not correct.", alertMessage());
        assertFalse(login.isFinishing());
        assertEquals("", Globals.loadPreferences(app, "slc_id"));

        ((TextView) login.findViewById(R.id.password)).setText("secret1");
        // The right password saves customer id "1", opens shipping and closes the sign-in screen.
        click(login.findViewById(R.id.next));
        assertEquals("1", Globals.loadPreferences(app, "slc_id"));
        assertEquals(GuestDetails.class.getName(), startedClass(login));
        assertTrue(login.isFinishing());
    }

    /**
     * Fills the seven shipping fields in order, varying only the email so tests can try an invalid
     * one; the country field is left as the form shows it.
     */
    public static void fillShipping(Activity guest, String email) {
        int[] ids = {R.id.fname, R.id.lname, R.id.email, R.id.phone, R.id.addr, R.id.city, R.id.zip};
        String[] values = {"Ann", "Lee", email, "5551234", "1 Main St", "Springfield", "12345"};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) guest.findViewById(ids[i])).setText(values[i]);
        }
    }

    @Test
    public void shippingDetailsAreCheckedThenSaved() throws Exception {
        Activity guest = start(new Intent(app, GuestDetails.class));
        // Validation reports through a toast, one field at a time, so an empty form names the
        // first name.
        click(guest.findViewById(R.id.next));
        assertEquals("Please enter first name", ShadowToast.getTextOfLatestToast());
        // An address with no domain suffix, such as "ann@x", is refused even with every other
        // field filled.
        fillShipping(guest, "ann@x");
        click(guest.findViewById(R.id.next));
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        fillShipping(guest, "ann@example.com");
        ((TextView) guest.findViewById(R.id.country)).setText("Canada");
        click(guest.findViewById(R.id.next));
        assertEquals(CartCheckout.class.getName(), startedClass(guest));
        // The saved review name joins first and last name with a space; city and country are saved
        // as entered.
        assertEquals("Ann Lee", Globals.loadPreferences(app, "reviewName"));
        assertEquals("Springfield", Globals.loadPreferences(app, "city"));
        assertEquals("Canada", Globals.loadPreferences(app, "country"));
    }

    @Test
    public void placedOrderEmptiesTheCartAndShowsInTheHistory() throws Exception {
        addToCart("101", "Gel Polish", 12.5f, 2);
        Globals.savePreferences(app, "slc_id", "1");
        Activity cart = start(new Intent(app, CartList.class));
        click(cart.findViewById(R.id.next));
        Activity guest = next(cart);
        fillShipping(guest, "ann@example.com");
        click(guest.findViewById(R.id.next));
        Activity checkout = next(guest);
        assertEquals("$ 25.00", text(checkout, R.id.totalPrice));
        // The shipping block lists name, street, "city zip", country, email and phone; country
        // reads "USA" because fillShipping leaves that field untouched.
        assertEquals("Ann Lee\n1 Main St\nSpringfield 12345\nUSA\nann@example.com\n5551234", text(checkout, R.id.shipping));

        click(checkout.findViewById(R.id.next));
        // The order number is not known in advance, so its digits are pulled out of the alert and
        // the whole message is then checked against them.
        String placed = alertMessage().replaceAll("\\D", "");
        assertEquals("Your order #" + placed + " has been placed.", alertMessage());
        // The cart is emptied while the alert is still up; accepting it closes the cart, shipping
        // and checkout screens together.
        assertTrue(Globals.cartList.isEmpty());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(cart.isFinishing() && guest.isFinishing() && checkout.isFinishing());

        Activity history = AppStart.launch("Order History");
        ListView orders = (ListView) history.findViewById(R.id.listView1);
        // Each order takes two texts, "Order #n" then its status, so halving the index of the
        // order text gives its row and 2·row+1 its status; an index of 4 gives row 2 and the
        // status at 5.
        int row = texts(orders).indexOf("Order #" + placed) / 2;
        assertEquals("   Status: Pending", texts(orders).get(2 * row + 1));
        orders.performItemClick(orders.getChildAt(row), row, row);
        Activity products = next(history);
        assertEquals("Gel Polish, Quantity: 2, Price: $25.00", String.join(", ", texts(products.findViewById(R.id.listView1))));
    }

    @Test
    public void refusedOrderAlertsAndKeepsTheCart() throws Exception {
        addToCart("101", "Gel Polish", 12.5f, 2);
        Globals.savePreferences(app, "slc_id", "99");
        // Customer id "99" with this saved products JSON makes placing the order fail, and the
        // cart keeps its one line.
        Globals.savePreferences(app, "productsobj", "{\"products\":[{\"product_id\":101,\"quantity\":2}]}");
        Activity checkout = start(new Intent(app, CartCheckout.class));
        click(checkout.findViewById(R.id.next));
        assertEquals("The order could not be placed. Please try again later.", alertMessage());
        assertEquals(1, Globals.cartList.size());
    }

    @Test
    public void customerWithoutOrdersIsToldSoAndTheScreenCloses() throws Exception {
        // Customer "2" has no orders, so the history screen alerts and closes once the alert is
        // accepted.
        Globals.savePreferences(app, "slc_id", "2");
        Activity history = AppStart.launch("Order History");
        assertEquals("No orders found", alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(history.isFinishing());
    }
}
