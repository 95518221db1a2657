/*
 * Drives the main screen through the test host, as a guest or as a shopper who has just ordered,
 * and checks either what the screen shows or what the host captured as the next started activity.
 * Each test first reaches a store's main screen through Journeys or Shopper, then acts on the
 * drawer, the cart button, a relaunch intent or the success screen. Host holds the running app
 * between steps, so each call acts on whatever screen the step before it left on top. The curbside
 * test changes the Downtown store's configuration on the backend and sets both values back to null
 * in a finally block, so later tests see the defaults.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.SignInActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The main screen, its menu and its sections; then the section that each caller's intent
 * opens. The home screen's banners from the stand-in's purchases.
 */
@RunWith(AppRunner.class)
public class MainScreenJobsTest {

    /** Each menu entry opens its section; the store can be switched; a guest is offered sign-in. */
    @Test
    public void theMenuOpensEachSectionAndTheStoreSwitch() {
        // guestAtMain picks the Downtown store, so the drawer header must greet a guest and name
        // that store.
        MainActivity main = Journeys.guestAtMain();
        Journeys.openDrawer();
        // The drawer is opened before the texts are read, so its header entries are among the main
        // screen's visible texts.
        List<String> drawer = Screen.texts(main);
        assertTrue(drawer.toString(), drawer.contains("Welcome, Guest") && drawer.contains("Harbour Kitchen Downtown"));

        // Each menu call opens the drawer again, so entries can be tapped one after another; the
        // awaited text is what shows that the new section replaced the last one.
        Journeys.menu("My Cart");
        Host.waitForText("Your cart is empty");
        Journeys.menu("Group Ordering");
        assertTrue(Host.find(R.id.newMemberEditText).isShown());
        Journeys.menu("Purchase History");
        Host.waitForText("My Orders");
        Journeys.menu("Contact Us");
        Host.waitForText("downtown@harbourkitchen.example");
        Journeys.menu("Settings");
        Host.waitForText("Change language");
        Journeys.menu("Home");
        Host.waitForText("Categories");

        // Change Store and Sign In leave the main screen for other activities, so they are checked
        // through the intent the host captured; the store list receives the current store's id as
        // an extra.
        Journeys.menu("Change Store");
        Intent storeList = Host.nextStarted();
        assertEquals(BusinessStoresActivity.class.getName(), storeList.getComponent().getClassName());
        assertEquals("HK-DOWNTOWN", storeList.getStringExtra("STORE_ACTIVITY_FRAG_INTENT"));

        Journeys.menu("Sign In");
        assertEquals(SignInActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    /** The cart button of the main screen counts the items in the cart and opens it. */
    @Test
    public void theCartButtonCountsTheCart() {
        Journeys.guestAtMain();
        Journeys.openProduct("Sides", "Fries");
        // quantity 3 makes the dialog's plus button take two taps (i runs 1 and 2) before add, and
        // the product screen then closes.
        Journeys.addToCart(3);
        // Back leaves the category's product list for the main screen, which holds the cart
        // button.
        Host.back();
        // The cart button opens the cart as another MainActivity, hence the follow.
        Host.click(R.id.cartActionFab);
        MainActivity main = Host.follow(MainActivity.class);
        Host.waitForText("3 items in your cart");
        Journeys.menu("Home");
        // Back home, the toolbar badge must show the same count as the cart page.
        assertEquals("3", Host.text(R.id.mainActionCartCount));
        Host.click(R.id.main_action_cart);
        Host.waitForText("Proceed to Checkout");
    }

    /** Each caller's extras open their section: cart, notifications (also from a push message), a named tab, else home. */
    @Test
    public void theCallersExtrasChooseTheSection() {
        MainActivity main = Journeys.guestAtMain();

        // Each launch sends one extra to a fresh MainActivity; here the cart opens, and it is
        // empty for this guest.
        Host.launch(new Intent(main, MainActivity.class).putExtra("SHOW_MY_CART", "SHOW_MY_CART"));
        Host.waitForText("Your cart is empty");

        // The notifications section is recognised by the action bar title, read through title().
        Host.launch(new Intent(main, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("SHOW_NOTIFICATIONS", "SHOW_NOTIFICATIONS"));
        assertEquals("Notifications", title());

        // A push message id alone, with no SHOW_NOTIFICATIONS extra, must also open notifications.
        Host.launch(new Intent(main, MainActivity.class).putExtra("GCM_MESSAGE_ID", 7L)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals("Notifications", title());

        // A named tab opens that section, checked by its own view or heading.
        Host.launch(new Intent(main, MainActivity.class).putExtra("MAIN_ACTIVITY_FRAG_INTENT", "GROUP_ORDERING"));
        assertTrue(Host.find(R.id.newMemberEditText).isShown());

        Host.launch(new Intent(main, MainActivity.class).putExtra("MAIN_ACTIVITY_FRAG_INTENT", "PURCHASE_HISTORY"));
        Host.waitForText("My Orders");

        // An unknown tab name falls back to home, shown by its Categories heading.
        Host.launch(new Intent(main, MainActivity.class).putExtra("MAIN_ACTIVITY_FRAG_INTENT", "NO_SUCH_TAB"));
        Host.waitForText("Categories");
    }

    /**
     * An order placed through the app's checkout as a curbside pick-up, then home: the
     * banner counts the stand-in's orders in progress and tells the curbside customer what to do.
     */
    @Test
    public void homeShowsTheOrdersInProgressAndTheCurbsideNote() {
        // Both settings are written before any screen loads, so the order flow and the home banner
        // read them.
        Host.backend().catalogue.setOrderHeadConfig("HK-DOWNTOWN", "HomePage.OngoingOrders.Banner.Enabled", "true");
        Host.backend().catalogue.setStoreFrontConfig("HK-DOWNTOWN", "PickUp.CollectionMethodSubTypes.Supported",
                "[{\"type\":\"CURBSIDE\",\"availability\":{\"enabledForOrderAhead\":true},"
                        + "\"data\":{\"messages\":{\"en\":{\"title\":\"curbside pick-up\",\"postCheckoutInstructions\":\"Park in a pick-up bay.\","
                        + "\"customerArrivedInstructions\":\"We are on our way out.\"}}}}]");
        try {
            // Two Fries are in the cart and the checkout waits at the choice of collection method.
            Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 2);
            Host.click(Shopper.inDialogs(R.id.pickUpButton));
            Host.waitFor(() -> Shopper.tappable("Curbside Pick-up") != null, "the pick-up options");
            Host.click(Shopper.tappable("Curbside Pick-up"));
            Host.follow(CheckoutActivity.class);
            Host.waitFor(() -> Screen.withText("Total") != null, "the bill");
            // As soon as possible, cash on collection, then the success screen and back home.
            CheckoutJobsTest.chooseAsSoonAsPossible();
            Shopper.placeOrderCashOnCollection();
            Host.follow(CheckoutSuccessActivity.class);
            Host.click(Shopper.tappable("Go to home"));
            MainActivity main = Host.follow(MainActivity.class);

            // One order placed by this shopper gives a count of 1 in the banner.
            Host.waitForText("You have 1 orders in progress");
            assertTrue(Host.find(R.id.curbsideBannerMessageLayout).isShown());
            assertEquals(main.getString(R.string.curbside_banner_text), Host.text(R.id.curbsideBannerMessageText));
            // get(0) is the shopper's single purchase; its JSON must record the curbside subtype
            // and a pending status.
            String order = Host.backend().purchases.of(shopper.user()).get(0).json();
            assertTrue(order, order.contains("\"pickupMethodSubtype\":\"CURBSIDE\"") && order.contains("\"purchaseStatus\":\"PENDING\""));
        } finally {
            Host.backend().catalogue.setOrderHeadConfig("HK-DOWNTOWN", "HomePage.OngoingOrders.Banner.Enabled", null);
            Host.backend().catalogue.setStoreFrontConfig("HK-DOWNTOWN", "PickUp.CollectionMethodSubTypes.Supported", null);
        }
    }

    /**
     * Reads the top activity's action bar title; the cast requires a MainActivity on top, and
     * String.valueOf turns a null title into "null" so the assertion reports it.
     */
    private static String title() {
        return String.valueOf(((MainActivity) Host.top()).getSupportActionBar().getTitle());
    }
}
