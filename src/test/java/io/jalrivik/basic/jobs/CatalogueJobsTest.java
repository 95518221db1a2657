package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs 25-32: home, announcements, category products and search, the product grid, product
 * detail, the image viewer, bundles and favourites.
 */
@RunWith(AppRunner.class)
public class CatalogueJobsTest {

    /** Job 29: a product with a variant, an add-on and a quantity goes into the cart, priced. */
    @Test
    public void aProductWithAVariantAndAnAddOnIsAddedToTheCart() {
        Journeys.guestAtMain();
        ProductDetailActivity detail = Journeys.openProduct("Burgers", "Classic Burger");
        List<String> shown = Screen.texts(detail);
        assertTrue(shown.toString(), shown.contains("Beef patty, lettuce, tomato and house sauce") && shown.contains("$9.50 and up"));

        Host.click(R.id.productMainActionFab);
        Dialog addToCart = Host.dialog();
        Rows.tap("Large");
        Rows.tap("Choose Extras");
        Host.click(R.id.multiSelectablePlusBtn);
        Host.click(R.id.dialogBoxDoneBtn);
        Host.click(addToCart.findViewById(R.id.add2CartPlusQuantity));
        Host.click(addToCart.findViewById(R.id.add2CartBtn));

        assertTrue(Host.back() instanceof ProductsActivity);
        assertEquals("2", Host.text(R.id.cartItemCount));
        Host.click(R.id.cartActionFab);
        MainActivity main = Host.follow(MainActivity.class);
        Host.waitForText("My Cart");
        List<String> cart = Screen.texts(main);
        assertTrue(cart.toString(), cart.contains("2 items in your cart") && cart.contains("$25.00"));
    }
}
