/*
 * Checks the rules of rewards with Pay.signedIn and Pay.paidOrder for card orders, then reads the
 * rewards pages at SignedInUser.STORE through RewardsJobsTest.changeStore. The stamp tests send
 * calls as a second session through SignedInUser.onOtherDevice, so the backend's reservation
 * changes while this screen still shows the card. row finds a campaign's row by climbing from its
 * text to the view that holds redeemNowBtn, and applied reads three views in that row together.
 * Toast texts from ShadowToast show whether the app reported a refused reserve or cancel.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Accounts;
import backend.Rewards;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The rewards' rules: points rewards applied one at a time, stamps towards a reward, and reservations the stand-in refuses. */
@RunWith(AppRunner.class)
public class RewardsRulesTest {

    /** Only a purchase of at least the campaign's minimum earns a stamp. */
    @Test
    public void aCardStillCollectingShowsItsStampsAndHowManyAreLeft() throws Exception {
        // Of three paid orders, only the middle one falls under 5, so two stamps are expected.
        Shopper shopper = new Shopper();
        Pay.signedIn(shopper);
        Pay.paidOrder(shopper);
        // This checks the test's premise that the fries order is below the minimum.
        assertTrue(Pay.paidOrder(shopper, "Sides", "Fries", 1).total() < 5);
        Pay.paidOrder(shopper);
        MainActivity main = RewardsJobsTest.changeStore((MainActivity) Host.top(), SignedInUser.STORE);
        SignedInUser.openSection(main, R.id.main_nav_my_rewards);
        // Two of five stamps leaves 5 - 2 = 3 still to collect, as the next text states.
        Host.waitForText("2/5");
        java.util.List<String> texts = Screen.texts(main);
        assertTrue(texts.toString(), texts.contains("3 more stamps to your next reward."));
        assertTrue(texts.toString(), texts.contains("Order now to earn a stamp."));
        assertFalse(Host.find(R.id.redeemButton).isShown());
    }

    @Test
    public void aReserveOrACancelTheStandInRefusesLeavesTheCardAndTheCartAsTheyWere() throws Exception {
        Shopper shopper = new Shopper();
        Accounts.User user = shopper.user();
        Pay.signedIn(shopper);
        // Five paid orders make the card redeemable, so "Redeem" appears.
        for (int i = 0; i < 5; i++) {
            Pay.paidOrder(shopper);
        }
        MainActivity main = RewardsJobsTest.changeStore((MainActivity) Host.top(), SignedInUser.STORE);
        SignedInUser.openSection(main, R.id.main_nav_my_rewards);
        Host.waitForText("Redeem");

        // Meanwhile the reward is reserved on the user's other phone.
        String phone = SignedInUser.otherDevice(shopper.email, Shopper.PASSWORD);
        // The card's id from the backend is put into the other device's reserve body.
        String card = Host.backend().rewards.cards(user).get(0).stampCardId;
        SignedInUser.onOtherDevice("POST", "/business/HK-DOWNTOWN/rewards/stamp-cards/reserve", phone, "{\"stampCardId\":\""
                + card + "\",\"rewards\":[{\"groupId\":1,\"items\":[{\"productId\":\"p-fries\",\"variantId\":\"SID-FR-R\",\"quantity\":1}]}]}");
        // The reservation made elsewhere has to keep this id after this device's own reserve is
        // refused.
        String elsewhere = Host.backend().rewards.cards(user).get(0).reserveId;
        chooseLemonade();
        Host.waitFor(() -> "Error Occured While Redeeming the reward, Please try again later".equals(ShadowToast.getTextOfLatestToast()), "the refusal");
        assertTrue(Host.find(R.id.redeemButton).isShown());
        assertFalse(Host.find(R.id.cartActionFab).isShown());
        assertEquals(elsewhere, Host.backend().rewards.cards(user).get(0).reserveId);

        // The other phone gives it back; this one reserves it; then an order placed on the other
        // phone takes the reward, so it can no longer be given back here.
        SignedInUser.onOtherDevice("POST", "/business/HK-DOWNTOWN/rewards/stamp-cards/reserve/cancel", phone,
                "{\"reserveId\":\"" + elsewhere + "\"}");
        // Once the other device has cancelled its reservation, this device's reserve goes through
        // and a Done button appears.
        chooseLemonade();
        Host.click(Host.waitForText("Done"));
        Rewards.Card reserved = Host.backend().rewards.cards(user).get(0);
        assertEquals("1", Host.text(R.id.cartItemCount));
        // The backend redeems the reservation directly, as the order placed on the other phone,
        // and reports that it did.
        assertTrue(Host.backend().rewards.redeem(reserved.reserveId));

        Host.click(R.id.cancelRedeemBtn);
        Host.click(Host.waitForText("Redeem Later"));
        // The cancel is refused, so the cancel button and the cart's one item both stay.
        Host.waitFor(() -> "Error Occured while canceling your redeem".equals(ShadowToast.getTextOfLatestToast()), "the refusal");
        assertTrue(Host.find(R.id.cancelRedeemBtn).isShown());
        assertEquals("1", Host.text(R.id.cartItemCount));
        assertEquals("COMPLETED", reserved.status);
    }

