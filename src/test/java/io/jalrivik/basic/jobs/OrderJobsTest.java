/*
 * Covers what follows an order: adding rewards by an order id, the purchase history with refresh
 * and re-order, the success screen, delivery tracking, and curbside arrival and details. Most
 * tests reach a placed order through Shopper and placeCashPickUpOrder, then read the backend's
 * purchase record for its transaction id, order number or JSON and match those against screens,
 * captured intents and recorded calls. Tests that change store settings keep the Runnable undo
 * actions they get back and run them in finally, so later tests see the defaults. pullToRefresh
 * and historyFetches together let a test prove that a pull on the history list fetches it again.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;

import java.util.List;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.OrderTrackingActivity;
import io.jalrivik.basic.activity.PayCorpPaymentCompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * After an order: the success screen's way home, the purchase history and re-order,
 * and rewards for a past order, from the start.
 */
@RunWith(AppRunner.class)
public class OrderJobsTest {

    /** An order taken at the store is added to the user's rewards; an unknown id is refused. */
    @Test
    public void aPastOrderIdAddsItsPointsAndAnUnknownIdShowsTheError() {
        // A new shopper signed in at the Downtown store, so the rewards balance starts empty.
        Shopper shopper = new Shopper();
        shopper.signInAtStart("Harbour Kitchen Downtown");

        Shopper.openSection(R.id.main_nav_add_rewards);
        Host.type(R.id.orderIdValue, "HKD-0042");
        Host.click(R.id.verifyOrderIdForLoyalty);
        // The dialog's message and the backend balance must both show 216 once the known order id
        // is added.
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.messageContent) != null, "the result");
        String message = ((TextView) Host.dialog().findViewById(R.id.messageContent)).getText().toString();
        assertTrue(message, message.contains("216"));
        assertEquals(216, Host.backend().rewards.balance(shopper.user()));

        // Closing the dialog and opening the section again gives a fresh form for the second id.
        Host.click(Host.dialog().findViewById(R.id.doneButton));
        Shopper.openSection(R.id.main_nav_add_rewards);
        Host.type(R.id.orderIdValue, "HKD-9999");
        Host.click(R.id.verifyOrderIdForLoyalty);
        // The wait also requires a message different from the first, so the earlier success text
        // is not taken for the result.
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().isShowing() && Host.dialog().findViewById(R.id.messageContent) != null
                && !message.equals(((TextView) Host.dialog().findViewById(R.id.messageContent)).getText().toString()), "the error");
        assertTrue(Screen.texts(Host.top()).toString(), Screen.texts(Host.top()).contains("Could Not Add Rewards"));
        // The balance is still 216: the refused id adds nothing.
        assertEquals(216, Host.backend().rewards.balance(shopper.user()));
    }

    /** From the success screen home, then the history lists the order; re-order fills the cart. */
    @Test
    public void theOrderIsInTheHistoryFromTheStandInAndReorderPutsItBackInTheCart() {
        Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 2);
        placeCashPickUpOrder();
        Host.click(Shopper.tappable("Go to home"));
        Host.follow(MainActivity.class);
        Shopper.openSection(R.id.main_nav_purchase_history);
        backend.Purchases.Purchase order = Host.backend().purchases.of(shopper.user()).get(0);
        String trx = order.transactionId;
        // The history may show the transaction id whole or cut to its first eight characters, so
        // either form counts.
        Host.waitFor(() -> Screen.withText("#" + trx) != null || Screen.withText("#" + trx.substring(0, 8)) != null, "the order in the history");
        assertTrue(Screen.texts(Host.top()).contains("$7.02"));
        assertTrue(Screen.texts(Host.top()).contains("Pending"));

        // The store gets the order ready; a pull on the list fetches it again.
        Host.backend().purchases.setStatus(trx, "READY");
        // Fetches counted before the pull; afterwards there must be exactly one more, and the
        // READY status set above must show as "Ready".
        long fetched = historyFetches();
        pullToRefresh(Host.find(R.id.refreshPage));
        Host.waitForText("Ready");
        assertEquals(fetched + 1, historyFetches());

        // Shopper.near finds the order row, the view with id orderListItemArea, beside the total.
        Host.click(Shopper.near("$7.02", R.id.orderListItemArea));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.reOrderPurchase) != null, "the order's details");
        List<String> details = Screen.texts(Host.top());
        // The details list the line's size, its quantity of 2 and its price.
        assertTrue(details.toString(), details.contains("Size - Regular") && details.contains("x 2") && details.contains("$6.50"));
        assertTrue(Host.dialog().findViewById(R.id.orderQRCode).isShown());

        // Re-order asks for confirmation; after okay the cart holds the two items again at the
        // same price.
        Host.click(Host.dialog().findViewById(R.id.reOrderPurchase));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.okay) != null, "the re-order confirmation");
        Host.click(Host.dialog().findViewById(R.id.okay));
        Host.click(R.id.main_action_cart);
        Host.waitForText("2 items in your cart");
        assertTrue(Screen.texts(Host.top()).contains("$6.50"));
    }

    /** A cash order's success screen: its number, its QR code, the points it will earn, and home. */
    @Test
    public void theSuccessScreenShowsTheOrderItsQrCodeAndThePointsItWillEarn() {
        Shopper shopper = new Shopper();
        shopper.signInAtStart("Harbour Kitchen Downtown");
        Shopper.openSection(R.id.main_nav_rewards_v2);
        // Ticks the consent box found from the button's root view, then enrols, so the success
        // screen later has points to show; the balance starts at 0.
        Host.click(Host.waitForText("Enroll now").getRootView().findViewById(R.id.rewardsConsentSelectionCheckBox));
        Host.click(Host.waitForText("Enroll now"));
        Host.waitForText("0 points");
        Shopper.openSection(R.id.main_nav_home);
        // Waits for the categories to load before adding to the cart.
        Host.waitFor(() -> Shopper.near("Sides", R.id.parentView) != null, "the categories");
        shopper.addToCart("Sides", "Fries", 2);
        shopper.viewCart();
        shopper.checkoutToCollectionChoice();
        CheckoutSuccessActivity success = placeCashPickUpOrder();

        backend.Purchases.Purchase order = Host.backend().purchases.of(shopper.user()).get(0);
        Pay.later(Duration.ofSeconds(4));
        // The points shown come from the potentialPoints call checked below; the balance stays 0,
        // so showing them grants nothing yet.
        Host.waitFor(() -> Screen.texts(success).stream().anyMatch(text -> text.matches("You will earn 70 points with +Fivestars")), "the points it will earn");
        List<String> seen = Screen.texts(success);
        assertTrue(seen.toString(), seen.contains("#" + order.orderNumber) && seen.contains("Total $7.02")
                && seen.contains(success.getString(R.string.pay_later_accumulated_points_success_text_message)));
        assertNotNull(Host.backend().lastCall("GET", "/business/HK-DOWNTOWN/rewards/purchase/" + order.transactionId + "/potentialPoints"));
        assertEquals(0, Host.backend().rewards.balance(shopper.user()));
        ImageView qr = success.findViewById(R.id.orderQRCode);
        // The QR code's bitmap is 512 pixels wide.
        assertEquals(512, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        // A pick-up order offers no tracking area.
        assertFalse(success.findViewById(R.id.trackMapLayout).isShown());

        Host.click(Shopper.tappable("Go to home"));
        Host.follow(MainActivity.class);
    }

    /** A delivery's tracking from the history: the purchase synced from the stand-in, its page, time and amount. */
    @Test
    public void aDeliveryIsTrackedFromTheHistoryWithItsSyncedPurchase() {
        // deliveringWorldWide returns the undo actions that the finally block runs.
        List<Runnable> undo = DeliveryJobsTest.deliveringWorldWide();
        try {
            Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 2);
            DeliveryJobsTest.placeDeliveryOrder("5 Lake Road", "62701", "Springfield");
            backend.Purchases.Purchase order = Host.backend().purchases.of(shopper.user()).get(0);
            Host.click(Shopper.tappable("Go to home"));
            Host.follow(MainActivity.class);
            Shopper.openSection(R.id.main_nav_purchase_history);
            Host.waitForText("$9.02");
            Host.click(Shopper.near("$9.02", R.id.orderListItemArea));
            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.trackOrderLayout) != null, "the order's details");
            Host.click(Host.dialog().findViewById(R.id.trackOrderLayout));
            OrderTrackingActivity tracking = Host.follow(OrderTrackingActivity.class);

            // Opening tracking syncs the purchase from the backend, seen as a recorded GET for
            // this transaction.
            assertNotNull(Host.backend().lastCall("GET", "/business/HK-DOWNTOWN/purchases/" + order.transactionId + "/sync"));
            List<String> seen = Screen.texts(tracking);
            assertTrue(seen.toString(), seen.contains(order.orderNumber) && seen.contains(order.transactionId));
            // The page loaded must be the backend's URL, then /delivery/track/, then the accepted
            // quotation's id taken from the order's JSON.
            String page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) tracking.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(Host.backend().url() + "/delivery/track/"
                    + com.google.gson.JsonParser.parseString(order.json()).getAsJsonObject().getAsJsonObject("deliveryInfo")
                    .getAsJsonObject("acceptedDeliveryChargeQuotation").get("deliveryQuotationId").getAsString(), page);
            assertTrue(Pay.fetch(page).contains("City Couriers"));
            // The amount and the estimated delivery time reach the tracking screen as intent
            // extras, the time matching the order's record.
            assertEquals("9.02", tracking.getIntent().getStringExtra("ORDER_AMOUNT_INTENT"));
            assertEquals(com.google.gson.JsonParser.parseString(order.json()).getAsJsonObject().getAsJsonObject("deliveryInfo")
                    .getAsJsonObject("deliveryGatewayInfo").get("deliveryEstimatedTime").getAsString(),
                    tracking.getIntent().getStringExtra("ESTIMATED_DELIVERY_TIME"));
        } finally {
            undo.forEach(Runnable::run);
        }
    }

    /**
     * "track order" on the success screen of a delivery paid through a gateway (the
     * paid-gateway path reads the order's tracking link from the stand-in); it opens that order's tracking.
     */
    @Test
    public void aPaidDeliverysSuccessScreenOffersTrackOrderForThatOrder() {
        // Copied into a mutable list so the payment providers' undo can join the delivery undos;
        // all of them run in finally.
        List<Runnable> undo = new java.util.ArrayList<>(DeliveryJobsTest.deliveringWorldWide());
        undo.add(Host.backend().business.setStoreField("HK-DOWNTOWN", "paymentProviders",
                "[{\"paymentProvider\":\"CASH\"},{\"paymentProvider\":\"paycorp\"}]"));
        try {
            Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 2);
            DeliveryJobsTest.confirmDelivery("5 Lake Road", "62701", "Springfield");
            Pay.choose(Pay.PAYCORP);
            PayCorpPaymentCompleteActivity screen = Host.follow(PayCorpPaymentCompleteActivity.class);
            backend.Purchases.Purchase order = Pay.purchaseOf(shopper);
            // On only while the gateway page is paid; the inner finally turns it off even when the
            // payment or the wait fails.
            Host.backend().payments.billingPays = true;
            CheckoutSuccessActivity success;
            try {
                Pay.payOnPage(Pay.webView(screen, R.id.webview));
                success = Host.follow(CheckoutSuccessActivity.class);
                Host.waitForText("#" + order.orderNumber);
            } finally {
                Host.backend().payments.billingPays = false;
            }

            // On this gateway path the success screen offers track order.
            assertTrue(Screen.texts(success).toString(), success.findViewById(R.id.trackMapLayout).isShown());
            Host.click(R.id.trackMapLayout);
            OrderTrackingActivity tracking = Host.follow(OrderTrackingActivity.class);
            assertEquals(order.transactionId, tracking.getIntent().getStringExtra("ORDER_TRX_ID_INTENT"));
            assertTrue(Screen.texts(tracking).contains(order.orderNumber));
            // The tracking web view loads the trackingUrl stored in the order's JSON.
            assertEquals(com.google.gson.JsonParser.parseString(order.json()).getAsJsonObject().getAsJsonObject("deliveryInfo")
                    .getAsJsonObject("deliveryGatewayInfo").get("trackingUrl").getAsString(),
                    org.robolectric.Shadows.shadowOf((android.webkit.WebView) tracking.findViewById(R.id.webview)).getLastLoadedUrl());
        } finally {
            undo.forEach(Runnable::run);
        }
    }

    /** At a ready order, "I've arrived" with its form reaches the stand-in, and the order then shows it. */
    @Test
    public void arrivalAtAReadyOrderReachesTheStandInAndTheOrderShowsIt() {
        // readyOrdersDetails leaves a READY order's details dialog open, which offers the curbside
        // message and the arrival button.
        backend.Purchases.Purchase order = readyOrdersDetails();
        assertTrue(Screen.texts(Host.top()).contains(Host.top().getString(R.string.curbside_pickup_message)));
        Host.click(Host.dialog().findViewById(R.id.amhereBtn));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.submitCurbsideAdditionalInfo) != null, "the arrival form");
        // The form shows ten digits; the order's record must hold the same digits with a leading 1
        // once submitted.
        assertEquals("2175550199", ((TextView) Host.dialog().findViewById(R.id.mobileNumber)).getText().toString());
        Host.click(Host.dialog().findViewById(R.id.submitCurbsideAdditionalInfo));
        // Waits on the order's JSON on the backend rather than on the screen.
        Host.waitFor(() -> order.json().contains("CUSTOMER_ARRIVED"), "the arrival on the stand-in");
        assertTrue(order.json(), order.json().contains("\"msisdn\":\"12175550199\""));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.gotItBtn) != null, "the arrival message");
        Host.click(Host.dialog().findViewById(R.id.gotItBtn));
        Host.follow(MainActivity.class);
        Shopper.openSection(R.id.main_nav_purchase_history);
        Host.waitForText("$7.02");
        Host.click(Shopper.near("$7.02", R.id.orderListItemArea));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.contactUsMessage) != null
                && Host.dialog().findViewById(R.id.contactUsMessage).isShown(), "the order's details");
        // After arrival the details drop the arrival button and show the contact line instead.
        assertFalse(Host.dialog().findViewById(R.id.amhereBtn).isShown());
        assertTrue(Screen.texts(Host.top()).contains("Need help with your order? Please Contact us"));
    }

    /** At a store that sends no dynamic fields, "I've arrived" opens the arrival form all the same. */
    @Test
    public void arrivalAtAStoreWithoutDynamicFieldsOpensTheForm() {
        // Sets the store's dynamicFields to JSON null; the returned undo restores it in finally.
        Runnable undo = Host.backend().business.setStoreField("HK-DOWNTOWN", "dynamicFields", "null");
        try {
            readyOrdersDetails();
            Host.click(Host.dialog().findViewById(R.id.amhereBtn));
            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.submitCurbsideAdditionalInfo) != null, "the arrival form");
        } finally {
            undo.run();
        }
    }

    /** A curbside order's details show its dynamic entries, the vehicle and the parking bay, each label beside its value. */
    @Test
    public void aCurbsideOrdersDetailsShowItsVehicleAndParkingBay() {
        // Removes the Lakeside store's monthly order limit for this test; the returned Runnable
        // puts it back in finally.
        Runnable noMonthlyLimit = Host.backend().purchases.setMonthlyOrderLimit("HK-LAKESIDE", null);
        try {
            Shopper shopper = PickupNotesJobsTest.atPickUpOptions();
            PickupNotesJobsTest.choose("Curbside");
            PickupNotesJobsTest.enterVehicleAndSecondBay("Blue hatchback");
            PickupNotesJobsTest.chooseTomorrowsFirstSlot();
            PickupNotesJobsTest.placeCashOrder(shopper);
            String trx = Host.backend().purchases.of(shopper.user()).get(0).transactionId;
            Host.click(Shopper.tappable("Go to home"));
            Host.follow(MainActivity.class);
            Shopper.openSection(R.id.main_nav_purchase_history);
            Host.waitForText("#" + trx);
            Host.click(Shopper.near("#" + trx, R.id.orderListItemArea));
            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.reOrderPurchase) != null, "the order's details");

            // Each pair is a label and its value; the value must be the second child of the
            // label's parent, that is, beside it.
            String[][] entries = {{"Vehicle :", "Blue hatchback"}, {"Parking bay :", "Bay 2"}};
            for (String[] entry : entries) {
                TextView label = (TextView) Screen.withText(entry[0]);
                assertNotNull(Screen.texts(Host.top()).toString(), label);
                View value = ((ViewGroup) label.getParent()).getChildAt(1);
                assertTrue(value.isShown());
                assertEquals(entry[1], ((TextView) value).getText().toString());
            }
        } finally {
            noMonthlyLimit.run();
        }
    }

    /** From the collection choice: pick up as soon as possible, cash on collection, the success screen. */
    static CheckoutSuccessActivity placeCashPickUpOrder() {
        // Must start at the collection choice; ends on the success screen, which it returns.
        CheckoutJobsTest.openPickUpCheckout();
        CheckoutJobsTest.chooseAsSoonAsPossible();
        Shopper.placeOrderCashOnCollection();
        return Host.follow(CheckoutSuccessActivity.class);
    }

    /** From the start: a cash pick-up order of two Fries that the store has made ready; its details opened from the history. */
    private static backend.Purchases.Purchase readyOrdersDetails() {
        // The order is set READY on the backend before the history is opened, so its details show
        // the arrival button.
        Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 2);
        placeCashPickUpOrder();
        backend.Purchases.Purchase order = Host.backend().purchases.of(shopper.user()).get(0);
        Host.backend().purchases.setStatus(order.transactionId, "READY");
        Host.click(Shopper.tappable("Go to home"));
        Host.follow(MainActivity.class);
        Shopper.openSection(R.id.main_nav_purchase_history);
        Host.waitForText("$7.02");
        Host.click(Shopper.near("$7.02", R.id.orderListItemArea));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.amhereBtn) != null, "the order's details");
        return order;
    }

    /** A finger pulls the list down from its top and lets go: the refresh layout's gesture. */
    static void pullToRefresh(SwipeRefreshLayout layout) {
        // A down event at y 10, then 40 moves from y 30 to 1200 in steps of 30, each stamped start
        // plus y milliseconds, then the lift at 1200 after 1300 ms, all at the layout's horizontal
        // middle.
        long start = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 1200; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        Host.idle();
        assertTrue("the pull starts the spinner", layout.isRefreshing());
        // The spinner's animation ends on a drawn frame, which Robolectric doesn't draw: the host
        // hands the layout's refresh listener the end of the pull, as the animation's end would.
        try {
            // Reads the layout's private listener field by reflection; a missing field fails the
            // test as an AssertionError.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Host.idle();
    }

    /** The history's fetches from the stand-in so far. */
    private static long historyFetches() {
        // Counts every GET to the Downtown history lookup path recorded so far; callers compare
        // the count before and after a pull.
        return Host.backend().received().stream()
                .filter(call -> call.method.equals("GET") && call.path.equals("/business/HK-DOWNTOWN/purchases/lookup/start/0/limit/10000")).count();
    }
}
