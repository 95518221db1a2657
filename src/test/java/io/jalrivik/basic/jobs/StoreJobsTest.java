package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.BusinessStoresSortedActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.StarterActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs 21-23: picking a store, the store list by state, and the time slots that order throttling
 * leaves at checkout.
 */
@RunWith(AppRunner.class)
public class StoreJobsTest {

    /** Job 21: the business's stores come from the stand-in; the chosen one is opened with its catalogue. */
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

    /** Job 22: with the stores listed by state, a state opens its stores, and a store is picked as in job 21. */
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
        }
    }
}
