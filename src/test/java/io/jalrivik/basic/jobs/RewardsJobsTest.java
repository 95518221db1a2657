/*
 * Drives the app through the rewards screens end to end, with the test backend reached through
 * Host.backend(). Each test signs a shopper in, uses changeStore to move to Pay.STORE so that
 * Pay.paidOrder can place card-paid orders, then moves back to SignedInUser.STORE to read what the
 * rewards pages show. One test covers points enrolment and balance; the other covers a stamp-card
 * reward reserved into the cart, released with Redeem Later, and released again by removing it
 * from the cart. Each step waits for its screen or backend call before acting on it.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import backend.Accounts;
import backend.Purchases;
import backend.Rewards;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Rewards points and campaigns; stamp cards and their rewards. */
@RunWith(AppRunner.class)
public class RewardsJobsTest {

    /**
     * Enrols through the consent checkbox, then checks the points that one paid order earns and
     * how the rewards page counts them down towards 1000.
     */
    @Test
    public void enrolmentCreatesTheRewardsCustomerAndThePointsGrowWithPaidOrders() throws Exception {
        Shopper shopper = new Shopper();
        Accounts.User user = shopper.user();
        MainActivity main = shopper.signInAtStart(SignedInUser.STORE);
        SignedInUser.openSection(main, R.id.main_nav_rewards_v2);
        Host.waitForText("Enroll now");

        // The programme's terms open from the agreement text.
        TextView agreement = Host.find(R.id.rewardsConsentSelectionText);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        // Lets the span's click open its dialog before Host.dialog() is read.
        Host.idle();
        Dialog terms = Host.dialog();
        assertNotNull(terms);
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).contains(main.getString(R.string.rewards_fivestars_term_dialog_title)));
        Host.click(terms.findViewById(R.id.dialogCloseBtn));

        // The checkbox is found from the root view of the "Enroll now" text, and it is ticked
        // before that button is tapped.
        Host.click(Host.waitForText("Enroll now").getRootView().findViewById(R.id.rewardsConsentSelectionCheckBox));
        Host.click(Host.waitForText("Enroll now"));
        // A new customer is shown an empty balance before the backend is asked whether the
        // enrolment created the customer.
        Host.waitForText("0 points");
        assertTrue(Host.backend().rewards.isCustomer(user));
        Host.waitForText("$5 off your order");
        assertTrue(Screen.texts(main).contains("10% off your order"));

        // An order paid by card at the store with the card gateways adds to the balance on the
        // stand-in; back at this store, the rewards page shows it.
        main = changeStore(main, Pay.STORE);
        // The order is placed at Pay.STORE, so it is paid by card.
        Purchases.Purchase order = Pay.paidOrder(shopper);
        assertTrue(order.paid);
        // Points are the floor of ten times the total; for example, a total of 7.49 gives 74.9 and
        // then 74 points.
        int points = (int) Math.floor(order.total() * 10);
        assertEquals(Integer.valueOf(points), Host.backend().rewards.pointsFor(order.transactionId));
        // After payment the top activity has to be a MainActivity, or the cast fails the test.
        main = changeStore((MainActivity) Host.top(), SignedInUser.STORE);
        SignedInUser.openSection(main, R.id.main_nav_rewards_v2);
        Host.waitForText(points + " points");
        Host.waitForText("$5 off your order");
        // With 74 points, the page is expected to show "926 more points".
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).contains((1000 - points) + " more points"));
    }

    /** From the main screen's drawer: change store, pick this one; its main screen. */
    static MainActivity changeStore(MainActivity main, String store) {
        SignedInUser.openSection(main, R.id.main_nav_change_store);
        Host.follow(io.jalrivik.basic.activity.BusinessStoresActivity.class);
        // Pay.STORE is chosen through Pay.pickStore; any other store is chosen only once the store
        // list's adapter has rows for Journeys.pickStore to search.
        if (Pay.STORE.equals(store)) {
            Pay.pickStore();
        } else {
            androidx.recyclerview.widget.RecyclerView list = Host.find(R.id.businessStores);
            Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, "the store list");
            Journeys.pickStore(store);
        }
        // Waiting for the "Sides" category makes sure the new store's catalogue has loaded before
        // its screen is returned.
        Host.waitFor(() -> Shopper.near("Sides", R.id.parentView) != null, "the catalogue's categories");
        return (MainActivity) Host.top();
    }

    /**
     * Walks up from the view to the nearest clickable ancestor; it relies on one existing, because
     * the cast fails once the parent is no longer a View.
     */
    private static android.view.View clickable(android.view.View view) {
        while (!view.isClickable()) {
            view = (android.view.View) view.getParent();
        }
        return view;
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aStampCardRewardIsReservedIntoTheCartAndReleasedAgain() throws Exception {
        Shopper shopper = new Shopper();
        Accounts.User user = shopper.user();
        // The user starts as a guest, and opening My Rewards leads to sign-in, after which the
        // main screen returns.
        SignedInUser.start();
        Host.click(R.id.continueButton);
        Host.follow(io.jalrivik.basic.activity.BusinessStoresActivity.class);
        MainActivity guest = SignedInUser.pickStore();
        SignedInUser.openSection(guest, R.id.main_nav_my_rewards);
        Host.follow(io.jalrivik.basic.activity.SignInActivity.class);
        SignedInUser.submitSignIn(shopper.email, Shopper.PASSWORD);
        MainActivity main = Host.follow(MainActivity.class);
        // The GET for this store's stamp cards shows that the card data was requested after
        // signing in.
        Host.waitFor(() -> Host.backend().lastCall("GET", "/business/HK-DOWNTOWN/rewards/stamp-cards") != null, "the stamp cards");

        // Five orders paid by card, at the store with the card gateways, each earn a stamp.
        main = changeStore(main, Pay.STORE);
        for (int i = 0; i < 5; i++) {
            Pay.paidOrder(shopper);
        }
        // Five card-paid orders leave the first card redeemable on the backend.
        assertEquals("REDEEMABLE", Host.backend().rewards.cards(user).get(0).status);
        main = changeStore((MainActivity) Host.top(), SignedInUser.STORE);
        SignedInUser.openSection(main, R.id.main_nav_my_rewards);
        Host.click(Host.waitForText("Redeem"));
        // The product's text is not tapped itself; its nearest clickable ancestor is tapped
        // instead.
        Host.click(clickable(Host.waitForText("Lemonade - Large")));
        Host.click(R.id.rewardSelectionCompleteBtn);
        Host.waitForText("Your reward was redeemed \n Successfully");
        Host.click(Host.waitForText("Done"));

        // The card is read again from the backend after the redemption, so its status and
        // reservation are current.
        Rewards.Card card = Host.backend().rewards.cards(user).get(0);
        assertEquals("RESERVE", card.status);
        assertTrue(card.reserved, card.reserved.contains("\"productId\":\"p-lemonade\",\"variantId\":\"DRK-LM-L\""));
        assertEquals("1", Host.text(R.id.cartItemCount));
        assertTrue(Host.find(R.id.cartActionFab).isShown());

        // Redeem later: the reward goes back to the card and leaves the cart.
        Host.click(R.id.cancelRedeemBtn);
        Host.click(Host.waitForText("Redeem Later"));
        // Waits for the redeem button to return before checking the backend's status.
        Host.waitFor(() -> Host.find(R.id.redeemButton).isShown(), "the card to be redeemable again");
        assertEquals("REDEEMABLE", Host.backend().rewards.cards(user).get(0).status);
        assertFalse(Host.find(R.id.cartActionFab).isShown());

        // Chosen again and viewed in the cart, marked redeemed; removed there, the
        // reservation is released on the stand-in too.
        Host.click(Host.waitForText("Redeem"));
        Host.click(clickable(Host.waitForText("Lemonade - Large")));
        Host.click(R.id.rewardSelectionCompleteBtn);
        Host.click(Host.waitForText("View Cart"));
        Host.waitForText("My Cart");
        Host.waitFor(() -> Screen.withText("Redeemed") != null, "the redeemed item in the cart");
        // The reservation id is kept so that the later cancel request's body can be checked
        // against it.
        String reserveId = Host.backend().rewards.cards(user).get(0).reserveId;
        assertEquals("RESERVE", Host.backend().rewards.cards(user).get(0).status);
        // Shopper.near finds the remove button in the row of the item marked "Redeemed".
        Host.click(Shopper.near("Redeemed", R.id.cartItemRemove));
        Host.click(R.id.removeItemButton);
        // The backend is polled until the reservation is released, before the cart's view is
        // checked.
        Host.waitFor(() -> "REDEEMABLE".equals(Host.backend().rewards.cards(user).get(0).status), "the reservation to be released");
        Host.waitFor(() -> Screen.withText("Redeemed") == null, "the item to leave the cart");
        assertTrue(Host.backend().lastCall("POST", "/business/HK-DOWNTOWN/rewards/stamp-cards/reserve/cancel").body.contains(reserveId));
    }
}
