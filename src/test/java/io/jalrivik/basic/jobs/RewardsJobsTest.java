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
import backend.Rewards;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 59 and 60: rewards points and campaigns; stamp cards and their rewards. */
@RunWith(AppRunner.class)
public class RewardsJobsTest {

    @Test
    public void enrolmentCreatesTheRewardsCustomerAndThePointsGrowWithPaidOrders() throws Exception {
        Accounts.User user = SignedInUser.existing("rita@example.com", "Secret123", "Rita", "Moss");
        MainActivity main = SignedInUser.signIn("rita@example.com", "Secret123");
        SignedInUser.openSection(main, R.id.main_nav_rewards_v2);
        Host.waitForText("Enroll now");

        // The programme's terms open from the agreement text.
        TextView agreement = Host.find(R.id.rewardsConsentSelectionText);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        Host.idle();
        Dialog terms = Host.dialog();
        assertNotNull(terms);
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).contains(main.getString(R.string.rewards_fivestars_term_dialog_title)));
        Host.click(terms.findViewById(R.id.dialogCloseBtn));

        Host.click(R.id.rewardsConsentSelectionCheckBox);
        Host.click(Host.waitForText("Enroll now"));
        Host.waitForText("0 points");
        assertTrue(Host.backend().rewards.isCustomer(user));
        Host.waitForText("$5 off your order");
        assertTrue(Screen.texts(main).contains("10% off your order"));

        // Paid orders add to the balance on the stand-in; the rewards page shows it.
        Host.backend().rewards.purchasePaid(user, "trx-59-1", 62.40);
        SignedInUser.openSection(main, R.id.main_nav_home);
        SignedInUser.openSection(main, R.id.main_nav_rewards_v2);
        Host.waitForText("624 points");
        Host.waitForText("$5 off your order");
        List<String> texts = Screen.texts(main);
        assertTrue(texts.toString(), texts.contains("376 more points"));
    }

    private static android.view.View clickable(android.view.View view) {
        while (!view.isClickable()) {
            view = (android.view.View) view.getParent();
        }
        return view;
    }

    @Test
    public void aStampCardRewardIsReservedIntoTheCartAndReleasedAgain() throws Exception {
        Accounts.User user = SignedInUser.existing("sam@example.com", "Secret123", "Sam", "Lowe");
        for (int i = 1; i <= 5; i++) {
            Host.backend().rewards.purchasePaid(user, "trx-60-" + i, 12.00);
        }
        SignedInUser.start();
        Host.click(R.id.continueButton);
        Host.follow(io.jalrivik.basic.activity.BusinessStoresActivity.class);
        MainActivity guest = SignedInUser.pickStore();
        SignedInUser.openSection(guest, R.id.main_nav_my_rewards);
        Host.follow(io.jalrivik.basic.activity.SignInActivity.class);
        SignedInUser.submitSignIn("sam@example.com", "Secret123");
        MainActivity main = Host.follow(MainActivity.class);
        Host.click(Host.waitForText("Redeem"));
        Host.click(clickable(Host.waitForText("Lemonade - Large")));
        Host.click(R.id.rewardSelectionCompleteBtn);
        Host.waitForText("Your reward was redeemed \n Successfully");
        Host.click(Host.waitForText("Done"));

        Rewards.Card card = Host.backend().rewards.cards(user).get(0);
        assertEquals("RESERVE", card.status);
        assertTrue(card.reserved, card.reserved.contains("\"productId\":\"p-lemonade\",\"variantId\":\"DRK-LM-L\""));
        assertEquals("1", Host.text(R.id.cartItemCount));
        assertTrue(Host.find(R.id.cartActionFab).isShown());

        // Redeem later: the reward goes back to the card and leaves the cart.
        Host.click(R.id.cancelRedeemBtn);
        Host.click(Host.waitForText("Redeem Later"));
        Host.waitFor(() -> Host.find(R.id.redeemButton).isShown(), "the card to be redeemable again");
        assertEquals("REDEEMABLE", Host.backend().rewards.cards(user).get(0).status);
        assertFalse(Host.find(R.id.cartActionFab).isShown());
    }
}
