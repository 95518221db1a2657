package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
