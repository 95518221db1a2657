package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.SignInActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * At the store that offers pick-up options (curbside, dine in, to go), asks for
 * a vehicle and a parking bay, and throttles orders per time slot: the notes reach the order on
 * the stand-in, and the times that checkout's picker offers follow the stand-in's counts.
 */
@RunWith(AppRunner.class)
public class PickupNotesJobsTest {

    private Runnable noMonthlyLimit;

    /** These tests place orders at the store whose seed allows 3 a month; the limit has its own test. */
    @Before
    public void liftTheMonthlyLimit() {
        noMonthlyLimit = Host.backend().purchases.setMonthlyOrderLimit("HK-LAKESIDE", null);
    }

    @After
    public void restoreTheMonthlyLimit() {
        noMonthlyLimit.run();
    }

    /** Curbside pick-up with the collector, ready time, comments, vehicle and bay on the order. */
    @Test
    public void curbsideNotesReachTheOrder() {
        Shopper shopper = atPickUpOptions();
        Intent intent = choose("Curbside");
        assertEquals("PICK_UP", intent.getStringExtra("ORDER_COLLECTION_METHOD_INTENT"));
        assertEquals("CURBSIDE", intent.getStringExtra("ORDER_PICKUP_METHOD_INTENT"));

        Host.type(R.id.orderCollectorName, "Sam Driver");
        Host.type(R.id.additionalComments, "Please bring it to the car");
        enterVehicleAndSecondBay("Blue hatchback");
        assertEquals("Bay 2", ((TextView) Host.top().findViewById(34)).getText().toString());
        String slot = chooseTomorrowsFirstSlot().get(0);
        JsonObject order = placeCashOrder(shopper);

        assertEquals("CURBSIDE", order.get("pickupMethodSubtype").getAsString());
        assertEquals("Sam Driver", order.getAsJsonObject("collectionInfo").get("collectorName").getAsString());
        assertTrue(order.toString(), order.getAsJsonObject("collectionInfo").get("requestedCollectionTime").getAsString()
                .startsWith(tomorrow("yyyy-MM-dd") + "T" + time24(slot)));
        assertEquals("Please bring it to the car", order.get("additionalComments").getAsString());
        Map<String, String> entries = entries(order);
        assertEquals("Blue hatchback", entries.get("Vehicle"));
        assertEquals("Bay 2", entries.get("Parking bay"));
    }

    /**
     * Dine in; the reservation times offered for tomorrow leave out the slot that
     * the stand-in counts as full, and the order placed holds the guest, the time and the comments.
     */
    @Test
    public void dineInReservationTakesAnOfferedSlotAndReachesTheOrder() {
        Shopper shopper = atPickUpOptions();
        Host.backend().catalogue.countOrder("HK-LAKESIDE", tomorrow("yyyy-MM-dd"), "12:00 AM");
        Host.backend().catalogue.countOrder("HK-LAKESIDE", tomorrow("yyyy-MM-dd"), "12:00 AM");
        Intent intent = choose("Dine In");
        assertEquals("IN_STORE_DINE_IN", intent.getStringExtra("ORDER_PICKUP_METHOD_INTENT"));

        assertEquals("Pat Lee", ((TextView) Host.top().findViewById(R.id.orderCollectorName)).getText().toString());
        Host.type(R.id.orderCollectorName, "Robin Guest");
        Host.type(R.id.additionalComments, "A table by the window");
        List<String> offered = chooseTomorrowsFirstSlot();
        assertFalse(offered.toString(), offered.contains("12:00 AM"));
        assertTrue(Host.backend().lastCall("POST", "/business/HK-LAKESIDE/throttlingCounter").body.contains(tomorrow("yyyy-MM-dd")));
        JsonObject order = placeCashOrder(shopper);

        assertEquals("IN_STORE_DINE_IN", order.get("pickupMethodSubtype").getAsString());
        assertEquals("Robin Guest", order.getAsJsonObject("collectionInfo").get("collectorName").getAsString());
        assertTrue(order.toString(), order.getAsJsonObject("collectionInfo").get("requestedCollectionTime").getAsString()
                .startsWith(tomorrow("yyyy-MM-dd") + "T" + time24(offered.get(0))));
        assertEquals("A table by the window", order.get("additionalComments").getAsString());
    }

