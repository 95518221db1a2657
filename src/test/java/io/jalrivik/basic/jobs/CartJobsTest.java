package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.productbundle.ProductBundleActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The cart. Its edit (product detail opened from the cart) is in CatalogueJobsTest and
 * its redeemed rewards in RewardsJobsTest.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class CartJobsTest {

    /**
     * At the store that recommends: items with their quantity and note, one removed; checkout
     * offers the stand-in's recommendations for what the cart lacks, and "no thanks" goes on to
     * the sign-in that checkout asks a guest for.
     */
    @Test
    public void itemsShowQuantityAndNoteOneIsRemovedAndCheckoutOffersTheStandInsRecommendations() {
        Journeys.guestAtStoreList();
        Journeys.pickStore("Harbour Kitchen Lakeside");
        ProductDetailActivity fries = Journeys.openProduct("Sides", "Fries");
        Journeys.addToCart(1);
        closeAfterRecommendations(fries);
        Host.top().onBackPressed();
        Host.back();

        ProductDetailActivity burger = Journeys.openProduct("Burgers", "Classic Burger");
        Host.click(R.id.productMainActionFab);
        Dialog add = Host.dialog();
        Host.click(add.findViewById(R.id.add2CartPlusQuantity));
        Host.click(add.findViewById(R.id.add2CartAddItemNoteBtn));
        Host.type(R.id.add2CartItemNote, "No onions");
        Host.click(R.id.add2CartUpdateNoteBtn);
        Host.click(add.findViewById(R.id.add2CartBtn));
        closeAfterRecommendations(burger);
        Host.click(R.id.cartActionFab);
        MainActivity cart = Host.follow(MainActivity.class);
        Host.waitForText("$3.25 x 1");
        List<String> shown = Screen.texts(cart);
        assertTrue(shown.toString(), shown.contains("3 items in your cart") && shown.contains("$9.50 x 2")
                && shown.contains("No onions") && shown.contains("$3.25 x 1"));

        Host.click(Shopper.near("Fries", R.id.cartItemRemove));
        Host.click(R.id.removeItemButton);
        Host.waitForText("2 items in your cart");
        assertFalse(Screen.texts(cart).contains("Fries"));

        Host.click(R.id.checkoutBtnArea);
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.recommendation) != null, "the recommendations");
        Host.waitForText("Cola");
        shown = Screen.texts(cart);
        assertTrue(shown.toString(), shown.contains("Fries") && shown.contains("Veggie Burger"));
        String asked = Host.backend().lastCall("POST", "/business/HK-LAKESIDE/recommendations/checkout").body;
        assertTrue(asked, asked.contains("\"productId\":\"p-classic-burger\"") && !asked.contains("p-fries"));
        Host.click(R.id.skipRecommendation);
        Intent signIn = Host.nextStarted();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("CART", signIn.getStringExtra("SIGN_IN_ACTIVITY_FRAG_INTENT"));
    }

    /** With Facebook analytics on, a cart that holds only a bundle checks out to the sign-in a guest is asked for. */
    @Test
    public void aCartOfABundleAloneChecksOutWithFacebookAnalyticsOn() {
        Runnable undo = Host.backend().business.setStoreField("HK-DOWNTOWN", "storeFrontConfigurations",
                "{\"configs\":[{\"name\":\"Facebook.Analytics.Enabled\",\"value\":\"true\"}],\"showTaxInclusiveProductPrices\":false}");
        try {
            MainActivity main = Journeys.guestAtMain();
            Rows.tap("Burger Meal");
            ProductBundleActivity bundle = Host.follow(ProductBundleActivity.class);
            CatalogueJobsTest.plus("Classic Burger");
            CatalogueJobsTest.plus("Fries");
            ((TabLayout) bundle.findViewById(R.id.categoryTabs)).getTabAt(2).select();
            Host.idle();
            CatalogueJobsTest.plus("Cola");
            Host.click(R.id.addToCartButton);
            Host.back();
            Host.launch(new Intent(main, MainActivity.class).putExtra("SHOW_MY_CART", "SHOW_MY_CART"));
            Host.waitForText("1 item in your cart");

            Host.click(R.id.checkoutBtnArea);
            assertEquals(SignInActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        } finally {
            undo.run();
        }
    }

    /** A cart line whose product has no variant left since (store picked again, back on the cart): edit closes the product screen. */
    @Test
    public void editingALineWhoseProductHasNoVariantLeftClosesTheProductScreen() {
        Journeys.guestAtMain();
        Journeys.openProduct("Sides", "Fries");
        Journeys.addToCart(1);
        Host.back();
        Host.click(R.id.cartActionFab);
        MainActivity cart = Host.follow(MainActivity.class);
        Host.waitForText("$3.25 x 1");

        // the merchant limits every variant to a duration group that the store doesn't have
        Runnable undo = Host.backend().catalogue.setVariantsField("p-fries", "disabledGroups", "[{\"groupId\":\"lunch\"}]");
        try {
            Journeys.menu("Change Store");
            Host.follow(BusinessStoresActivity.class);
            RecyclerView stores = Host.find(R.id.businessStores);
            Host.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 0, "the store list");
            Journeys.pickStore("Harbour Kitchen Downtown");
            Host.top().onBackPressed();
            assertEquals(cart, Host.back());
            Host.waitForText("$3.25 x 1");

            Host.click(Shopper.near("Fries", R.id.cartItemEdit));
            ProductDetailActivity fries = Host.follow(ProductDetailActivity.class);
            assertTrue(fries.isFinishing());
            assertEquals(null, Host.dialog());
        } finally {
            undo.run();
        }
    }

    /** After adding: the recommendations the store offers are skipped until the product screen closes; back on the category. */
    private static void closeAfterRecommendations(Activity detail) {
        Host.waitFor(() -> {
            if (!detail.isFinishing() && Screen.withText("Skip") != null) {
                Host.click(R.id.skipRecommendation);
            }
            return detail.isFinishing();
        }, "the product screen to close");
        Host.back();
    }
}
