/*
 * Runs shopping flows end to end through the UI, then checks both the screens and what the test
 * backend recorded: requests, purchases and promo-code reservations. Tests reach the
 * collection-method choice through Shopper, then use the shared openPickUpCheckout and
 * chooseAsSoonAsPossible helpers, which the gate tests also call, before placing a
 * cash-on-collection order. Store fields and order limits changed on the shared backend return
 * Runnables that each test runs in its finally block. confirmTip compares the last checkBill call
 * before and after a tip change to tell that the bill was checked again.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.PromoCodes;
import backend.Purchases;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The cart's checkout, the checkout gate, the checkout screen with the
 * stand-in's bill, a promo code, and a cash order placed on the stand-in, from the start.
 */
@RunWith(AppRunner.class)
public class CheckoutJobsTest {

    /** HK-DOWNTOWN's plug-ins with tipping. */
    private static final String DOWNTOWN_PLUGINS_WITH_TIPPING = "[{\"id\":\"Applova-OrderAhead-Apps\",\"additionalInfos\":[]},"
            + "{\"id\":\"Applova-Announcements\",\"additionalInfos\":[]},{\"id\":\"Applova-Rewards\",\"additionalInfos\":"
            + "[{\"name\":\"rewards-provider\",\"value\":\"fivestars\"}]},{\"id\":\"Jalrivik-Stamp-Cards\",\"additionalInfos\":[]},"
            + "{\"id\":\"Jalrivik-Notification-Topics\",\"additionalInfos\":[]},{\"id\":\"Jalrivik-Tipping\",\"additionalInfos\":[]}]";

    /** A guest's checkout asks for sign-in, then the gate offers the collection methods. */
    @Test
    public void checkoutAsksAGuestToSignInThenTheGateOpensCheckoutWithTheChosenMethod() {
        Shopper shopper = new Shopper();
        shopper.openStore("Harbour Kitchen Downtown");
        shopper.addToCart("Sides", "Fries", 2);
        shopper.viewCart();
        // Two Fries show as $6.50 in the cart, $3.25 each.
        assertTrue(Screen.texts(Host.top()).contains("2 items in your cart"));
        assertTrue(Screen.texts(Host.top()).contains("$6.50"));

        shopper.checkoutAndSignIn();
        shopper.checkoutToCollectionChoice();

        // The store details were fetched by the checkout gate before the choice was shown.
        assertNotNull(Host.backend().lastCall("GET", "/business/HK-DOWNTOWN/details"));
        List<String> choice = Screen.texts(Host.top());
        assertTrue(choice.contains("Pick up"));
        assertTrue(choice.contains("Delivery"));
        // Choosing pick-up starts CheckoutActivity and passes the method as the
        // ORDER_COLLECTION_METHOD_INTENT extra.
        Host.click(Shopper.inDialogs(R.id.pickUpButton));
        Intent checkout = Host.nextStarted();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("PICK_UP", checkout.getStringExtra("ORDER_COLLECTION_METHOD_INTENT"));
    }