    /** A slot that fills between choosing it and confirming is refused with the slot-full dialog. */
    @Test
    public void aSlotThatFillsBeforeTheOrderIsRefused() {
        Shopper shopper = atPickUpOptions();
        choose("To Go");
        String slot = chooseTomorrowsFirstSlot().get(0);
        // Other customers' orders fill the slot (two a slot at this store).
        Host.backend().catalogue.countOrder("HK-LAKESIDE", tomorrow("yyyy-MM-dd"), slot);
        Host.backend().catalogue.countOrder("HK-LAKESIDE", tomorrow("yyyy-MM-dd"), slot);
        Shopper.placeOrderCashOnCollection();

        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.commonDialogMessegeText) != null, "the slot-full dialog");
        assertEquals(Host.top().getString(R.string.order_throttling_slot_full_error_message),
                ((TextView) Host.dialog().findViewById(R.id.commonDialogMessegeText)).getText().toString());
        assertTrue(Host.backend().purchases.of(shopper.user()).isEmpty());
    }

    /** A signed-in user at the store with a product in the cart checks out, up to the pick-up options. */
    static Shopper atPickUpOptions() {
        Shopper shopper = new Shopper();
        Journeys.guestAtStoreList();
        Journeys.pickStore("Harbour Kitchen Lakeside");
        Host.waitFor(() -> Shopper.near("Sides", R.id.parentView) != null, "the catalogue's categories");
        shopper.addToCart("Sides", "Fries", 1);
        shopper.viewCart();
        skipRecommendations();
        Host.follow(SignInActivity.class);
        Host.type(R.id.signInEmailEditText, shopper.email);
        Host.type(R.id.signInPasswordEditText, Shopper.PASSWORD);
        Host.click(R.id.signInSubmitBtn);
        Host.follow(MainActivity.class);
        Host.waitFor(() -> Host.top().findViewById(R.id.checkoutBtnArea) != null
                && Host.top().findViewById(R.id.checkoutBtnArea).isShown(), "the cart");
        skipRecommendations();
        Host.waitFor(() -> Shopper.tappable("Curbside") != null, "the pick-up options");
        return shopper;
    }

    /** Checks out from the cart; the store recommends products at checkout, which the user skips. */
    private static void skipRecommendations() {
        Host.click(R.id.checkoutBtnArea);
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.skipRecommendation) != null, "the recommendations at checkout");
        Host.click(Shopper.inDialogs(R.id.skipRecommendation));
    }

    /** Taps the pick-up option and opens checkout with its bill; returns the intent. */
    static Intent choose(String option) {
        Host.click(Shopper.tappable(option));
        Intent intent = Host.nextStarted();
        assertEquals(CheckoutActivity.class.getName(), intent.getComponent().getClassName());
        Host.launch(intent);
        Host.waitFor(() -> Host.top().findViewById(R.id.confirmCheckoutButton) != null
                && Screen.withText("Total") != null, "the bill");
        return intent;
    }

    /** At checkout's curbside notes: types the vehicle (field order 3) and picks the second parking bay (order 4). */
    static void enterVehicleAndSecondBay(String vehicle) {
        Host.type((EditText) Host.top().findViewById(23), vehicle);
        Host.click(Host.top().findViewById(34));
        ListView bays = (ListView) Shopper.inDialogs(R.id.deliveryLocationList);
        bays.performItemClick(bays.getChildAt(1), 1, 1);
        Host.idle();
    }

    /** In the time picker: tomorrow, then the first of the time slots offered; returns the slots offered. */
    static List<String> chooseTomorrowsFirstSlot() {
        Host.click(R.id.orderTimeChoose);
        RecyclerView dates = (RecyclerView) Shopper.inDialogs(R.id.orderAvailableDates);
        Host.click(Rows.row(dates, 1));
        Host.click(Shopper.inDialogs(R.id.customTimeBtn));
        NumberPicker picker = (NumberPicker) Shopper.inDialogs(R.id.customNumberPicker);
        Host.waitFor(() -> picker.getDisplayedValues() != null, "the time slots");
        List<String> offered = Arrays.asList(picker.getDisplayedValues());
        Host.click(Shopper.inDialogs(R.id.customTimeConfirm));
        Host.click(Shopper.inDialogs(R.id.setOrderReadyTimeBtn));
        return offered;
    }

    /** Confirms, pays cash on collection, and returns the order that the stand-in then holds. */
    static JsonObject placeCashOrder(Shopper shopper) {
        Shopper.placeOrderCashOnCollection();
        Host.follow(CheckoutSuccessActivity.class);
        return JsonParser.parseString(Host.backend().purchases.of(shopper.user()).get(0).json()).getAsJsonObject();
    }

    private static Map<String, String> entries(JsonObject order) {
        Map<String, String> entries = new HashMap<>();
        for (JsonElement entry : order.getAsJsonArray("dynamicEntries")) {
            entries.put(entry.getAsJsonObject().get("key").getAsString(), entry.getAsJsonObject().get("value").getAsString());
        }
        return entries;
    }

    static String tomorrow(String pattern) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(tomorrow.getTime());
    }

    /** "12:15 AM" as "00:15". */
    static String time24(String slot) {
        try {
            return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(slot));
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }
}
