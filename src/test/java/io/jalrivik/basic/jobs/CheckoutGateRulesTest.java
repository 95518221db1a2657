/*
 * Drives the cart's checkout button against a test backend whose store fields are changed per
 * test, and checks which gate the app shows first. Each test fills a cart, signs in, sets fields
 * with setStoreField, keeps the Runnable it returns as that field's undo, and clicks checkout.
 * Running one rule's Runnable lifts that rule, so the next click reaches the next rule. The
 * finally blocks run the collected undo actions, so the shared backend is restored even when an
 * assertion fails. Dialog text is read with message, and started activities with Robolectric's
 * shadow application.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import backend.Business;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.EmailVerificationActivity;
import io.jalrivik.basic.activity.MobileNumberVerificationActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The checkout gate's rules: the gate (CheckoutLoader) runs its checks on the store's details in the
 * code's order, each stopping checkout until the merchant lifts it: purchasing not allowed, mobile
 * then email verification, the minimum app version, the app's expiry, the data-privacy popup, and
 * only then the collection-method choice.
 */
@RunWith(AppRunner.class)
public class CheckoutGateRulesTest {

    /**
     * Store id given to every setStoreField call here; the tests open the same store through its
     * display name.
     */
    private static final String STORE = "HK-DOWNTOWN";

    @Test
    public void theGateRunsItsChecksInTheCodesOrder() {
        Business business = Host.backend().business;
        // Holds the undo actions as fields are set, so the finally block can restore the store
        // after a failed assertion.
        List<Runnable> undo = new ArrayList<>();
        try {
            Shopper shopper = new Shopper();
            shopper.openStore("Harbour Kitchen Downtown");
            shopper.addToCart("Sides", "Fries", 1);
            shopper.viewCart();
            shopper.checkoutAndSignIn();
            // All six rules are switched on before the first click, so each click below meets
            // every rule that has not yet been lifted.
            Runnable purchasing = business.setStoreField(STORE, "purchaseAllowed", "false");
            Runnable mobile = business.setStoreField(STORE, "consumerMsisdnVerificationEnabled", "true");
            Runnable email = business.setStoreField(STORE, "consumerEmailVerificationEnabled", "true");
            Runnable version = business.setStoreField(STORE, "clientAppStatuses",
                    "{\"android\":{\"minimumVersion\":\"300\"},\"ios\":{\"minimumVersion\":\"1.0.0\"}}");
            Runnable expiry = business.setStoreField(STORE, "orderHeadConfigs", "[{\"name\":\"Supported.Locales\",\"value\":\"en,es\"},"
                    + "{\"name\":\"App.Update.Notifications\",\"value\":\"{\\\"appVersion\\\":300,\\\"playStoreUrl\\\":"
                    + "\\\"https://harbourkitchen.example/app\\\",\\\"message\\\":{\\\"en\\\":\\\"This version has expired\\\"}}\"}]");
            Runnable privacy = business.setStoreField(STORE, "storeFrontConfigurations", "{\"configs\":[{\"name\":\"Cart.OnCheckout.Popup\","
                    + "\"value\":\"{\\\"popupTitle\\\":{\\\"en\\\":\\\"Your data\\\"},\\\"bodyContentUrl\\\":\\\"https://harbourkitchen.example/privacy\\\","
                    + "\\\"positiveButton\\\":{\\\"text\\\":{\\\"en\\\":\\\"I agree\\\"}}}\"}],\"showTaxInclusiveProductPrices\":false}");
            // The undo actions are added in the order they were set, which lets the reverse loop
            // in finally restore the last-set field first.
            undo.add(purchasing);
            undo.add(mobile);
            undo.add(email);
            undo.add(version);
            undo.add(expiry);
            undo.add(privacy);

            // Purchasing not allowed stops before the verifications.
            Host.click(R.id.checkoutBtnArea);
            // The wait is for the message view, not just any dialog, so the text is read only once
            // the purchase-disabled dialog has been built.
            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.commonDialogMessegeText) != null, "the purchase-disabled dialog");
            assertEquals("Ordering is not available right now.", message(R.id.commonDialogMessegeText));
            // No activity was started, which shows the refusal came before the mobile and email
            // verification screens.
            assertNull(started());
            Host.click(Shopper.inDialogs(R.id.dialogBoxDoneBtn));
            // Lifts the purchasing rule; the next click meets mobile verification first, although
            // email verification is also on.
            purchasing.run();

