/*
 * Drives the app through Host's taps, typing and waits as a signed-in user would, checking both
 * the screens and the test backend's accounts and favourites. Each step waits for the screen or
 * the backend before the next tap, so a change is confirmed before the screen showing it is
 * reopened. The favourites test saves a cart item, adds it to the cart again, opens it and removes
 * it. The group-ordering test signs up from the sign-in prompt, then builds, starts and stops a
 * group through addMember.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.Accounts;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.SignUpActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Favourites and group ordering, which need a signed-in user (signed up through the app).
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class FavouriteJobsTest {

    /** A cart item saved as a favourite is listed from the stand-in, goes to the cart again, opens, and is removed. */
    @Test
    public void aFavouriteIsSavedListedAddedToTheCartAndRemoved() {
        Journeys.signedUpAtMain("grace@example.com");
        Journeys.openProduct("Sides", "Fries");
        Journeys.addToCart(1);
        // Host.back waits until the product screen has finished itself after adding to the cart,
        // then shows the screen under it again.
        Host.back();
        Host.click(R.id.cartActionFab);
        Host.follow(MainActivity.class);
        cartLoaded();
        Rows.tap("Favourite");
        Accounts.User user = Host.backend().accounts.byEmail("grace@example.com");
        // Polls the main looper until the backend holds exactly one favourite for this user,
        // failing after Host.WAIT_MILLIS (20 seconds).
        Host.waitFor(() -> Host.backend().catalogue.favouritesOf(user).size() == 1, "the favourite on the stand-in");

        Journeys.menu("Favourites");
        Host.waitForText("Size (Regular)");
        assertTrue(Screen.texts(Host.top()).contains("Fries"));
        Host.click(R.id.addToCartButton);
        Host.click(R.id.mainButton);
        Host.click(R.id.mainButton);
        // The first Fries plus the favourite added again make 2 items.
        Host.waitForText("2 items in your cart");
        cartLoaded();

        Journeys.menu("Favourites");
        Rows.tap("Fries");
        // nextStarted returns the intent without starting it, so the class and product id are
        // checked while the favourites screen stays on top.
        Intent product = Host.nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("p-fries", product.getStringExtra("PRODUCT_ID_INTENT"));

        Host.click(R.id.removeItemLayout);
        Host.click(R.id.mainButton);
        // The removal is awaited on the backend first, so the reopened list reflects the backend's
        // state.
        Host.waitFor(() -> Host.backend().catalogue.favouritesOf(user).isEmpty(), "the favourite removed on the stand-in");
        Journeys.menu("Favourites");
        assertTrue(!Screen.texts(Host.top()).contains("Size (Regular)"));
    }

    /**
     * Group ordering asks a guest to sign in (signing up from there returns to it); a
     * blank name is refused, an order starts only with two members, and stopping it removes them.
     */
    @Test
    public void groupOrderingAsksForSignInThenKeepsTheMembers() {
        Journeys.guestAtMain();
        Journeys.menu("Group Ordering");
        SignInActivity signIn = Host.follow(SignInActivity.class);
        Host.click(R.id.signInSignUpLinkText);
        Intent signUp = Host.nextStarted();
        assertEquals("GROUP_ORDERING", signUp.getStringExtra("SIGN_IN_ACTIVITY_FRAG_INTENT"));
        Host.launch(signUp);
        Host.type(R.id.nameEditText, "Alan Turing");
        Host.type(R.id.emailEditText, "alan@example.com");
        Host.type(R.id.passwordEditText, "Secret123!");
        Host.type(R.id.msisdnEditText, "2175550142");
        Host.click(R.id.registerSubmitBtn);
        Rows.settle();
        // If the first submit left the sign-up screen open and not finishing, it is submitted once
        // more.
        if (Host.top() instanceof SignUpActivity && !Host.top().isFinishing()) {
            Host.click(R.id.registerSubmitBtn);
        }
        Intent main = Host.nextStarted();
        // The extra carries GROUP_ORDERING through sign-up, so the main screen opens on group
        // ordering.
        assertEquals("GROUP_ORDERING", main.getStringExtra("MAIN_ACTIVITY_FRAG_INTENT"));
        assertNotNull(Host.backend().accounts.byEmail("alan@example.com"));
        Host.launch(main);

        addMember("Sam");
        ListView members = Host.find(R.id.groupOrderMemberList);
        assertEquals(1, members.getAdapter().getCount());
        Host.click(R.id.startGroupOrderButton);
        // With one member the start tap launches nothing; peeking leaves the started-activity
        // queue unconsumed.
        assertEquals(null, org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        addMember("   ");
        addMember("Kim");
        List<String> shown = Screen.texts(Host.top());
        assertTrue(shown.toString(), shown.contains("Sam") && shown.contains("Kim"));
        // Only Sam and Kim are counted, so the blank name was not added.
        assertEquals(2, members.getAdapter().getCount());
        Host.click(R.id.startGroupOrderButton);
        Intent started = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // Reopening group ordering in a new main screen shows whether the members were kept.
        Host.launch(new Intent(Host.top(), MainActivity.class).putExtra("MAIN_ACTIVITY_FRAG_INTENT", "GROUP_ORDERING"));
        shown = Screen.texts(Host.top());
        assertTrue(shown.toString(), shown.contains("Sam") && shown.contains("Kim"));
        Host.click(R.id.stopGroupOrderButton);
        Journeys.menu("Group Ordering");
        assertTrue(Host.find(R.id.startGroupOrderButton).isShown());
        assertEquals(0, ((ListView) Host.find(R.id.groupOrderMemberList)).getAdapter().getCount());
    }

    /**
     * Host.type replaces the field's text, so each call enters only this name.
     */
    private static void addMember(String name) {
        Host.type(R.id.newMemberEditText, name);
        Host.click(R.id.addOrderGroupMemberButton);
    }

    /** The cart has its redeemable rewards (the store has stamp cards): its loading view is gone. */
    private static void cartLoaded() {
        // The loading view is hidden once the cart's rewards have arrived; rows are tapped only
        // after that.
        Host.waitFor(() -> !Host.find(R.id.fetchingCartLayout).isShown(), "the cart's rewards");
    }
}
