package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import backend.Call;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules of a delivery order at a store that delivers to its postal-code areas (the seed's Downtown): the
 * state and postal-code pickers offer the store's areas, the chosen area's charge is billed by the
 * stand-in, and a cart under the area's minimum is refused.
 */
@RunWith(AppRunner.class)
public class DeliveryRulesTest {

    /** The picked postal code decides the area; the stand-in bills that area's charge. */
    @Test
    public void thePickedPostalCodesAreaIsBilledWithItsCharge() {
        Shopper.atCollectionChoice("Sides", "Fries", 4);
        DeliveryJobsTest.openDeliveryCheckout();
        Host.click(R.id.deliveryLocation);
        assertEquals("Illinois", Host.text(R.id.selectedStateValue));
        assertEquals("62701", Host.text(R.id.selectZipValue));

        Host.click(R.id.selectZipValue);
        assertEquals(2, ((android.widget.ListView) Host.find(R.id.deliveryLocationList)).getAdapter().getCount());
        DeliveryJobsTest.pick(R.id.deliveryLocationList, 1);
        assertEquals("62702", ((TextView) Shopper.inDialogs(R.id.selectZipValue)).getText().toString());
        Host.type((EditText) Shopper.inDialogs(R.id.line1Value), "9 Mill Street");
        Host.type((EditText) Shopper.inDialogs(R.id.cityNameEnterValue), "Springfield");
        Host.click(Shopper.inDialogs(R.id.setDeliveryLocationReady));

        Host.waitForText("$18.54");
        JsonObject bill = JsonParser.parseString(Host.backend().lastCall("POST", "/business/HK-DOWNTOWN/purchases/checkBill").body).getAsJsonObject();
        assertEquals("area-62702", bill.getAsJsonObject("deliveryInfo").get("deliveryArea").getAsString());
        assertEquals("62702", bill.getAsJsonObject("deliveryInfo").getAsJsonObject("deliveryAddress").get("zip").getAsString());
    }

    /** A cart under the area's minimum order: the dialog says so, and the address is not taken. */
    @Test
    public void aCartUnderTheAreasMinimumIsRefused() {
        Shopper.atCollectionChoice("Sides", "Fries", 2);
        DeliveryJobsTest.openDeliveryCheckout();
        Host.click(R.id.deliveryLocation);
        assertTrue(Host.find(R.id.minimumOrderErrorView).isShown());

        Host.type(R.id.line1Value, "9 Mill Street");
        Host.type(R.id.cityNameEnterValue, "Springfield");
        Host.click(R.id.setDeliveryLocationReady);

        assertEquals("The minimum order for delivery to 62701 is $10.00.", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.find(R.id.setDeliveryLocationReady).isShown());
        assertEquals("", ((TextView) Host.top().findViewById(R.id.deliveryLocation)).getText().toString());
        JsonObject bill = JsonParser.parseString(Host.backend().lastCall("POST", "/business/HK-DOWNTOWN/purchases/checkBill").body).getAsJsonObject();
        assertTrue(bill.toString(), !bill.has("deliveryInfo") || !bill.getAsJsonObject("deliveryInfo").has("deliveryAddress"));
    }

    /** A store that sends no dynamic fields and delivers as soon as possible only: an address under the minimum is refused. */
    @Test
    public void withoutDynamicFieldsOrScheduledDeliveryAnAddressUnderTheMinimumIsRefused() {
        List<Runnable> undo = List.of(Host.backend().business.setStoreField("HK-DOWNTOWN", "dynamicFields", "null"),
                Host.backend().business.setStoreField("HK-DOWNTOWN", "storeFrontConfigurations",
                        "{\"configs\":[{\"name\":\"Delivery.ScheduledOrders.Disabled\",\"value\":\"true\"}]}"));
        try {
            confirmMillStreet(2);

            assertEquals("The minimum order for delivery to 62701 is $10.00.", ShadowToast.getTextOfLatestToast());
            assertTrue(Host.find(R.id.setDeliveryLocationReady).isShown());
        } finally {
            undo.forEach(Runnable::run);
        }
    }

    /** At a store that quotes its delivery, an address reopened and closed unconfirmed is not quoted. */
    @Test
    public void anAddressReopenedAndClosedIsNotQuoted() {
        Runnable undo = Host.backend().business.setStoreField("HK-DOWNTOWN", "deliverySettings", delivery62701(true));
        try {
            confirmMillStreet(4);
            Host.waitFor(() -> Host.dialog() == null, "the address taken");

            Host.click(R.id.deliveryLocation);
            Host.click(R.id.add2CartDialogClose);
            Host.click(R.id.shippingView);

            assertEquals(Host.top().getString(R.string.checkout_empty_delivery_address_notification), ShadowToast.getTextOfLatestToast());
        } finally {
            undo.run();
        }
    }

    /** In Spanish, a store that throttles delivery orders on the order's weekday checks the slot before offering "now". */
    @Test
    @Config(qualifiers = "es")
    public void inSpanishTheThrottledWeekdayIsMatched() {
        SimpleDateFormat weekday = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        long ready = System.currentTimeMillis() + 45 * 60_000L;
        List<Runnable> undo = List.of(Host.backend().business.setStoreField("HK-DOWNTOWN", "orderThrottlingEnabledTime",
                "[{\"dayOfWeek\":\"" + weekday.format(ready).toUpperCase(Locale.ENGLISH) + "\"},"
                        + "{\"dayOfWeek\":\"" + weekday.format(ready + 10 * 60_000L).toUpperCase(Locale.ENGLISH) + "\"}]"),
                Host.backend().business.setStoreField("HK-DOWNTOWN", "pluginSummary", "[{\"id\":\"Applova-OrderAhead-Apps\","
                        + "\"additionalInfos\":[]},{\"id\":\"Applova-Order-Throttling\",\"additionalInfos\":[]}]"),
                Host.backend().business.setStoreField("HK-DOWNTOWN", "deliverySettings", delivery62701(false)));
        try {
            confirmMillStreet(4);
            Call before = Host.backend().lastCall("POST", "/business/HK-DOWNTOWN/throttlingCounter");

            Host.click(R.id.orderReadyTime);

            Host.waitFor(() -> Host.backend().lastCall("POST", "/business/HK-DOWNTOWN/throttlingCounter") != before, "the slot checked");
        } finally {
            undo.forEach(Runnable::run);
        }
    }

    /** Downtown's delivery to 62701 on every day, all day (day by day), with or without the providers' quotes. */
    private static String delivery62701(boolean quoted) {
        return "{\"deliveryHours\":" + DeliveryJobsTest.allDay("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY")
                + ",\"deliverySupportRange\":\"ZIPCODE_SPECIFIC\",\"deliverySupportedAreas\":[{\"deliveryAreaId\":\"area-62701\","
                + "\"locality\":\"62701\",\"state\":\"Illinois\",\"deliveryCharge\":3.0,\"minOrderAmount\":10.0,"
                + "\"maxDeliveryTimeInMinutes\":45}],\"deliveryQuotationCheckEnabled\":" + quoted + "}";
    }

    /** From the start: so many Fries in the cart, delivery, and 9 Mill Street in Springfield (62701) confirmed. */
    private static void confirmMillStreet(int fries) {
        Shopper.atCollectionChoice("Sides", "Fries", fries);
        DeliveryJobsTest.openDeliveryCheckout();
        Host.click(R.id.deliveryLocation);
        Host.type(R.id.line1Value, "9 Mill Street");
        Host.type(R.id.cityNameEnterValue, "Springfield");
        Host.click(R.id.setDeliveryLocationReady);
    }
}