    /**
     * Opens the reward, picks the large lemonade through its clickable ancestor, and completes the
     * selection.
     */
    private static void chooseLemonade() {
        Host.click(Host.waitForText("Redeem"));
        Host.click(NotificationJobsTest.clickable(Host.waitForText("Lemonade - Large")));
        Host.click(R.id.rewardSelectionCompleteBtn);
    }

    /** The row of the campaign with this name in the rewards list. */
    private static android.view.View row(String campaign) {
        // The loop relies on some ancestor of the text holding redeemNowBtn.
        android.view.View view = Host.waitForText(campaign);
        while (view.findViewById(R.id.redeemNowBtn) == null) {
            view = (android.view.View) view.getParent();
        }
        return view;
    }

    @Test
    public void onePointsRewardIsAppliedAtATimeAndRemovingItClearsIt() throws Exception {
        Shopper shopper = new Shopper();
        Pay.signedIn(shopper);
        // The points text is built with US grouping; for example, a total of 123.45 gives 1234 and
        // "1,234 points".
        String points = String.format(java.util.Locale.US, "%,d points", (int) Math.floor(Pay.paidOrder(shopper, "Burgers", "Classic Burger", 11).total() * 10));
        MainActivity main = RewardsJobsTest.changeStore((MainActivity) Host.top(), SignedInUser.STORE);
        SignedInUser.openSection(main, R.id.main_nav_rewards_v2);
        // Enrolment comes after the order, and the balance already includes that order.
        Host.click(Host.waitForText("Enroll now").getRootView().findViewById(R.id.rewardsConsentSelectionCheckBox));
        Host.click(Host.waitForText("Enroll now"));
        Host.waitForText(points);

        // The reward's terms, then it is applied for the next order.
        Host.click(row("$5 off your order").findViewById(R.id.redeemNowBtn));
        // Tapping a campaign's redeem button shows its terms first; the reward is applied only
        // after the confirm button.
        assertTrue(Screen.texts(main).contains("$10.00"));
        assertTrue(Screen.texts(main).contains("One reward per order"));
        Host.click(R.id.rewardConfirmBtn);
        assertTrue(applied("$5 off your order"));
        assertFalse(applied("10% off your order"));

        // Another reward replaces it, and stays applied when the user comes back.
        Host.click(row("10% off your order").findViewById(R.id.redeemNowBtn));
        Host.click(R.id.rewardConfirmBtn);
        // Leaving for home and coming back reloads the page, so the check covers the applied
        // reward persisting.
        SignedInUser.openSection(main, R.id.main_nav_home);
        SignedInUser.openSection(main, R.id.main_nav_rewards_v2);
        Host.waitForText(points);
        assertTrue(applied("10% off your order"));
        assertFalse(applied("$5 off your order"));

        // The cancel button opens a confirmation; the remove button in it clears the reward.
        Host.click(row("10% off your order").findViewById(R.id.cancelRedeemLaterBtn));
        Host.click(R.id.removeItemButton);
        assertFalse(applied("10% off your order"));
        assertTrue(row("10% off your order").findViewById(R.id.redeemNowBtn).isShown());
    }

    /**
     * A reward counts as applied only when both the applied marker and the cancel button are shown
     * and the redeem button is hidden.
     */
    private static boolean applied(String campaign) {
        android.view.View row = row(campaign);
        return row.findViewById(R.id.currentlyAppliedToCart).isShown() && row.findViewById(R.id.cancelRedeemLaterBtn).isShown()
                && !row.findViewById(R.id.redeemNowBtn).isShown();
    }
}
