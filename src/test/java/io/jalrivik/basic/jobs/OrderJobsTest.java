package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.List;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs 41 to 45 after an order: the success screen's way home, the purchase history and re-order,
 * and rewards for a past order, from the start.
 */
@RunWith(AppRunner.class)
public class OrderJobsTest {

    /** Job 45: an order taken at the store is added to the user's rewards; an unknown id is refused. */
    @Test
    public void aPastOrderIdAddsItsPointsAndAnUnknownIdShowsTheError() {
        Shopper shopper = new Shopper();
        shopper.signInAtStart("Harbour Kitchen Downtown");

        Shopper.openSection(R.id.main_nav_add_rewards);
        Host.type(R.id.orderIdValue, "HKD-0042");
        Host.click(R.id.verifyOrderIdForLoyalty);
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.messageContent) != null, "the result");
        String message = ((TextView) Host.dialog().findViewById(R.id.messageContent)).getText().toString();
        assertTrue(message, message.contains("21"));
        assertEquals(21, Host.backend().purchases.points(shopper.user()));

        Host.click(Host.dialog().findViewById(R.id.doneButton));
        Shopper.openSection(R.id.main_nav_add_rewards);
        Host.type(R.id.orderIdValue, "HKD-9999");
        Host.click(R.id.verifyOrderIdForLoyalty);
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().isShowing() && Host.dialog().findViewById(R.id.messageContent) != null
                && !message.equals(((TextView) Host.dialog().findViewById(R.id.messageContent)).getText().toString()), "the error");
        assertTrue(Screen.texts(Host.top()).toString(), Screen.texts(Host.top()).contains("Could Not Add Rewards"));
        assertEquals(21, Host.backend().purchases.points(shopper.user()));
    }

    /** Jobs 41 and 44: from the success screen home, then the history lists the order; re-order fills the cart. */
    @Test
    public void theOrderIsInTheHistoryFromTheStandInAndReorderPutsItBackInTheCart() {
        Shopper shopper = Shopper.atCollectionChoice("Sides", "Fries", 2);
        CheckoutJobsTest.openPickUpCheckout();
        CheckoutJobsTest.chooseAsSoonAsPossible();
        Host.click(R.id.confirmCheckoutButton);
        Host.click(Shopper.inDialogs(R.id.cashOnCollectBtn));
        Host.follow(CheckoutSuccessActivity.class);
        Host.click(Shopper.tappable("Go to home"));
        Host.follow(MainActivity.class);
        Shopper.openSection(R.id.main_nav_purchase_history);
        backend.Purchases.Purchase order = Host.backend().purchases.of(shopper.user()).get(0);
        String trx = order.transactionId;
        Host.waitFor(() -> Screen.withText("#" + trx) != null || Screen.withText("#" + trx.substring(0, 8)) != null, "the order in the history");
        assertTrue(Screen.texts(Host.top()).contains("$7.02"));

        Host.click(Shopper.near("$7.02", R.id.orderListItemArea));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.reOrderPurchase) != null, "the order's details");
        List<String> details = Screen.texts(Host.top());
        assertTrue(details.toString(), details.contains("Size - Regular") && details.contains("x 2") && details.contains("$6.50"));
        assertTrue(Host.dialog().findViewById(R.id.orderQRCode).isShown());

        Host.click(Host.dialog().findViewById(R.id.reOrderPurchase));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.okay) != null, "the re-order confirmation");
        Host.click(Host.dialog().findViewById(R.id.okay));
        Host.click(R.id.main_action_cart);
        Host.waitForText("2 items in your cart");
        assertTrue(Screen.texts(Host.top()).contains("$6.50"));
    }
}
