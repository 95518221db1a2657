package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;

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
}