    /**
     * The stand-in's bill with tax, the store's service charge and flat fee, and a
     * tip chosen on the order summary (the store tips); an ASAP pick-up time, cash on collection, the success screen.
     */
    @Test
    public void cashOnCollectionPlacesTheBilledOrderOnTheStandInAndShowsItsNumber() {
        // Turns on the tipping plug-in, a 5% service charge and a 0.25 bag fee; Arrays.asList
        // keeps them in set order for the forEach in finally.
        List<Runnable> undo = java.util.Arrays.asList(
                Host.backend().business.setStoreField("HK-DOWNTOWN", "pluginSummary", DOWNTOWN_PLUGINS_WITH_TIPPING),
                Host.backend().business.setStoreField("HK-DOWNTOWN", "serviceChargePercentage", "5"),
                Host.backend().business.setStoreField("HK-DOWNTOWN", "flatFees", "[{\"name\":\"Bag fee\",\"amount\":0.25}]"));
        try {
            Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 2);
            openPickUpCheckout();
            List<String> bill = Screen.texts(Host.top());
            // The bill for 6.50: +$0.52, a service charge of 5% of 6.50 = 0.325 shown as +$0.33,
            // and the 0.25 bag fee, giving 6.50 + 0.52 + 0.33 + 0.25 = 7.60.
            assertTrue(bill.toString(), bill.contains("+$0.52"));
            assertTrue(bill.toString(), bill.contains("+ $0.33"));
            assertTrue(bill.toString(), bill.contains("Bag fee"));
            assertTrue(bill.toString(), bill.contains("$7.60"));

            // Row 1 of the preset tips is 0.65 (10% of 6.50), which takes the total from 7.60 to
            // 8.25 once confirmed.
            Host.click(R.id.addTipAmountBtn);
            RecyclerView tips = (RecyclerView) Shopper.inDialogs(R.id.predefinedTipAmountRecyclerView);
            Host.click(Rows.row(tips, 1));
            Host.click(Shopper.inDialogs(R.id.confirmButton));
            Host.waitForText("$8.25");
            assertTrue(Screen.texts(Host.top()).contains("$0.65"));
            // The chosen tip reaches the backend in the body of the checkBill request.
            assertTrue(Host.backend().lastCall("POST", "/business/HK-DOWNTOWN/purchases/checkBill").body.contains("\"tipAmount\":0.65"));

            chooseAsSoonAsPossible();
            Shopper.placeOrderCashOnCollection();
            // follow waits for the success activity to be started and returns it.
            CheckoutSuccessActivity success = Host.follow(CheckoutSuccessActivity.class);

            // Exactly one purchase must be stored for this user, so no earlier order of theirs can
            // be counted.
            List<Purchases.Purchase> orders = Host.backend().purchases.of(shopper.user());
            assertEquals(1, orders.size());
            Purchases.Purchase order = orders.get(0);
            assertEquals("CASH_ON_COLLECT", order.paymentMethod());
            // Cash on collection leaves the stored order unpaid, with the same 8.25 total the app
            // showed.
            assertFalse(order.paid);
            assertEquals(8.25, order.total(), 0.001);
            com.google.gson.JsonObject record = com.google.gson.JsonParser.parseString(order.json()).getAsJsonObject();
            // The raw order JSON carries the cart's count of 2 and the 0.65 tip.
            assertEquals(2, record.getAsJsonArray("purchaseEntries").get(0).getAsJsonObject().get("count").getAsInt());
            assertEquals(0.65, record.getAsJsonObject("tip").get("amount").getAsDouble(), 0.001);
            List<String> seen = Screen.texts(success);
            // The success screen shows the order number the backend assigned, prefixed by #.
            assertTrue(seen.toString(), seen.contains("#" + order.orderNumber));
            assertTrue(seen.toString(), seen.contains("Total $8.25"));
        } finally {
            undo.forEach(Runnable::run);
        }
    }

    /** Past the store's monthly order limit, the order is refused and the limit dialog shown. */
    @Test
    public void anOrderPastTheMonthlyLimitIsRefusedWithTheLimitDialog() {
        // A limit of 0 makes any order the first one past the monthly limit.
        Runnable undo = Host.backend().purchases.setMonthlyOrderLimit("HK-DOWNTOWN", 0);
        try {
            Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 1);
            openPickUpCheckout();
            chooseAsSoonAsPossible();
            Shopper.placeOrderCashOnCollection();

            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.commonDialogMessegeText) != null, "the limit dialog");
            String message = ((TextView) Host.dialog().findViewById(R.id.commonDialogMessegeText)).getText().toString();
            // The message must contain both the limit sentence and the store's contact number.
            assertTrue(message, message.contains("can't take more orders this month") && message.contains("+12175550101"));
            // No purchase is stored for the refused order.
            assertTrue(Host.backend().purchases.of(shopper.user()).isEmpty());
        } finally {
            undo.run();
        }
    }

    /** The monthly limit dialog at a store that lists no contact number says the rest. */
    @Test
    public void theMonthlyLimitDialogOfAStoreWithoutContactNumbers() {
        // Limit 0 as above, plus an empty contact list; List.of runs the undo actions in this
        // order.
        List<Runnable> undo = List.of(Host.backend().purchases.setMonthlyOrderLimit("HK-DOWNTOWN", 0),
                Host.backend().business.setStoreField("HK-DOWNTOWN", "contactNumbers", "[]"));
        try {
            Shopper.atCollectionChoice("Sides", "Fries", 1);
            openPickUpCheckout();
            chooseAsSoonAsPossible();
            Shopper.placeOrderCashOnCollection();

            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.commonDialogMessegeText) != null, "the limit dialog");
            String message = ((TextView) Host.dialog().findViewById(R.id.commonDialogMessegeText)).getText().toString();
            // With no contact number to show, only the limit sentence is checked.
            assertTrue(message, message.contains("can't take more orders this month"));
        } finally {
            undo.forEach(Runnable::run);
        }
    }

    /** An order the stand-in's stock can't cover is refused and the stock dialog lists its lines. */
    @Test
    public void anOrderBeyondTheStockIsRefusedAndTheStockDialogShowsTheShortItems() {
        Shopper shopper = new Shopper();
        shopper.openStore("Harbour Kitchen Downtown");
        // Quantity 101 is the amount the stock dialog below expects the backend to refuse.
        shopper.addToCart("Sides", "Fries", 101);
        shopper.viewCart();
        // Goes back to home to reach the Drinks category, and waits until it is listed before
        // adding Cola.
        Shopper.openSection(R.id.main_nav_home);
        Host.waitFor(() -> Shopper.near("Drinks", R.id.parentView) != null, "the categories");
        shopper.addToCart("Drinks", "Cola", 101);
        shopper.viewCart();
        shopper.checkoutAndSignIn();
        shopper.checkoutToCollectionChoice();
        openPickUpCheckout();
        chooseAsSoonAsPossible();
        Shopper.placeOrderCashOnCollection();

        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.cartReorderItems) != null, "the stock dialog");
        List<String> seen = Screen.texts(Host.top());
        assertTrue(seen.toString(), seen.contains("Fries") && seen.contains("Cola"));
        // The order was posted and then refused by the backend, not stopped in the app before
        // sending.
        assertNotNull(Host.backend().lastCall("POST", "/business/HK-DOWNTOWN/purchases"));
        assertTrue(Host.backend().purchases.of(shopper.user()).isEmpty());
    }

    /** An order with one short line is refused with the stock dialog too. */
    @Test
    public void anOrderWithOneShortLineShowsTheStockDialog() {
        // Only Fries is over the limit here.
        Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 101);
        openPickUpCheckout();
        chooseAsSoonAsPossible();
        Shopper.placeOrderCashOnCollection();

        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.cartReorderItems) != null, "the stock dialog");
        assertTrue(Screen.texts(Host.top()).contains("Fries"));
        assertTrue(Host.backend().purchases.of(shopper.user()).isEmpty());
    }

    /** A tip picked and then closed unconfirmed is not applied when the saved tip is confirmed again. */
    @Test
    public void aTipPickedButClosedIsNotAppliedLater() {
        // Tipping must be on for the tip buttons to be present.
        Runnable undo = Host.backend().business.setStoreField("HK-DOWNTOWN", "pluginSummary", DOWNTOWN_PLUGINS_WITH_TIPPING);
        try {
            Shopper.atCollectionChoice("Sides", "Fries", 2);
            openPickUpCheckout();
            // Confirms row 1 (0.65), then picks row 3 and closes without confirming. Two later
            // confirms that tap no row must still send 0.65.
            confirmTip(R.id.addTipAmountBtn, 1);
            Host.click(R.id.changeTipAmountBtn);
            Host.click(Rows.row((RecyclerView) Shopper.inDialogs(R.id.predefinedTipAmountRecyclerView), 3));
            Host.click(Shopper.inDialogs(R.id.closeDialogBtn));
            confirmTip(R.id.changeTipAmountBtn, -1);
            confirmTip(R.id.changeTipAmountBtn, -1);
            assertTrue(Host.backend().lastCall("POST", "/business/HK-DOWNTOWN/purchases/checkBill").body.contains("\"tipAmount\":0.65"));
        } finally {
            undo.run();
        }
    }

    /** Opens the tip dialog, taps the preset row (none for -1) and confirms; waits for the bill checked again. */
    private static void confirmTip(int opener, int row) {
        // The wait compares Call objects by reference, so a new checkBill request is detected even
        // if its body is unchanged.
        backend.Call before = Host.backend().lastCall("POST", "/business/HK-DOWNTOWN/purchases/checkBill");
        Host.click(opener);
        // Row -1 taps nothing and confirms whatever the dialog currently has selected.
        if (row >= 0) {
            Host.click(Rows.row((RecyclerView) Shopper.inDialogs(R.id.predefinedTipAmountRecyclerView), row));
        }
        Host.click(Shopper.inDialogs(R.id.confirmButton));
        // The change-tip button being shown means the dialog has closed and a tip is applied on
        // the checkout screen.
        Host.waitFor(() -> Host.backend().lastCall("POST", "/business/HK-DOWNTOWN/purchases/checkBill") != before
                && Host.top().findViewById(R.id.changeTipAmountBtn).isShown(), "the bill checked again");
    }

    /** In Spanish: the time picker's dates are in the app's language, and tomorrow chosen is the order's day. */
    @Test
    @Config(qualifiers = "es")
    public void inSpanishTheDayChosenIsTheOrdersDay() {
        // The es qualifier runs this test with the app in Spanish.
        Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 1);
        openPickUpCheckout();
        Host.click(R.id.orderTimeChoose);
        // Row 1 of the available dates is tomorrow; the custom time's preset is then confirmed for
        // that day.
        Host.click(Rows.row((RecyclerView) Shopper.inDialogs(R.id.orderAvailableDates), 1));
        Host.click(Shopper.inDialogs(R.id.customTimeBtn));
        Host.click(Shopper.inDialogs(R.id.customTimeConfirm));
        Host.click(Shopper.inDialogs(R.id.setOrderReadyTimeBtn));
        Shopper.placeOrderCashOnCollection();
        Host.follow(CheckoutSuccessActivity.class);

        String time = com.google.gson.JsonParser.parseString(Host.backend().purchases.of(shopper.user()).get(0).json())
                .getAsJsonObject().getAsJsonObject("collectionInfo").get("requestedCollectionTime").getAsString();
        // The date prefix is built by PickupNotesJobsTest's tomorrow helper in yyyy-MM-dd form, so
        // the Spanish locale cannot shift the expected day.
        assertTrue(time, time.startsWith(PickupNotesJobsTest.tomorrow("yyyy-MM-dd")));
    }

    /** An unknown code is refused; a valid one is reserved on the stand-in and lowers the bill; a new one rolls it back. */
    @Test
    public void anUnknownPromoCodeIsRefusedAndAValidOneIsReservedAndLowersTheBill() {
        Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 2);
        openPickUpCheckout();

        // An unknown code must show the error dialog and hold no reservation.
        Host.type(R.id.promoCode, "NOSUCHCODE");
        Host.click(R.id.applyPromoCode);
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.errorMessage) != null, "the promo error");
        assertFalse(((TextView) Host.dialog().findViewById(R.id.errorMessage)).getText().toString().isEmpty());
        assertEquals(0, Host.backend().promoCodes.held(shopper.user(), "NOSUCHCODE"));
        // onButton is tapped to close the error dialog before the next code is typed.
        Host.click(R.id.onButton);

        // Entered in lower case; the reservation read below records it as SAVE10, and the bill
        // drops to 6.32.
        Host.type(R.id.promoCode, "save10");
        Host.click(R.id.applyPromoCode);
        Host.waitForText("$6.32");
        PromoCodes.Reservation reservation = reservationOf(shopper);
        assertTrue(reservation.active());
        assertEquals("SAVE10", reservation.code);

        // back at checkout later, applying a code first rolls the held reservation back on the stand-in
        Host.top().onBackPressed();
        Host.back();
        shopper.checkoutToCollectionChoice();
        openPickUpCheckout();
        Host.type(R.id.promoCode, "SAVE10");
        Host.click(R.id.applyPromoCode);
        // Polls the same reservation object until its status is RELEASED, then checks the DELETE
        // call made for its id.
        Host.waitFor(() -> "RELEASED".equals(reservation.status), "the old reservation rolled back");
        assertNotNull(Host.backend().lastCall("DELETE", "/business/HK-DOWNTOWN/promoCodes/reserve/" + reservation.id));
    }

    /**
     * Waits until exactly one SAVE10 reservation is held, then reads promoReservationId from the
     * last checkBill body to look that reservation up.
     */
    private static PromoCodes.Reservation reservationOf(Shopper shopper) {
        Host.waitFor(() -> Host.backend().promoCodes.held(shopper.user(), "SAVE10") == 1, "the reservation on the stand-in");
        backend.Call call = Host.backend().lastCall("POST", "/business/HK-DOWNTOWN/purchases/checkBill");
        String id = com.google.gson.JsonParser.parseString(call.body).getAsJsonObject().get("promoReservationId").getAsString();
        return Host.backend().promoCodes.reservation(id);
    }

    /** From the collection choice: pick up, and the checkout screen with its bill. */
    static CheckoutActivity openPickUpCheckout() {
        // Package-private so CheckoutGateRulesTest can use it too; it expects the
        // collection-choice dialog to be open.
        Host.click(Shopper.inDialogs(R.id.pickUpButton));
        CheckoutActivity checkout = Host.follow(CheckoutActivity.class);
        // Waits for both the confirm button and a Total text, so callers read the bill only after
        // it has loaded.
        Host.waitFor(() -> Host.top().findViewById(R.id.confirmCheckoutButton) != null
                && Screen.withText("Total") != null, "the bill");
        return checkout;
    }

    /** The pick-up time: the custom-time dialog's preset (now plus preparation), confirmed. */
    static void chooseAsSoonAsPossible() {
        // The custom-time dialog opens with its preset; confirming without changing it keeps that
        // time.
        Host.click(R.id.orderTimeChoose);
        Host.click(Shopper.inDialogs(R.id.customTimeBtn));
        Host.click(Shopper.inDialogs(R.id.customTimeConfirm));
        // The final button in the dialog sets the chosen time on the checkout screen.
        View set = Shopper.inDialogs(R.id.setOrderReadyTimeBtn);
        Host.click(set);
    }
}
