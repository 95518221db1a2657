/*
 * Signs in an existing user who has been sent one message, opens the notifications section, and
 * follows each message's redirect to the activity it leads to. Then, on the topics tab, it
 * subscribes to a topic and unsubscribes, checking the backend's subscribed topics after each tap.
 * clickable and topicSwitch climb the view tree from a found text to the view that takes the tap;
 * NotificationRulesTest reuses clickable.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import backend.Accounts;

import com.google.android.material.tabs.TabLayout;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The notification inbox and the topics. */
@RunWith(AppRunner.class)
public class NotificationJobsTest {

    @Test
    public void theInboxOpensWhatEachMessagePointsToAndTopicsAreSubscribedOnTheStandIn() throws Exception {
        // The message is sent before sign-in, so the inbox holds it when the section first loads.
        Accounts.User user = SignedInUser.existing("nora@example.com", "Secret123", "Nora", "Quinn");
        Host.backend().notifications.send(user, "CATEGORY_PROMO", "cat-drinks", "Cold drinks are two for one");
        MainActivity main = SignedInUser.signIn("nora@example.com", "Secret123");
        SignedInUser.openSection(main, R.id.main_nav_notifications);

        // Newest first: the message sent to the user, then the app's broadcast.
        Host.waitForText("Cold drinks are two for one");
        assertTrue(Screen.texts(main).contains("Try our Classic Burger, now with house sauce"));

        // The text view may not take clicks itself, so the tap goes to its nearest clickable
        // ancestor, the message row.
        Host.click(clickable(Host.waitForText("Cold drinks are two for one")));
        Host.click(R.id.redirectButton);
        // Each redirect is checked through the captured intent: a category id for the user's
        // message, a product id for the broadcast.
        Intent category = Host.nextStarted();
        assertEquals("io.jalrivik.basic.activity.ProductsActivity", category.getComponent().getClassName());
        assertEquals("cat-drinks", category.getStringExtra("CATEGORY_ID_INTENT"));

        Host.click(clickable(Host.waitForText("Try our Classic Burger, now with house sauce")));
        Host.click(R.id.redirectButton);
        Intent product = Host.nextStarted();
        assertEquals("io.jalrivik.basic.activity.ProductDetailActivity", product.getComponent().getClassName());
        assertEquals("p-classic-burger", product.getStringExtra("PRODUCT_ID_INTENT"));

        // The topics tab (the business has the topics plugin): subscribe, then unsubscribe.
        TabLayout tabs = Host.find(R.id.messagesTabLayout);
        // The TabLayout's first child holds the tab views; child 1 of that strip is the topics
        // tab.
        Host.click(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        Host.waitForText("Weekly offers");
        SwitchCompat offers = topicSwitch("Weekly offers");
        Host.click(offers);
        // Waits until the backend lists a subscription, then checks that it holds exactly
        // topic-offers.
        Host.waitFor(() -> !Host.backend().notifications.subscribedTopics(user.id).isEmpty(), "the subscription");
        assertEquals(Collections.singletonList("topic-offers"), Host.backend().notifications.subscribedTopics(user.id));
        assertTrue(offers.isChecked());
        Host.click(offers);
        Host.waitFor(() -> Host.backend().notifications.subscribedTopics(user.id).isEmpty(), "the unsubscription");
        assertTrue(!offers.isChecked());
    }

    /**
     * Climbs parents until one is clickable; the view or some ancestor must be clickable,
     * otherwise the climb runs out of views.
     */
    static View clickable(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Climbs from the title to its row, the view with id topicListArea, and takes the switch from
     * that row, so the switch returned is the one beside this title.
     */
    private static SwitchCompat topicSwitch(String title) {
        View row = Host.waitForText(title);
        while (row.getId() != R.id.topicListArea) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.topicSwitch);
    }
}