            // Mobile verification before email verification.
            Host.click(R.id.checkoutBtnArea);
            // nextStarted returns the intent the click started; only after mobile is lifted does
            // email verification appear.
            assertEquals(MobileNumberVerificationActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
            mobile.run();
            Host.click(R.id.checkoutBtnArea);
            assertEquals(EmailVerificationActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
            email.run();

            // The minimum version (above this build's 297) before the expiry notice.
            Host.click(R.id.checkoutBtnArea);
            // The update dialog is recognised by its close button; the expiry dialog has none, and
            // that is how the later wait tells the two apart.
            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.updateAppDialogClose) != null, "the update dialog");
            Host.click(Shopper.inDialogs(R.id.updateAppDialogClose));
            version.run();
            Host.click(R.id.checkoutBtnArea);
            // With the minimum version lifted, the App.Update.Notifications entry with appVersion
            // 300 shows a dialog that has an update button but no close button.
            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.updateAppOnCheckoutButton) != null
                    && Host.dialog().findViewById(R.id.updateAppDialogClose) == null, "the expiry dialog");
            assertEquals("This version has expired", message(R.id.updateAppMessage));
            // The dialog is dismissed directly because it has no close button; idle lets the
            // dismissal finish before the next click.
            Host.dialog().dismiss();
            Host.idle();
            expiry.run();

            // The privacy popup last; agreeing leads to the collection-method choice.
            Host.click(R.id.checkoutBtnArea);
            // With every earlier rule lifted, the Cart.OnCheckout.Popup config shows the title and
            // button text from its "en" entries.
            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.popupTitle) != null, "the privacy popup");
            assertEquals("Your data", message(R.id.popupTitle));
            assertTrue(Screen.texts(Host.top()).contains("I agree"));
            Host.click(Shopper.inDialogs(R.id.positiveButton));
            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.pickUpButton) != null, "the collection-method choice");
            // Agreeing opens the collection-method choice as a dialog, not as a new activity.
            assertNull(started());
        } finally {
            // Runs in reverse, restoring the last-set field first.
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
        }
    }

    /** A store that sends no client app statuses and no store-front configurations passes the gate and opens checkout. */
    @Test
    public void aStoreWithoutAppStatusesOrStoreFrontConfigurationsOpensCheckout() {
        Shopper shopper = new Shopper();
        shopper.openStore("Harbour Kitchen Downtown");
        shopper.addToCart("Sides", "Fries", 1);
        shopper.viewCart();
        shopper.checkoutAndSignIn();
        Business business = Host.backend().business;
        // Both fields are set to JSON null, so the store details come without app statuses or
        // store-front configurations.
        Runnable statuses = business.setStoreField(STORE, "clientAppStatuses", "null");
        Runnable configurations = business.setStoreField(STORE, "storeFrontConfigurations", "null");
        try {
            // The gate must accept both missing values without a dialog, reach the collection
            // choice, and open pick-up checkout.
            shopper.checkoutToCollectionChoice();
            CheckoutJobsTest.openPickUpCheckout();
        } finally {
            // Restored in the reverse of the order they were set.
            configurations.run();
            statuses.run();
        }
    }

    /** A business that lists no contact number, and a store whose subscription runs out before checkout: the gate shows the expiry dialog. */
    @Test
    public void withoutContactNumbersAStoreWhoseSubscriptionRanOutShowsTheExpiryDialog() {
        // The business's contact numbers are emptied before the store is opened.
        BusinessSetup.field("contactNumbers", "[]");
        Business business = Host.backend().business;
        List<Runnable> undo = new ArrayList<>();
        try {
            Shopper shopper = new Shopper();
            shopper.openStore("Harbour Kitchen Downtown");
            shopper.addToCart("Sides", "Fries", 1);
            shopper.viewCart();
            shopper.checkoutAndSignIn();
            // The inner quotes make the value a JSON string. It is set after sign-in, so it is in
            // place when checkout is clicked.
            undo.add(business.setStoreField(STORE, "subscriptionStatus", "\"EXPIRED\""));

            Host.click(R.id.checkoutBtnArea);

            Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.commonDialogMessegeText) != null, "the expiry dialog");
            // The expected text is built from the app's own string resource and app name, so the
            // check follows those resources rather than fixed wording.
            assertEquals(String.format(Host.top().getString(R.string.standalone_starter_screen_error_subscription_expired_1),
                    Host.top().getString(R.string.app_name)), message(R.id.commonDialogMessegeText));
        } finally {
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
        }
    }

    /**
     * Reads a text view in the current dialog by id. It throws if no dialog is shown or the view
     * is missing, so callers wait for the view first.
     */
    private static String message(int id) {
        return ((TextView) Host.dialog().findViewById(id)).getText().toString();
    }

    /** The activity the app has started since the last look, or null. */
    private static android.content.Intent started() {
        // getNextStartedActivity consumes the intent it returns, so each call sees only activities
        // started since the previous call.
        return Shadows.shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
