package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import android.content.Intent;
import android.widget.Button;
import android.widget.NumberPicker;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.BusinessStoresSortedActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.StarterActivity;

import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.BusinessOpenHourHelper;
import io.jalrivik.basic.util.helper.OrderThrottlingHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Picking a store, the store list by state, and the time slots that order throttling
 * leaves at checkout.
 */
@RunWith(AppRunner.class)
public class StoreJobsTest {

    /** The business's stores come from the stand-in; the chosen one is opened with its catalogue. */
    @Test
    public void aGuestPicksAStoreAndLandsOnItsMenu() {
        Journeys.guestAtStoreList();
        assertEquals("Harbour Kitchen Downtown", Host.text(R.id.storeName));

        MainActivity main = Journeys.pickStore("Harbour Kitchen Lakeside");

        List<String> home = Screen.texts(main);
        assertTrue(home.toString(), home.contains("Burgers") && home.contains("Drinks") && home.contains("Burger Meal"));
        assertEquals("Harbour Kitchen Lakeside", Host.text(R.id.mainDrawerStoreName));
        assertNotNull(Host.backend().lastCall("POST", "/business/J6069EX9Y1521/stores/HK-LAKESIDE/preferred"));
        assertNotNull(Host.backend().lastCall("GET", "/business/HK-LAKESIDE/categories/all"));
    }

    /** With the stores listed by state, a state opens its stores, and a store is picked there. */
    @Test
    public void storesListedByStateOpenTheStateAndAStoreIsPicked() {
        Host.backend().catalogue.setStoreFrontConfig("J6069EX9Y1521", "StoreListing.Sort", "STATE_BASED");
        try {
            Journeys.guestAtStoreList();
            assertEquals("Illinois", Host.text(R.id.storeName));
            Host.click(Rows.row(Host.find(R.id.businessStores), 0));

            BusinessStoresSortedActivity state = Host.follow(BusinessStoresSortedActivity.class);
            RecyclerView stores = state.findViewById(R.id.businessStores);
            Host.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 2, "the state's stores");
            View lakeside = Rows.row(stores, 1);
            assertEquals("Harbour Kitchen Lakeside", ((TextView) lakeside.findViewById(R.id.storeName)).getText().toString());
            Host.click(lakeside);

            Host.follow(MainActivity.class);
            Host.waitForText("Burgers");
            assertEquals("Harbour Kitchen Lakeside", Host.text(R.id.mainDrawerStoreName));
            assertNotNull(Host.backend().lastCall("POST", "/business/J6069EX9Y1521/stores/HK-LAKESIDE/preferred"));
        } finally {
            Host.backend().catalogue.setStoreFrontConfig("J6069EX9Y1521", "StoreListing.Sort", null);
        }
    }

    /** A business with one order-ahead store opens it without a list; with none, the list says so. */
    @Test
    public void aSingleStoreIsPickedByItselfAndNoStoreIsExplained() {
        Host.backend().catalogue.setOrderAhead("HK-LAKESIDE", false);
        Host.backend().catalogue.setOrderAhead("HK-HARBOURFRONT", false);
        try {
            StarterActivity starter = Host.launch(StarterActivity.class);
            Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
            Host.click(R.id.continueButton);
            Host.follow(BusinessStoresActivity.class);
            Host.follow(MainActivity.class);
            Host.waitForText("Burgers");
            assertEquals("Harbour Kitchen Downtown", Host.text(R.id.mainDrawerStoreName));
            assertNotNull(Host.backend().lastCall("POST", "/business/J6069EX9Y1521/stores/HK-DOWNTOWN/preferred"));

            Host.backend().catalogue.setOrderAhead("HK-DOWNTOWN", false);
            try {
                BusinessStoresActivity none = Host.launch(new Intent(Host.top(), BusinessStoresActivity.class));
                Host.waitForText("No store is taking orders in the app right now.");
                assertEquals(0, ((RecyclerView) none.findViewById(R.id.businessStores)).getChildCount());
            } finally {
                Host.backend().catalogue.setOrderAhead("HK-DOWNTOWN", true);
            }
        } finally {
            Host.backend().catalogue.setOrderAhead("HK-LAKESIDE", true);
            Host.backend().catalogue.setOrderAhead("HK-HARBOURFRONT", true);
        }
    }

    /**
     * Order throttling's rule (the time picker of checkout builds the helper the same way): at a store
     * that throttles orders, the time slots offered for a date are those with room left on the
     * stand-in; a slot that holds the most orders is no longer offered.
     */
    @Test
    public void throttledTimeSlotsFollowTheStandInsCounts() {
        Journeys.guestAtStoreList();
        MainActivity main = Journeys.pickStore("Harbour Kitchen Lakeside");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tomorrow.getTime());
        String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(tomorrow.getTime()).toUpperCase(Locale.ENGLISH);
        Host.backend().catalogue.countOrder("HK-LAKESIDE", date, "09:00 AM");
        Host.backend().catalogue.countOrder("HK-LAKESIDE", date, "09:00 AM");
        Host.backend().catalogue.countOrder("HK-LAKESIDE", date, "09:15 AM");

        View dialog = main.getLayoutInflater().inflate(R.layout.activity_checkout_add_info_datetime_dialog_custom_time_box, null);
        NumberPicker picker = dialog.findViewById(R.id.customNumberPicker);
        Button confirm = dialog.findViewById(R.id.customTimeConfirm);
        OrderThrottlingHelper helper = new OrderThrottlingHelper(main,
                new BusinessOpenHourHelper(BusinessHelper.getBusinessInfo(main), "PICK_UP", main), picker, day,
                tomorrow.getTime(), confirm, dialog.findViewById(R.id.progressCircleArea));
        helper.filterBusinessOperationHours();
        Host.waitFor(() -> picker.getDisplayedValues() != null, "the time slots");

        List<String> offered = Arrays.asList(picker.getDisplayedValues());
        assertTrue(offered.toString(), offered.contains("08:45 AM") && offered.contains("09:15 AM") && !offered.contains("09:00 AM"));
        assertEquals(offered.get(0), helper.getSelectedTime());
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertTrue(Host.backend().lastCall("POST", "/business/HK-LAKESIDE/throttlingCounter").body.contains(date));
    }
}
