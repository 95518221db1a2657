/*
 * Checks where each kind of notification leads. Three messages are sent to a user before sign-in,
 * then each is opened from the notifications section, and its dialog's title and redirect are
 * checked against a started intent or against the fragment the main screen then shows. A second
 * test ends the account's session from another device and checks that a topic switch the service
 * refuses is turned back on its own row only. topicSwitch climbs the view tree the same way as
 * NotificationJobsTest's helper.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import backend.Accounts;

import com.google.android.material.tabs.TabLayout;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.StarterActivity;


import org.junit.Test;
import org.junit.runner.RunWith;

/** The notifications' rules: where each kind of message leads, and a topic change the service refuses. */
@RunWith(AppRunner.class)
public class NotificationRulesTest {

    @Test
    public void orderMessagesOpenTheOrderHistoryOtherKindsTheStartScreenAndBroadcastsNothing() throws Exception {
        Accounts.User user = SignedInUser.existing("olga@example.com", "Secret123", "Olga", "Reyes");
        // All three are sent before sign-in, so the inbox lists them on its first load.
        Host.backend().notifications.send(user, "SALES_ORDER_READY", "trx-61-ready", "Your order is ready");
        Host.backend().notifications.send(user, "LOYALTY_POINTS", "p-1", "You earned points");
        Host.backend().notifications.send(user, "BROADCAST", "b-1", "We are open on Sunday");
        MainActivity main = SignedInUser.signIn("olga@example.com", "Secret123");
        SignedInUser.openSection(main, R.id.main_nav_notifications);

        // A broadcast has nowhere to lead: no redirect.
        Host.click(NotificationJobsTest.clickable(Host.waitForText("We are open on Sunday")));
        // A broadcast's dialog hides the redirect button; the close button dismisses the dialog
        // before the next message is opened.
        assertFalse(Host.find(R.id.redirectButton).isShown());
        Host.click(R.id.removeItemNotificationClose);

        // A kind of message the app does not know leads to the start screen.
        Host.click(NotificationJobsTest.clickable(Host.waitForText("You earned points")));
        // LOYALTY_POINTS gets the default title, and its redirect starts StarterActivity.
        assertEquals(main.getString(R.string.user_notifications_screen_default), Host.text(R.id.dialogTitle));
        Host.click(R.id.redirectButton);
        assertEquals(StarterActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        // An order's progress leads to the order history, for that order.
        Host.click(NotificationJobsTest.clickable(Host.waitForText("Your order is ready")));
        assertEquals(main.getString(R.string.my_purchases_screen_order_status_ready), Host.text(R.id.dialogTitle));
        // An order message's redirect stays inside the main screen: the dialog closes,
        // PurchaseHistoryFragment fills the content area with the order's transaction id as an
        // argument, and the last check shows that no activity was started.
        Host.click(R.id.redirectButton);
        assertNull(Host.dialog());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content_layout);
        assertEquals("PurchaseHistoryFragment", shown.getClass().getSimpleName());
        assertEquals("trx-61-ready", shown.getArguments().getString("ORDER_TRX_ID_INTENT"));
        assertTrue(Screen.texts(main).contains("My Orders"));
        assertNull(org.robolectric.Shadows.shadowOf(main.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aTopicTheServiceRefusesIsSwitchedBackOnItsOwnRow() throws Exception {
        Accounts.User user = SignedInUser.existing("piet@example.com", "Secret123", "Piet", "Vos");
        MainActivity main = SignedInUser.signIn("piet@example.com", "Secret123");
        SignedInUser.openSection(main, R.id.main_nav_notifications);
        TabLayout tabs = Host.find(R.id.messagesTabLayout);
        Host.click(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        // Both switches are found before the session ends, so each reference stays tied to its own
        // row.
        SwitchCompat offers = topicSwitch("Weekly offers");
        SwitchCompat news = topicSwitch("News");

        // The account is deleted on the user's other phone, which ends this phone's session too.
        SignedInUser.onOtherDevice("POST", "/business/order-ahead/J6069EX9Y1521/user/deactivate",
                SignedInUser.otherDevice("piet@example.com", "Secret123"), "{\"password\":\"Secret123\"}");
        // The account was deactivated before this tap, so the service refuses the subscription;
        // the tapped switch must go back to off, the untouched one stays off, and the backend
        // holds no topics.
        Host.click(offers);
        Host.waitFor(() -> !offers.isChecked(), "the switch to go back");
        assertFalse(news.isChecked());
        assertTrue(Host.backend().notifications.subscribedTopics(user.id).isEmpty());
    }

    /**
     * Climbs from the title to the row with id topicListArea and returns that row's switch, so
     * each switch belongs to its own title.
     */
    private static SwitchCompat topicSwitch(String title) {
        View row = Host.waitForText(title);
        while (row.getId() != R.id.topicListArea) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.topicSwitch);
    }
}
