/*
 * Tests CartHelper's static methods, which store the cart through the context, so each test reads
 * back what the earlier calls wrote. The tests assume each one starts with an empty cart, as
 * Robolectric sets up a new application for each test. Lines are built by item, addon and bundle;
 * getEqualProductIndex is called on a plain list, without the stored cart.
 */
package io.jalrivik.basic.util.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import io.jalrivik.basic.util.helper.dao.CartBundledItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Cart totals, unit counts and the merging of equal cart lines, through the stored cart the
 * screens read and write.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartHelperTest {

    /**
     * The Robolectric application, through which CartHelper reads and writes the stored cart.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void totalIsVariantPlusAddonPriceTimesAddonQuantityPerUnitPlusBundles() {
        // Addon quantity counts per unit, so its price is multiplied by its own quantity and then
        // by the line's: (5 + 3) × 3 is 24, and the bundle adds 4.5 × 2, which is 9.
        CartHelper.addItem(context, item("p1", "s1", 5, 3, addon("a", 1.5, 2)));
        CartHelper.addBundleItem(context, bundle("b1", 4.5f, 2, item("p2", "s2", 1, 1)));

        // (5 + 1.5 × 2) × 3 + 4.5 × 2
        assertEquals(33.0, CartHelper.getTotal(context), 1e-9);
        // Units, not lines: 3 from the single line plus 2 bundles makes 5, so the purchase inside
        // the bundle is not counted.
        assertEquals(5, CartHelper.getItemCount(context));
    }

    @Test
    public void addingAnEqualLineSumsQuantitiesWhateverTheAddonOrder() {
        // The same addons in another order count as an equal line, so the second add raises the
        // quantity from 2 to 3.
        CartHelper.addItem(context, item("p1", "s1", 5, 2, addon("a", 1, 1), addon("b", 1, 1)));
        CartHelper.addItem(context, item("p1", "s1", 5, 1, addon("b", 1, 1), addon("a", 1, 1)));
        assertEquals(1, CartHelper.getItems(context).size());
        assertEquals(3, CartHelper.getItems(context).get(0).getQuantity());

        // Fewer addons, another variant, or a redeemed line make a line of their own.
        CartHelper.addItem(context, item("p1", "s1", 5, 1, addon("a", 1, 1)));
        // Same addons but another SKU; with the line above and the redeemed one below, three new
        // lines are added.
        CartHelper.addItem(context, item("p1", "s2", 5, 1, addon("a", 1, 1), addon("b", 1, 1)));
        CartSingleItem redeemed = item("p1", "s1", 5, 1, addon("a", 1, 1), addon("b", 1, 1));
        redeemed.setRedeemedItem(true);
        CartHelper.addItem(context, redeemed);
        // The merged line plus the three separate ones; the merged line keeps quantity 3, as none
        // of them joined it.
        assertEquals(4, CartHelper.getItems(context).size());
        assertEquals(3, CartHelper.getItems(context).get(0).getQuantity());
    }

    @Test
    public void editingALineIntoAnotherMergesThemAndOtherwiseReplacesItInPlace() {
        CartHelper.addItem(context, item("p1", "s1", 5, 2));
        CartHelper.addItem(context, item("p1", "s2", 5, 1));
        CartHelper.addItem(context, item("p3", "s3", 5, 1));

        // The line at 1 is edited to s1 with quantity 3: it joins line 0 and disappears.
        CartHelper.addItemV2(context, item("p1", "s1", 5, 3), 1);
        List<CartSingleItem> cart = CartHelper.getItems(context);
        assertEquals(2, cart.size());
        assertEquals("s1", cart.get(0).getVariant().getTypeSku());
        assertEquals(5, cart.get(0).getQuantity());
        assertEquals("p3", cart.get(1).getProductId());

        // Edited to something no other line has: replaced where it stands.
        CartHelper.addItemV2(context, item("p3", "s4", 5, 2), 1);
        cart = CartHelper.getItems(context);
        assertEquals(2, cart.size());
        assertEquals("s4", cart.get(1).getVariant().getTypeSku());
        assertEquals(2, cart.get(1).getQuantity());
    }

    @Test
    public void lookupByIdsSkipsRedeemedLinesAndMatchesRequestedAddonsAsASubset() {
        CartSingleItem redeemed = item("p1", "s1", 5, 1);
        redeemed.setRedeemedItem(true);
        // A plain list for getEqualProductIndex; nothing here goes through the stored cart.
        List<CartSingleItem> cart = Arrays.asList(
                item("p1", "s1", 5, 2, addon("a", 1, 1), addon("b", 1, 1)),
                item("p1", "s2", 5, 1),
                redeemed);

        assertEquals(0, CartHelper.getEqualProductIndex("p1", "s1", Arrays.asList(addon("a", 1, 1)), cart));
        assertEquals(-1, CartHelper.getEqualProductIndex("p1", "s1", Arrays.asList(addon("c", 1, 1)), cart));
        assertEquals(0, CartHelper.getEqualProductIndex("p1", "s1", null, cart));
        // Without a SKU only the product counts, and the last such line is taken.
        assertEquals(1, CartHelper.getEqualProductIndex("p1", null, null, cart));
    }

    @Test
    public void bundlesMergeOnlyWhenEveryPurchaseHasTheSameQuantity() {
        // The ids "b1" and "B1" still merge, so the id is compared without case, and the purchase
        // order does not count; quantities add, 1 + 2 is 3.
        CartHelper.addBundleItem(context, bundle("b1", 10f, 1, item("p1", "s1", 1, 1), item("p2", "s2", 1, 2)));
        CartHelper.addBundleItem(context, bundle("B1", 10f, 2, item("p2", "s2", 1, 2), item("p1", "s1", 1, 1)));
        assertEquals(1, CartHelper.getBundledItems(context).size());
        assertEquals(3, CartHelper.getBundledItems(context).get(0).getQuantity());

        // p2 with quantity 1 instead of 2 makes this bundle a line of its own.
        CartHelper.addBundleItem(context, bundle("b1", 10f, 1, item("p1", "s1", 1, 1), item("p2", "s2", 1, 1)));
        assertEquals(2, CartHelper.getBundledItems(context).size());
    }

    private static CartSingleItem item(String productId, String sku, double price, int quantity, CartItemAddon... addons) {
        CartItemVariant variant = new CartItemVariant();
        variant.setTypeSku(sku);
        variant.setPrice(price);
        CartSingleItem item = new CartSingleItem();
        item.setProductId(productId);
        item.setVariant(variant);
        item.setQuantity(quantity);
        // A fresh ArrayList holds the addons, so the line's list can grow, unlike Arrays.asList's
        // fixed-size list.
        item.setAddons(new ArrayList<>(Arrays.asList(addons)));
        return item;
    }

    private static CartItemAddon addon(String sku, double price, int quantity) {
        CartItemAddon addon = new CartItemAddon();
        addon.setAddonSku(sku);
        addon.setPrice(price);
        addon.setQuantity(quantity);
        return addon;
    }

    private static CartBundledItem bundle(String bundleId, float price, int quantity, CartSingleItem... purchases) {
        // The bundle price is a float, unlike the double prices of variants and addons.
        CartBundledItem bundle = new CartBundledItem();
        bundle.setBundleId(bundleId);
        bundle.setPrice(price);
        bundle.setQuantity(quantity);
        List<CartSingleItem> list = new ArrayList<>();
        Collections.addAll(list, purchases);
        bundle.setPurchases(list);
        return bundle;
    }
}
