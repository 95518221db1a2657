package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import backend.Purchases;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.AddressBookActivity;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.OrderTrackingActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A delivery order with a new address, the delivery-area check and a quote
 * from the stand-in, then home's delivery banner and the address in the settings' address book,
 * from the start.
 */
@RunWith(AppRunner.class)
public class DeliveryJobsTest {

    /** The store's delivery as its back office sets it: anywhere, priced by the providers' quotes. */
    static final String WORLD_WIDE = "{\"deliveryHours\":" + allDay("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY") + ","
            + "\"deliverySupportRange\":\"WORLD_WIDE\",\"deliveryQuotationCheckEnabled\":true,\"deliverySupportedAreas\":"
            + "[{\"deliveryAreaId\":\"area-world\",\"locality\":\"\",\"deliveryCharge\":2.0,\"minOrderAmount\":0,\"maxDeliveryTimeInMinutes\":60}]}";
    static final String PROVIDERS = "[{\"id\":\"city-couriers\",\"additionalInfo\":{\"Pay.On.Delivery.Supported\":\"true\"}},"
            + "{\"id\":\"bike-express\",\"additionalInfo\":{}}]";

    private static final AtomicInteger orders = new AtomicInteger();

    /** An address outside the providers' area is refused; one inside gets quotes, a time and the order. */
    @Test
    public void aNewAddressIsQuotedAndTheChosenQuoteAndTimeReachTheOrder() {
        List<Runnable> undo = deliveringWorldWide();
        try {
            Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 2);
            openDeliveryCheckout();

            Host.click(R.id.deliveryLocation);
            // a postal code with letters is looked up by no one: no state is filled in
            enterAddress("5 Ice Road", "K1A 0B1", "Ottawa");
            assertEquals("", Host.text(R.id.selectedStateValue));
            enterAddress("5 Ice Road", "99501", "Anchorage");
            assertEquals("Alaska", Host.text(R.id.selectedStateValue));
            Host.click(R.id.setDeliveryLocationReady);
            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.dialogBoxDoneBtn) != null, "the refusal");
            assertTrue(Screen.texts(Host.top()).contains(Host.top().getString(R.string.chekout_delivery_not_supported_location)));
            Host.click(R.id.dialogBoxDoneBtn);

            enterAddress("5 Lake Road", "62701", "Springfield");
            assertEquals("Illinois", ((android.widget.TextView) Shopper.inDialogs(R.id.selectedStateValue)).getText().toString());
            Host.click(Shopper.inDialogs(R.id.setDeliveryLocationReady));
            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.deliveryQuotationList) != null, "the quotes");
            List<String> quotes = Screen.texts(Host.top());
            assertTrue(quotes.toString(), quotes.contains("City Couriers") && quotes.contains("$2.00")
                    && quotes.contains("Bike Express") && quotes.contains("$3.50"));
            pick(R.id.deliveryQuotationList, 1);
            String time = chooseDeliveryTime();
            Shopper.placeOrderCashOnCollection();
            CheckoutSuccessActivity success = Host.follow(CheckoutSuccessActivity.class);

            Purchases.Purchase order = Host.backend().purchases.of(shopper.user()).get(0);
            JsonObject record = JsonParser.parseString(order.json()).getAsJsonObject();
            JsonObject delivery = record.getAsJsonObject("deliveryInfo");
            assertEquals("DELIVER", record.get("collectionMethod").getAsString());
            assertEquals("{\"line1\":\"5 Lake Road\",\"line2\":\"\",\"city\":\"Springfield\",\"state\":\"Illinois\",\"zip\":\"62701\",\"country\":\"US\"}",
                    delivery.get("deliveryAddress").toString());
            assertEquals("Bike Express", delivery.getAsJsonObject("acceptedDeliveryChargeQuotation").get("displayName").getAsString());
            assertEquals(time, delivery.get("requestedDeliveryTime").getAsString());
            assertEquals(10.52, order.total(), 0.001);
            assertTrue(Screen.texts(success).contains("Total $10.52"));
        } finally {
            undo.forEach(Runnable::run);
        }
    }

    /** With the quote chosen, "deliver now" sends the order as soon as possible, the area's time ahead. */
    @Test
    public void aQuotedDeliveryNowIsSentAsSoonAsPossible() throws Exception {
        List<Runnable> undo = deliveringWorldWide();
        try {
            Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 2);
            openDeliveryCheckout();
            Host.click(R.id.deliveryLocation);
            enterAddress("5 Lake Road", "62701", "Springfield");
            Host.click(Shopper.inDialogs(R.id.setDeliveryLocationReady));
            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.deliveryQuotationList) != null, "the quotes");
            pick(R.id.deliveryQuotationList, 0);
            Host.click(R.id.orderReadyTime);
            long now = System.currentTimeMillis();
            Host.click(Shopper.inDialogs(R.id.deliverNowButton));
            Host.click(R.id.continueCheckoutButton);
            Host.click(R.id.confirmCheckoutButton);
            Host.click(Shopper.inDialogs(R.id.cashOnCollectBtn));
            Host.follow(CheckoutSuccessActivity.class);

            JsonObject delivery = JsonParser.parseString(Host.backend().purchases.of(shopper.user()).get(0).json())
                    .getAsJsonObject().getAsJsonObject("deliveryInfo");
            assertEquals("ASAP", delivery.get("deliveryScheduledType").getAsString());
            long sent = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).parse(delivery.get("requestedDeliveryTime").getAsString()).getTime();
            assertTrue(delivery.toString(), Math.abs(sent - now - 60 * 60_000L) < 2 * 60_000L);
        } finally {
            undo.forEach(Runnable::run);
        }
    }

    /** Home's delivery banner tracks a delivery order; its address is listed in the settings' address book. */
    @Test
    public void aDeliveryOrderIsOnHomesDeliveryBannerAndItsAddressInTheAddressBook() {
        List<Runnable> undo = deliveringWorldWide();
        try {
            Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 2);
            placeDeliveryOrder("5 Lake Road", "62701", "Springfield");
            Purchases.Purchase order = Host.backend().purchases.of(shopper.user()).get(0);
            Host.click(Shopper.tappable("Go to home"));
            MainActivity main = Host.follow(MainActivity.class);

            // Home's delivery banner, from the stand-in's purchases; it tracks that order.
            Host.waitFor(() -> Host.find(R.id.trackingMapCard).isShown(), "the delivery banner");
            Host.click(R.id.trackingMapCard);
            OrderTrackingActivity tracking = Host.follow(OrderTrackingActivity.class);
            assertEquals(order.transactionId, tracking.getIntent().getStringExtra("ORDER_TRX_ID_INTENT"));
            assertEquals(JsonParser.parseString(order.json()).getAsJsonObject().getAsJsonObject("deliveryInfo")
                    .getAsJsonObject("deliveryGatewayInfo").get("trackingUrl").getAsString(), tracking.getIntent().getStringExtra("DELIVERY_TRACKING_URL"));
            assertTrue(Screen.texts(tracking).contains(order.orderNumber));
            tracking.onBackPressed();
            Host.back();

            SignedInUser.openSection(main, R.id.main_nav_settings);
            Host.waitForText("Version 1.0.0");
            Host.click(R.id.manageDeliveryAddress);
            AddressBookActivity book = Host.follow(AddressBookActivity.class);

            List<String> seen = Screen.texts(book);
            assertTrue(seen.toString(), seen.contains("5 Lake Road") && seen.contains("Springfield")
                    && seen.contains("Illinois") && seen.contains("62701"));
        } finally {
            undo.forEach(Runnable::run);
        }
    }

    /** Delivery hours all day on these days (the delivery-hour helper reads them day by day). */
    static String allDay(String... days) {
        StringBuilder hours = new StringBuilder("[");
        for (String day : days) {
            hours.append(hours.length() > 1 ? "," : "").append("{\"dayOfWeek\":\"").append(day).append("\",\"from\":\"00:00\",\"to\":\"23:59\"}");
        }
        return hours.append("]").toString();
    }

    /** Downtown delivers world-wide through its delivery providers' quotes (back-office settings). */
    static List<Runnable> deliveringWorldWide() {
        return List.of(Host.backend().business.setStoreField("HK-DOWNTOWN", "deliverySettings", WORLD_WIDE),
                Host.backend().business.setStoreField("HK-DOWNTOWN", "deliveryProviders", PROVIDERS));
    }

    /** From the collection choice: deliver, the checkout screen with its delivery details. */
    static CheckoutActivity openDeliveryCheckout() {
        Host.click(Shopper.inDialogs(R.id.deliverButton));
        CheckoutActivity checkout = Host.follow(CheckoutActivity.class);
        Host.waitFor(() -> Host.top().findViewById(R.id.deliveryLocation) != null && Host.find(R.id.deliveryLocation).isShown(), "the delivery details");
        return checkout;
    }

    /** From the collection choice: a delivery to a new address in the area, the cheaper quote, cash on collection. */
    static CheckoutSuccessActivity placeDeliveryOrder(String line1, String zip, String city) {
        confirmDelivery(line1, zip, city);
        Host.click(Shopper.inDialogs(R.id.cashOnCollectBtn));
        return Host.follow(CheckoutSuccessActivity.class);
    }

    /** From the collection choice: a delivery to a new address in the area, the cheaper quote, a time, confirmed. */
    static void confirmDelivery(String line1, String zip, String city) {
        openDeliveryCheckout();
        Host.click(R.id.deliveryLocation);
        enterAddress(line1, zip, city);
        Host.click(Shopper.inDialogs(R.id.setDeliveryLocationReady));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.deliveryQuotationList) != null, "the quotes");
        pick(R.id.deliveryQuotationList, 0);
        chooseDeliveryTime();
        Host.click(R.id.continueCheckoutButton);
        Host.click(R.id.confirmCheckoutButton);
    }

    /** The world-wide address form: line 1, the postal code (which fills in the state), the city. */
    static void enterAddress(String line1, String zip, String city) {
        Host.type((EditText) Shopper.inDialogs(R.id.line1Value), line1);
        Host.type((EditText) Shopper.inDialogs(R.id.zipCodeValue), zip);
        Host.type((EditText) Shopper.inDialogs(R.id.editCity), city);
    }

    /** A tap on the row at this position of the dialog's list. */
    static void pick(int listId, int position) {
        ListView list = Host.find(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Host.idle();
    }

    /** The delivery time: later, a custom time an hour and a half ahead (each order its own minute); returns it as sent. */
    static String chooseDeliveryTime() {
        Host.click(R.id.orderReadyTime);
        Host.click(Shopper.inDialogs(R.id.deliverLaterButton));
        Calendar time = Calendar.getInstance();
        int today = time.get(Calendar.DAY_OF_YEAR);
        time.add(Calendar.MINUTE, 90 + orders.getAndIncrement());
        if (time.get(Calendar.DAY_OF_YEAR) != today) {
            // past midnight: the time is on the next day in the dialog's list of dates
            RecyclerView dates = Host.find(R.id.orderAvailableDates);
            Host.click(Rows.row(dates, 1));
        }
        Host.click(R.id.customTimeBtn);
        TimePicker picker = Host.find(R.id.customTimePicker);
        picker.setHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(time.get(Calendar.MINUTE));
        Host.click(R.id.customTimeConfirm);
        Host.click(Shopper.inDialogs(R.id.setOrderReadyTimeBtn));

        assertNotNull(Host.find(R.id.orderReadyTime));
        time.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(time.getTime());
    }
}
