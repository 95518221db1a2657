package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.SignInActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Job 24: the main screen, its menu and its sections; then the section that each caller's intent
 * opens.
 */
@RunWith(AppRunner.class)
public class MainScreenJobsTest {

    /** Job 24: each menu entry opens its section; the store can be switched; a guest is offered sign-in. */
    @Test
    public void theMenuOpensEachSectionAndTheStoreSwitch() {
        MainActivity main = Journeys.guestAtMain();
        Journeys.openDrawer();
        List<String> drawer = Screen.texts(main);
        assertTrue(drawer.toString(), drawer.contains("Welcome, Guest") && drawer.contains("Harbour Kitchen Downtown"));

        Journeys.menu("My Cart");
        Host.waitForText("Proceed to Checkout");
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
        Journeys.addToCart(3);
        Host.back();
        Host.click(R.id.cartActionFab);
        MainActivity main = Host.follow(MainActivity.class);
        Host.waitForText("3 items in your cart");
        Journeys.menu("Home");
        assertEquals("3", Host.text(R.id.mainActionCartCount));
        Host.click(R.id.main_action_cart);
        Host.waitForText("Proceed to Checkout");
    }

    /** Each caller's extras open their section: cart, notifications (also from a push message), a named tab, else home. */
    @Test
    public void theCallersExtrasChooseTheSection() {
        MainActivity main = Journeys.guestAtMain();

        Host.launch(new Intent(main, MainActivity.class).putExtra("SHOW_MY_CART", "SHOW_MY_CART"));
        Host.waitForText("Proceed to Checkout");

        Host.launch(new Intent(main, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("SHOW_NOTIFICATIONS", "SHOW_NOTIFICATIONS"));
        assertEquals("Notifications", title());

        Host.launch(new Intent(main, MainActivity.class).putExtra("GCM_MESSAGE_ID", 7L)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals("Notifications", title());

        Host.launch(new Intent(main, MainActivity.class).putExtra("MAIN_ACTIVITY_FRAG_INTENT", "GROUP_ORDERING"));
        assertTrue(Host.find(R.id.newMemberEditText).isShown());

        Host.launch(new Intent(main, MainActivity.class).putExtra("MAIN_ACTIVITY_FRAG_INTENT", "PURCHASE_HISTORY"));
        Host.waitForText("My Orders");

        Host.launch(new Intent(main, MainActivity.class).putExtra("MAIN_ACTIVITY_FRAG_INTENT", "NO_SUCH_TAB"));
        Host.waitForText("Categories");
    }

    private static String title() {
        return String.valueOf(((MainActivity) Host.top()).getSupportActionBar().getTitle());
    }
}
