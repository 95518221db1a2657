/*
 * Keeps the shopping cart in the app's shared preferences as Gson JSON. Single product lines and
 * bundles sit under separate keys and an extra info object under a third. Static operations read a
 * whole stored list, change it and write it back with a synchronous commit. Matching helpers
 * decide when a new line merges into a stored one: single lines by product, variant SKU and add-on
 * SKUs, bundles by bundle id and their purchases. Pricing helpers sum variant, add-on and bundle
 * prices and pick a time-based group price for a variant. View helpers fill the cart summary, show
 * amount-based reward progress and refresh redeemed reward lines from the server before handing
 * the merged cart to a listener.
 */
package io.jalrivik.basic.util.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ui.adapter.ProductSelection;
import ui.adapter.RewardsRule;

import com.annimon.stream.Stream;

import app.checkout.TaskCallback;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.RewardsCampaign;
import io.jalrivik.basic.rest.domain.cache.DurationGroup;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.rest.response.ProductDetailResponse;
import io.jalrivik.basic.rest.response.RewardsResponse;
import io.jalrivik.basic.util.helper.Rewards.RewardsHelper;
import io.jalrivik.basic.util.helper.dao.CartBundledItem;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.utils.calc.pricing.Duration;
import io.realm.RealmList;

import app.util.AppPreferences;
import app.util.DurationMatcher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import listener.CartItemChangeListener;

import app.task.RewardsFetchTask;

public class CartHelper {

    /**
     * The three preference keys of the cart, used by every reader and writer here with the same
     * preferences file; renaming one leaves data saved under the old key unread.
     */
    private static String CART_ITEMS_ADDITIONAL_INFO_PREF = "CART_ITEMS_ADDITIONAL_INFO_PREF_1.0";
    private static String CART_ITEMS_PREF = "CART_ITEMS_PREF_1.0";
    private static String CART_BUNDLED_ITEMS_PREF = "CART_BUNDLED_ITEMS_PREF_1.0";
    /**
     * Removes every line not marked redeemed from the given list in place and returns that same
     * list, so the caller's list ends up holding only reward lines. When analytics is enabled, a
     * removal event is logged for the lines taken out, priced in the business currency.
     */
    public static List<CartItem> removeNonRedeemableCartItems(List<CartItem> cartItems, FirebaseAnalytics mFirebaseAnalytics, Context context) {

        ArrayList<CartItem> nonRedeemItems = new ArrayList<>();
        for (CartItem item : cartItems) {
            if (!item.isRedeemedItem()) {
                nonRedeemItems.add(item);
            }
        }

        cartItems.removeAll(nonRedeemItems);

        // The events use the list collected before removeAll, so only what was actually dropped is
        // reported.
        if (BusinessHelper.isGoogleAnalyticsEnabled(context)) {
            sendClearCartEventToAnalytics(mFirebaseAnalytics, nonRedeemItems, AppPreferences.getBusinessCurrencyCode(context));
        }

        return cartItems;
    }

    /**
     * Drops redeemed lines and keeps the rest, without analytics. A non-empty list is changed in
     * place and returned, so callers that ignore the return value still see the removal. An empty
     * list gets a new empty list back and the argument is left as it was.
     */
    public static List<CartItem> removeRedeemableCartItems(List<CartItem> cartItems) {

        ArrayList<CartItem> redeemItems = new ArrayList<>();
        for (CartItem item : cartItems) {
            if (item.isRedeemedItem()) {
                redeemItems.add(item);
            }
        }

        if (cartItems.size() == 0 ){
            cartItems = new ArrayList<>();
        } else {
            cartItems.removeAll(redeemItems);
        }

        return cartItems;
    }

    /**
     * Logs one remove-from-cart event per single line; bundle lines are skipped. The price sent is
     * for one unit: variant price plus each add-on's price times its quantity, e.g. 4.00 plus an
     * add-on of 0.50 x2 gives 5.00. The line quantity goes in its own parameter.
     */
    private static void sendClearCartEventToAnalytics(FirebaseAnalytics mFirebaseAnalytics, ArrayList<CartItem> nonRedeemItems, String currencyCode) {
        for (CartItem item : nonRedeemItems) {
            if (item instanceof CartSingleItem) {
                CartSingleItem cartItem = (CartSingleItem) item;
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, cartItem.getProductId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getProductName());
                // A variant whose type name is "[base]", compared ignoring case, stands for the
                // product itself, so the product name is reported as the variant.
                if (cartItem.getVariant().getTypeName().equalsIgnoreCase("[base]")) {
                    bundle.putString("item_variant", cartItem.getProductName());
                } else {
                    bundle.putString("item_variant", cartItem.getVariant().getTypeName());
                }
                double price = cartItem.getVariant().getPrice();
                for (CartItemAddon addon : cartItem.getAddons()) {
                    price += addon.getPrice() * addon.getQuantity();
                }
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
                bundle.putLong(FirebaseAnalytics.Param.QUANTITY, cartItem.getQuantity());

                Bundle extraBundle = new Bundle();
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, bundle);
            }
        }
    }

    /**
     * Turns single lines into ProductSelection rows for display. The name gets " - variant"
     * appended unless the variant type name is exactly "[base]", and the line's currency string is
     * stored in the category id field.
     */
    public List<ProductSelection> getProductsList(List<CartSingleItem> cartItems) {

        List<ProductSelection> productList = new ArrayList<>();
        for(CartSingleItem cartItem : cartItems) {
            ProductSelection selection = new ProductSelection();
            String productName = cartItem.getVariant().getTypeName().equals("[base]") ? cartItem.getProductName() : cartItem.getProductName() + " - " + cartItem.getVariant().getTypeName();
            selection.setName(productName);
            selection.setQuantity(cartItem.getQuantity());
            selection.setCategoryId(cartItem.getCurrency());

            // The price here is the variant price plus each add-on's unit price counted once,
            // whatever the add-on quantity.
            double price = cartItem.getVariant().getPrice();
            String addonText = "";
            for (CartItemAddon itemAddon : cartItem.getAddons()) {
                price += itemAddon.getPrice();
                // Add-ons named "None" still add their price but get no text line. Sub-type "[x1]"
                // prints as "label - name"; other sub-types add the sub-type in brackets. Either
                // form appends " x n" only when quantity exceeds 1, e.g. "Size - Large (Cup) x 2".
                if (!itemAddon.getName().equals("None")) {
                    if (itemAddon.getSubTypeName().equals("[x1]")) {
                        String quantity = itemAddon.getQuantity() > 1 ? " x " + itemAddon.getQuantity() : "";
                        addonText += itemAddon.getLabel() + " - " + itemAddon.getName() + quantity + "\n";
                    } else {
                        String quantity = itemAddon.getQuantity() > 1 ? String.format("%s - %s (%s) x %s", itemAddon.getLabel(), itemAddon.getName(), itemAddon.getSubTypeName(), itemAddon.getQuantity()) : String.format("%s - %s (%s)", itemAddon.getLabel(), itemAddon.getName(), itemAddon.getSubTypeName());
                        addonText += quantity + "\n";
                    }
                }
            }

            String productVariant = addonText;
            // Add-on text, one entry per line, goes into the variant SKU field with the trailing
            // newline trimmed. An item with no printed add-ons gets an empty string.
            selection.setVariantSku(productVariant.trim());
            selection.setPrice(price);

            productList.add(selection);
        }
        return productList;
    }

    /**
     * Returns the variant's base price unless a time-based group applies. DurationMatcher picks
     * the durations that best match the current time and customer type. Those whose id equals a
     * group id on the variant, ignoring case, are kept. The one with the smallest priority number
     * wins, and its group's price is returned. A null or empty result at any step falls back to
     * the base price.
     */
    public static double getDurationGroupPrice(ProductVariantTypeCache productVariantType, ArrayList<Duration> durationList, String customerType, Context context) {
        Locale locale = new Locale(AppPreferences.getLanguageCode(context));
        DurationMatcher durationUtil = new DurationMatcher(locale);
        double price = productVariantType.getPrice().getAmount();

        if (durationList == null) {
            return price;
        }

        List<Duration> durations = durationUtil.getBestMatchingPriceGroup(durationList, new Date(), customerType);

        if (durations == null || durations.isEmpty()) {
            return price;
        }

        RealmList<DurationGroup> durationGroupList = productVariantType.getDurationGroupPrices();

        if (durationGroupList == null) {
            return price;
        }

        List<Duration> priorityList = new ArrayList<>();

        // A duration is added once for each group that shares its id. Extra copies do not change
        // which one sorts first.
        for (Duration duration : durations) {
            for (DurationGroup durationGroup : durationGroupList) {
                if (duration.getId().equalsIgnoreCase(durationGroup.getGroupId())) {
                    priorityList.add(duration);
                }
            }
        }

        // After this the list is sorted ascending by priority. With durations A (priority 3) and B
        // (priority 1) both priced by groups, B sorts first and its group price is returned.
        if(priorityList.isEmpty()) {
            return price;
        }

        //sort the duration based on their priorty
        Collections.sort(priorityList, (Duration d1, Duration d2) -> d1.getPriority() - d2.getPriority());

        // update the price value if there is a matching value
        for (DurationGroup durationGroup : durationGroupList) {
            // The method returns on the first group carrying the winning id, so any later group
            // with the same id is ignored.
            if (priorityList.get(0).getId().equalsIgnoreCase(durationGroup.getGroupId())) {
                price = durationGroup.getPrice();
                return price;
            }
        }

        return price;
    }

    /**
     * Decides whether an item with these duration groups should show now. With no groups at all it
     * is visible. With groups it is visible only when a duration best matching the current time
     * and customer type has an id equal to a group id, ignoring case. A null duration list or null
     * match result returns the starting answer unchanged.
     */
    public static boolean getDurationGroupVisibility(RealmList<DurationGroup> durationGroupList, ArrayList<Duration> durationList, String customerType, Context context) {
        Locale locale = new Locale(AppPreferences.getLanguageCode(context));
        DurationMatcher durationUtil = new DurationMatcher(locale);

        boolean visibility = durationGroupList == null || durationGroupList.isEmpty();

        if (durationList == null) {
            return visibility;
        }

        List<Duration> durations = durationUtil.getBestMatchingPriceGroup(durationList, new Date(), customerType);

        if (durations == null) {
            return visibility;
        }

        // The outer loop stops once visibility is true. With no groups visibility starts true, so
        // the first pass ends the loop; an empty match list skips the loop and keeps the starting
        // answer.
        for(Duration duration: durations) {
            if (durationGroupList != null && !durationGroupList.isEmpty()) {
                for (DurationGroup durationGroup : durationGroupList) {
                    if (duration.getId().equalsIgnoreCase(durationGroup.getGroupId())) {
                        visibility = true;
                        break;
                    }
                }
            }
            if (visibility) {
                break;
            }
        }
        return visibility;
    }

    /**
     * Reads bundles from their JSON key; the "[]" default gives an empty list when nothing has
     * been saved yet. Each call parses a fresh list, so changes to it are not stored until written
     * back.
     */
    public static List<CartBundledItem> getBundledItems(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        String storedItems = sharedPreferences.getString(CART_BUNDLED_ITEMS_PREF, "[]");
        return new Gson().fromJson(storedItems, new TypeToken<List<CartBundledItem>>() {}.getType());
    }

    /**
     * Same as for bundles, for single lines. The ArrayList type token lets callers change the
     * result and save it back.
     */
    public static ArrayList<CartSingleItem> getItems(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        String storedItems = sharedPreferences.getString(CART_ITEMS_PREF, "[]");
        return new Gson().fromJson(storedItems, new TypeToken<ArrayList<CartSingleItem>>(){}.getType());
    }

    /**
     * Single lines come first, then bundles, each in stored order. The result is a new list with
     * no link to storage.
     */
    public static List<CartItem> getAllCartItems(Context context) {
        ArrayList<CartSingleItem> singleItems = getItems(context);
        List<CartBundledItem> bundledItems = getBundledItems(context);
        List<CartItem> cartItems = new ArrayList<>();
        cartItems.addAll(singleItems);
        cartItems.addAll(bundledItems);
        return cartItems;
    }



    /**
     * Returns null when nothing has been saved yet, so callers must handle null; otherwise parses
     * the stored JSON object.
     */
    public static CartAdditionalInfo getCartAdditionalInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        String storedInfo = sharedPreferences.getString(CART_ITEMS_ADDITIONAL_INFO_PREF, "");

        if (!storedInfo.isEmpty()) {
            return new Gson().fromJson(storedInfo, new TypeToken<CartAdditionalInfo>(){}.getType());
        } else {
            return null;
        }
    }

    /**
     * Overwrites the stored info with the JSON of the given object; commit writes synchronously
     * before returning.
     */
    public static void setCartAdditionalInfo(Context context, CartAdditionalInfo info) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String storedInfo = new Gson().toJson(info);
        editor.putString(CART_ITEMS_ADDITIONAL_INFO_PREF, storedInfo);
        editor.commit();
    }

    /**
     * Replaces the whole stored single-line list with the given one, with no merging.
     */
    private static void saveCartItems(Context context, ArrayList<CartSingleItem> cartItems) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String storedItems = new Gson().toJson(cartItems);
        editor.putString(CART_ITEMS_PREF, storedItems);
        editor.commit();
    }

    /**
     * Replaces the whole stored bundle list with the given one, with no merging.
     */
    private static void saveBundledCartItems(Context context, List<CartBundledItem> cartItems) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String storedItems = new Gson().toJson(cartItems);
        editor.putString(CART_BUNDLED_ITEMS_PREF, storedItems);
        editor.commit();
    }

    /**
     * Empties both item lists by writing "[]" under both keys in one commit. The additional info
     * key keeps its value.
     */
    public static void resetCart(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String storedItems = "[]";
        editor.putString(CART_ITEMS_PREF, storedItems);
        editor.putString(CART_BUNDLED_ITEMS_PREF, storedItems);
        editor.commit();
    }

    /**
     * Counts units, not lines: a line with quantity 3 and a bundle with quantity 2 give 5.
     */
    public static int getItemCount(Context context) {
        int count = 0;
        List<CartSingleItem> cartItems = getItems(context);
        List<CartBundledItem> cartBundledItems = getBundledItems(context);

        for (CartSingleItem item: cartItems) {
            count += item.getQuantity();
        }

        for (CartBundledItem bundle: cartBundledItems) {
            count += bundle.getQuantity();
        }

        return count;
    }

    /**
     * True when every add-on SKU of the second list appears among the SKUs of the first. This
     * tests containment, not equality: first [A, B, C] with second [A, C] gives true, first [A]
     * with second [A, B] gives false. Order and repeated SKUs are not compared.
     */
    private static boolean isAddAddonsInSelectedCartItem(List<CartItemAddon> itemAddons, List<CartItemAddon> selectedCartItem) {

        // Collect the addon SKUs of both lists
        List<String> addons = new ArrayList<>();
        List<String> addedAdds = new ArrayList<>();

        for (CartItemAddon localAddon : itemAddons) {
            addons.add(localAddon.getAddonSku());
        }

        for (CartItemAddon addedAddon : selectedCartItem) {
            addedAdds.add(addedAddon.getAddonSku());
        }


        return addons.containsAll(addedAdds);
    }

    /**
     * Finds a non-redeemed single line by product id, narrowed by variant SKU when sku is given
     * and by add-on containment when add-ons are given. The loop does not stop on a match, so with
     * several matches the last index is returned; -1 means none.
     */
    public static int getEqualProductIndex(String productId, String sku, List<CartItemAddon> addons, List<CartSingleItem> cart) {
        int productIndexToUpdate = -1;
        for(int i = 0; i < cart.size(); i++) {
            CartSingleItem product = cart.get(i);

            //ignore the redeemable items
            if (product.isRedeemedItem()) {
                continue;
            }

            // With a null sku only the product id is compared, whatever add-ons are passed.
            if(sku != null) {
                if(addons != null && addons.size() > 0)
                {
                    if (product.getProductId().equals(productId) && product.getVariant().getTypeSku().equals(sku) && isAddAddonsInSelectedCartItem(product.getAddons(), addons)) {
                        productIndexToUpdate = i;
                    }

                }
                else {
                    if (product.getProductId().equals(productId) && product.getVariant().getTypeSku().equals(sku)) {
                        productIndexToUpdate = i;
                    }

                }
            } else {
                if(product.getProductId().equals(productId)) {
                    productIndexToUpdate = i;
                }
            }
        }
        return productIndexToUpdate;
    }

    /**
     * A cart line for a product given as a reward: one unit of the product, marked redeemed, with
     * no tax and no add-ons, in the given currency. The variant is left for the caller to set from
     * the customer's choice.
     */
    public static CartSingleItem convertProductDetailResponseToCartItem(ProductDetailResponse product, String currency) {
        CartSingleItem item = new CartSingleItem();
        item.setProductId(product.getProductId());
        item.setProductName(product.getName());
        item.setQuantity(1);
        item.setCurrency(currency);
        item.setRedeemedItem(true);
        item.setTax(0d);
        item.setAddons(new ArrayList<CartItemAddon>());
        return item;
    }

    /**
     * Applies the same matching rules as the index lookup above and returns the last matching
     * non-redeemed line itself, or null when none matches.
     */
    public static CartSingleItem checkAndGetItem(String productId, String sku, List<CartItemAddon> addons, List<CartSingleItem> cart) {
        CartSingleItem exsitingProduct = null;
        for(int i = 0; i < cart.size(); i++) {
            CartSingleItem product = cart.get(i);

            //ignore the redeemable items
            if (product.isRedeemedItem()) {
                continue;
            }
            if(sku != null) {
                if(addons != null && addons.size() > 0)
                {
                    if (product.getProductId().equals(productId) && product.getVariant().getTypeSku().equals(sku) && isAddAddonsInSelectedCartItem(product.getAddons(), addons)) {
                        exsitingProduct = product;
                    }

                }
                else {
                    if (product.getProductId().equals(productId) && product.getVariant().getTypeSku().equals(sku)) {
                        exsitingProduct = product;
                    }

                }
            } else {
                if(product.getProductId().equals(productId)) {
                    exsitingProduct  = product;
                }
            }
        }
        return exsitingProduct ;
    }

    /**
     * Finds the first line whose identity equals the given line's. The identity is
     * "productId-variantSku" followed by the add-on SKUs in sorted order. Redeemed lines are
     * compared too, so callers check that flag themselves.
     */
    public static int getEqualProductIndex(CartSingleItem otherCartItem, List<CartSingleItem> cart) {
        //ArrayList to log the id's of the cart
        List<String> cartIds = new ArrayList<>();
        cartIds.add(otherCartItem.getProductId() + "-" + otherCartItem.getVariant().getTypeSku());
        for(CartItemAddon itemAddon : otherCartItem.getAddons()) {
            cartIds.add(itemAddon.getAddonSku());
        }
        // Only the add-on part is sorted, so the product key stays first. For product P1, variant
        // S2 and add-ons B then A, the key list is [P1-S2, A, B].
        Collections.sort(cartIds.subList(1, cartIds.size()));
        //returned the matched product index
        int findProductIndex = -1;
        for(int i =0; i < cart.size(); i++) {
            //ArrayList to log the id's of the cart
            List<String> localCartIds = new ArrayList<>();
            localCartIds.add(cart.get(i).getProductId() + "-" + cart.get(i).getVariant().getTypeSku());
            // Stored lines may carry null add-ons and are treated as having none. The given line's
            // add-ons are read without that check.
            if (cart.get(i).getAddons() != null) {
                for (CartItemAddon itemAddon : cart.get(i).getAddons()) {
                    localCartIds.add(itemAddon.getAddonSku());
                }
            }
            Collections.sort(localCartIds.subList(1, localCartIds.size()));
            // Equal toString forms mean the same elements in the same order. Add-ons chosen in
            // another order still match; an extra or missing add-on does not.
            if(localCartIds.toString().equals(cartIds.toString())){
                findProductIndex = i;
                break;
            }
        }
        return findProductIndex;
    }

    /**
     * A bundle matches when its id is equal ignoring case, it has the same number of purchases,
     * and each purchase of the given bundle finds an equal line in it with the same quantity. The
     * loop continues after a match, so the last matching index is returned, or -1.
     */
    public static int getEqualProductBundleIndex(CartBundledItem otherCartItem, List<CartBundledItem> cart) {

        int findProductIndex = -1;
        for(int i = 0; i < cart.size(); i++) {

            CartBundledItem cartBundle = cart.get(i);

            if(otherCartItem.getBundleId().equalsIgnoreCase(cartBundle.getBundleId())) {

                if(cartBundle.getPurchases().size() == otherCartItem.getPurchases().size()) {

                    boolean bundlePurchasesEquals = true;

                    for(CartSingleItem otherPurchaseItem :  otherCartItem.getPurchases()) {
                        int index = getEqualProductIndex(otherPurchaseItem, cartBundle.getPurchases());
                        // A missing purchase or a differing quantity, e.g. 2 against 1, rules the
                        // bundle out at once.
                        if(index < 0 || cartBundle.getPurchases().get(index).getQuantity() != otherPurchaseItem.getQuantity() ) {
                            bundlePurchasesEquals = false;
                            break;
                        }
                    }
                    if(bundlePurchasesEquals) {
                        findProductIndex = i;
                    }
                }
            }
        }
        return findProductIndex;
    }

    /**
     * Removes the last non-redeemed line matching the given identity, then saves. When nothing
     * matches, the cart is saved unchanged. Returns the list as saved.
     */
    public static ArrayList<CartSingleItem> removeItem(Context context, String productId, String sku, List<CartItemAddon> addons) {
        ArrayList<CartSingleItem> cart = CartHelper.getItems(context);
        int productIndexToRemove = getEqualProductIndex(productId, sku, addons, cart);

        if(productIndexToRemove != -1) {
            cart.remove(productIndexToRemove);
        }

        saveCartItems(context, cart);

        return cart;

    }

    /**
     * Removes the stored bundle matching the given one by id and purchases, then saves and returns
     * the stored list.
     */
    public static List<CartBundledItem> removeBundledItem(Context context, CartBundledItem bundleToRemove) {

        List<CartBundledItem> cart = getBundledItems(context);
        int productIndexToRemove = getEqualProductBundleIndex(bundleToRemove, cart);

        if(productIndexToRemove > -1) {
            cart.remove(productIndexToRemove);
        }

        saveBundledCartItems(context, cart);

        return cart;
    }

    /**
     * Sets quantity and note on the matching non-redeemed line and saves. The line must already be
     * stored: a miss gives index -1, and cart.get then throws.
     */
    public static ArrayList<CartSingleItem> updateItem(Context context, String productId, String sku, List<CartItemAddon> addons, int quantity, String note) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        ArrayList<CartSingleItem> cart = CartHelper.getItems(context);
        int productIndexToUpdate = getEqualProductIndex(productId, sku, addons, cart);
        CartSingleItem cartItem = cart.get(productIndexToUpdate);
        cartItem.setQuantity(quantity);
        cartItem.setNote(note);
        cart.set(productIndexToUpdate, cartItem);

        String storedItems = new Gson().toJson(cart);
        editor.putString(CART_ITEMS_PREF, storedItems);
        editor.commit();
        return cart;
    }

    /**
     * Splits a mixed list by runtime type and overwrites both stored lists with the two parts,
     * keeping their relative order. Items of neither type are not saved.
     */
    public static void updateListOfCartItems(Context context, List<CartItem> cartItems) {

        List<CartSingleItem> newCartSingleItems = Stream.of(cartItems)
                .filter(cart -> cart instanceof CartSingleItem)
                .map(cart -> (CartSingleItem) cart)
                .toList();

        List<CartBundledItem> newBundledItems = Stream.of(cartItems)
                .filter(cart -> cart instanceof CartBundledItem)
                .map(cart -> (CartBundledItem) cart)
                .toList();

        updateListOfSingleCartItems(context, newCartSingleItems);
        updateListOfCartBundledItems(context, newBundledItems);
    }

    /**
     * Overwrites the stored single lines exactly as given; unlike addItem, no merging happens.
     */
    public static void updateListOfSingleCartItems(Context context, List<CartSingleItem> cartItems) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String storedItems = new Gson().toJson(cartItems);
        editor.putString(CART_ITEMS_PREF, storedItems);
        editor.commit();
    }

    /**
     * Overwrites the stored bundles exactly as given.
     */
    public static void updateListOfCartBundledItems(Context context, List<CartBundledItem> cartItems) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String storedItems = new Gson().toJson(cartItems);
        editor.putString(CART_BUNDLED_ITEMS_PREF, storedItems);
        editor.commit();
    }

    /**
     * When a matching bundle is stored, the given object itself gets the new note and quantity and
     * replaces the stored one at the same index. Without a match the list is saved as it was.
     */
    public static List<CartBundledItem> updateProductBundle(CartBundledItem bundleToUpdate, int quantity, String note  ,Context context) {
        List<CartBundledItem> cartBundles = getBundledItems(context);
        int existingBundleIndex = getEqualProductBundleIndex(bundleToUpdate, cartBundles);

        if(existingBundleIndex > -1) {
            bundleToUpdate.setNote(note);
            bundleToUpdate.setQuantity(quantity);
            cartBundles.set(existingBundleIndex, bundleToUpdate);
        }

        saveBundledCartItems(context, cartBundles);

        return cartBundles;
    }

    /**
     * Adds a single line, merging it into an equal stored line by identity. On a merge the new
     * object replaces the stored one with the summed quantity, so its note and other fields win:
     * stored quantity 2 plus new quantity 3 leaves one line of 5. Redeemed lines are always
     * appended as separate lines.
     */
    public static void addItem(Context context, CartSingleItem cartItem) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        ArrayList<CartSingleItem> cart = getItems(context);

        // If redeemable item dont append quantity
        if (!cartItem.isRedeemedItem()) {
            int productIndexToUpdate = getEqualProductIndex(cartItem, cart);

            // The identity search also returns redeemed lines. Checking the flag keeps a regular
            // item from merging into a reward line; in that case it is appended.
            if (productIndexToUpdate >= 0 && !cart.get(productIndexToUpdate).isRedeemedItem()) {
                //one or more item with same  skus and addon skus exists
                //update quantity of the first occurrence and move on
                CartSingleItem existingCartItem = cart.get(productIndexToUpdate);
                cartItem.setQuantity(existingCartItem.getQuantity() + cartItem.getQuantity());
                cart.set(productIndexToUpdate, cartItem);
            } else {
                cart.add(cartItem);
            }
        } else {
            cart.add(cartItem);
        }

        String storedItems = new Gson().toJson(cart);
        editor.putString(CART_ITEMS_PREF, storedItems);
        editor.commit();
    }

    /**
     * Saves an edited line back at position, and a redeemed line is appended. Otherwise, if
     * another line already has the edited identity, that line takes the edited object with both
     * quantities summed and the line at position is removed. If the match is the line at position,
     * it is replaced. With no match, the line is replaced only when position is inside the list.
     */
    public static void addItemV2(Context context, CartSingleItem cartItem, int position) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        ArrayList<CartSingleItem> cart = getItems(context);

        if(cartItem.isRedeemedItem()) {
            cart.add(cartItem);
        } else {
            int productIndexToUpdate = getEqualProductIndex(cartItem, cart);
            if (productIndexToUpdate >= 0) {
                if (productIndexToUpdate != position) {
                    //one or more item with same  skus and addon skus exists
                    //update quantity of the first occurrence and move on
                    CartSingleItem existingCartItem = cart.get(productIndexToUpdate);
                    cartItem.setQuantity(existingCartItem.getQuantity() + cartItem.getQuantity());
                    cart.set(productIndexToUpdate, cartItem);
                    // set runs before remove, so the found index still points at the right line
                    // even when position comes before it.
                    cart.remove(position);
                } else {
                    cart.set(productIndexToUpdate, cartItem);
                }
            } else {
                if((cart.size() - 1) >= position) {
                    cart.set(position, cartItem);
                }
            }
        }

        String storedItems = new Gson().toJson(cart);
        editor.putString(CART_ITEMS_PREF, storedItems);
        editor.commit();
    }

    public static void addItem(Context context, CartBundledItem cartItem) {}

    /**
     * Adds a bundle, merging it into an equal stored bundle by summing quantities; the new object
     * replaces the stored one. Redeemed bundles are appended without merging. The stored list is
     * copied into a new ArrayList before it is changed.
     */
    public static void addBundleItem(Context context, CartBundledItem cartItem) {
        List<CartBundledItem> cartBundles = new ArrayList<>(getBundledItems(context));

        if(!cartItem.isRedeemedItem()) {
            int bundleIndexToUpdate = getEqualProductBundleIndex(cartItem, cartBundles);

            if(bundleIndexToUpdate >= 0) {
                cartItem.setQuantity(cartBundles.get(bundleIndexToUpdate).getQuantity() + cartItem.getQuantity());
                cartBundles.set(bundleIndexToUpdate, cartItem);
            } else {
                cartBundles.add(cartItem);
            }
        } else {
            cartBundles.add(cartItem);
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(AppPreferences.preferencesName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String storedItems = new Gson().toJson(cartBundles);

        editor.putString(CART_BUNDLED_ITEMS_PREF, storedItems);
        editor.commit();
    }

    /**
     * Computes the total from storage. Each single line costs the variant price plus add-on price
     * times add-on quantity, times the line quantity; each bundle costs its price times its
     * quantity. Example: variant 5.00 with one add-on 1.50 x2 is 8.00 a unit, so quantity 3 adds
     * 24.00.
     */
    public static double getTotal(Context context) {
        List<CartSingleItem> cartItems = getItems(context);
        List<CartBundledItem> cartBundledItems = getBundledItems(context);
        double cartTotal = 0;
        for (CartSingleItem item: cartItems) {
            double price = item.getVariant().getPrice();
            for (CartItemAddon addon : item.getAddons()) {
                price += addon.getPrice() * addon.getQuantity();
            }
            cartTotal += item.getQuantity() * price;
        }

        for (CartBundledItem bundledItem: cartBundledItems) {
            cartTotal += bundledItem.getPrice() * bundledItem.getQuantity();
        }

        return cartTotal;
    }

    /**
     * Fills the cart summary from the given list rather than from storage. The unit count and
     * total use the same sums as getItemCount and getTotal. The total text is set even when cart
     * prices are disabled, only hidden.
     */
    public static void setCartItemInfoView(Context context, View cartView, List<CartItem> cartItems) {
        TextView cartItemCountText = (TextView) cartView.findViewById(R.id.cartItemCountText);
        TextView cartTotalText = (TextView) cartView.findViewById(R.id.cartTotalText);

        LinearLayout rewardPendingLayout = (LinearLayout) cartView.findViewById(R.id.rewardPendingLayout);
        LinearLayout rewardsEnrolledLayout = (LinearLayout) cartView.findViewById(R.id.rewardsEnrolledLayout);

        TextView rewardPendingText = (TextView) cartView.findViewById(R.id.rewardPendingText);
        TextView rewardEnrolledText = (TextView) cartView.findViewById(R.id.rewardEnrolledText);

        if (BusinessHelper.OrderHeadConfigs.isCartPriceDisabled(context)) {
            cartTotalText.setVisibility(View.GONE);
        }
        double cartTotal = 0;
        int countItems = 0;
        for (CartItem cartItem: cartItems) {

            if (cartItem instanceof CartSingleItem) {
                CartSingleItem singleCartItem = (CartSingleItem) cartItem;
                countItems += singleCartItem.getQuantity();
                double price = singleCartItem.getVariant().getPrice();

                for (CartItemAddon addon : singleCartItem.getAddons()) {
                    price += addon.getPrice() * addon.getQuantity();
                }
                cartTotal += singleCartItem.getQuantity() * price;
            }

            if (cartItem instanceof CartBundledItem) {
                CartBundledItem cartBundledItem = (CartBundledItem) cartItem;
                countItems += cartItem.getQuantity();
                cartTotal += cartBundledItem.getQuantity() * cartBundledItem.getPrice();
            }
        }


        //reward section
        if (validateRewardsEligibility(context)) {
            double amountThreashold = 0;
            double discountTotal = 0;
            boolean isDiscountCampainFound = false;

            // All amount-based discount rules are summed, both amounts and thresholds, through
            // BigDecimal built from strings so the decimal sums pick up no binary float drift.
            // With thresholds 20 and 30 and amounts 2 and 3, a cart of 35 shows 15 pending for a 5
            // discount, and a cart of 50 or more shows enrolled for 5.
            for (RewardsRule rule : AppPreferences.getReservedRewardsList(context).getRules()) {
                if (rule.getRuleType().name().equalsIgnoreCase(RewardsCampaign.RewardsRuleType.AMOUNT_BASED_DISCOUNT_RULE.name())) {
                    isDiscountCampainFound = true;
                    discountTotal = new BigDecimal(String.valueOf(discountTotal)).add(new BigDecimal(String.valueOf(rule.getAmount()))).doubleValue();
                    amountThreashold = new BigDecimal(String.valueOf(amountThreashold)).add(new BigDecimal(String.valueOf(rule.getThreshold()))).doubleValue();
                }
            }

            // When the user is eligible but no amount-based rule exists, neither reward layout is
            // changed here.
            if (isDiscountCampainFound) {
                if (new BigDecimal(String.valueOf(cartTotal)).compareTo(new BigDecimal(String.valueOf(amountThreashold))) >= 0) {
                    String rewardText = String.format(context.getResources().getString(R.string.my_cart_items_successfully_enrolled_for_discount), AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(discountTotal))));
                    rewardEnrolledText.setText(Html.fromHtml(rewardText));
                    rewardPendingLayout.setVisibility(View.GONE);
                    rewardsEnrolledLayout.setVisibility(View.VISIBLE);
                } else {
                    BigDecimal discountAmount = new BigDecimal(String.valueOf(amountThreashold)).subtract(new BigDecimal(String.valueOf(cartTotal)));
                    String rewardText = String.format(context.getResources().getString(R.string.my_cart_string_pending_amout_to_get_discount), AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(discountAmount.doubleValue()))), AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(discountTotal))));
                    rewardPendingText.setText(Html.fromHtml(rewardText));
                    rewardsEnrolledLayout.setVisibility(View.GONE);
                    rewardPendingLayout.setVisibility(View.VISIBLE);

                }
            }
        } else {
            rewardsEnrolledLayout.setVisibility(View.GONE);
            rewardPendingLayout.setVisibility(View.GONE);
        }


        String cartText = "";

        // The singular text appears only for one line of quantity 1. One line of quantity 3 uses
        // the plural with the summed count, and an empty list shows the plural with 0.
        if (cartItems.size() == 1) {
            if (cartItems.get(0).getQuantity() == 1) {
                cartText = cartView.getResources().getString(R.string.product_screen_item_in_cart_text);
            } else {
                cartText = String.format(cartView.getResources().getString(R.string.product_screen_items_in_cart_text), String.valueOf(countItems));
            }
        } else {
            cartText = String.format(cartView.getResources().getString(R.string.product_screen_items_in_cart_text), String.valueOf(countItems));
        }
        cartItemCountText.setText(cartText);
        cartTotalText.setText(AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(cartTotal))));
    }

    /**
     * Builds checkout lines from the stored single lines only; bundles are not included. Each
     * add-on's SKU is sent except those named "None", and add-on quantities are not passed.
     */
    public static List<CheckoutItem> getUpdatedCheckoutItems(Context context) {
        List<CartSingleItem> cartItems = getItems(context);
        List<CheckoutItem> checkoutItems = new ArrayList<>();
        for (CartSingleItem item: cartItems) {
            CheckoutItem checkoutItem = new CheckoutItem();
            checkoutItem.setProductId(item.getProductId());
            checkoutItem.setQuantity(item.getQuantity());
            checkoutItem.setVariantId(item.getVariant().getTypeSku());
            checkoutItem.setNote(item.getNote());
            List<String> addOnSubTypeIds = new ArrayList<>();
            for (CartItemAddon addon: item.getAddons()) {
                if (!addon.getName().equals("None")) {
                    addOnSubTypeIds.add(addon.getAddonSku());
                }
            }
            checkoutItem.setAddOnSubTypeIds(addOnSubTypeIds);
            checkoutItems.add(checkoutItem);
        }
        return checkoutItems;
    }

    /**
     * Shows the cart content or the empty state for the given list and hides the loading layout.
     * Both reward close buttons open the dialog for clearing reserved rewards, passing the same
     * view and list so it can re-render.
     */
    public static void renderCartView(Context context, View view, List<CartItem> cartItems) {
        FrameLayout cartContent = view.findViewById(R.id.cartContent);
        final LinearLayout myCartEmpty = view.findViewById(R.id.myCartEmpty);
        LinearLayout fetchingCartLayout = view.findViewById(R.id.fetchingCartLayout);
        LinearLayout removeRewardsCloseBtn = view.findViewById(R.id.removeRewardsCloseBtn);
        LinearLayout removeRewardsSuccessCloseBtn = view.findViewById(R.id.removeRewardsSuccessCloseBtn);

        removeRewardsSuccessCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                renderRemoveRewardsDialog(context, view, cartItems);
            }
        });

        removeRewardsCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                renderRemoveRewardsDialog(context, view, cartItems);
            }
        });

        // Both panels are hidden first, then the branch below shows one of them.
        myCartEmpty.setVisibility(View.GONE);
        cartContent.setVisibility(View.GONE);

        if (!cartItems.isEmpty()) {
            myCartEmpty.setVisibility(View.GONE);
            cartContent.setVisibility(View.VISIBLE);
            fetchingCartLayout.setVisibility(View.GONE);
            setCartItemInfoView(context, view, cartItems);
        } else {
            cartContent.setVisibility(View.GONE);
            myCartEmpty.setVisibility(View.VISIBLE);
            fetchingCartLayout.setVisibility(View.GONE);
            LinearLayout rewardPendingLayout = (LinearLayout) view.findViewById(R.id.rewardPendingLayout);
            LinearLayout rewardsEnrolledLayout = (LinearLayout) view.findViewById(R.id.rewardsEnrolledLayout);
            TextView rewardPendingText = (TextView) view.findViewById(R.id.rewardPendingText);

            //check if user is eligible for reward
            boolean isRewardEligible = validateRewardsEligibility(context);
            rewardsEnrolledLayout.setVisibility(View.GONE);
            rewardPendingLayout.setVisibility(View.GONE);
            if (isRewardEligible) {
                double amountThreashold = 0;
                double discountTotal = 0;
                boolean isDiscountCampainFound = false;

                for (RewardsRule rule : AppPreferences.getReservedRewardsList(context).getRules()) {
                    if (rule.getRuleType().name().equalsIgnoreCase(RewardsCampaign.RewardsRuleType.AMOUNT_BASED_DISCOUNT_RULE.name())) {
                        isDiscountCampainFound = true;
                        discountTotal = new BigDecimal(String.valueOf(discountTotal)).add(new BigDecimal(String.valueOf(rule.getAmount()))).doubleValue();
                        amountThreashold = new BigDecimal(String.valueOf(amountThreashold)).add(new BigDecimal(String.valueOf(rule.getThreshold()))).doubleValue();
                    }
                }
                // With an empty cart the whole summed threshold is still owed, so it is shown as
                // the pending amount.
                if (isDiscountCampainFound) {
                    // the cart is empty, so the whole threshold is still pending
                    double discountAmount = new BigDecimal(String.valueOf(amountThreashold)).doubleValue();
                    String rewardText = String.format(context.getResources().getString(R.string.my_cart_string_pending_amout_to_get_discount), AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(discountAmount))), AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(discountTotal))));
                    rewardPendingText.setText(Html.fromHtml(rewardText));
                    rewardsEnrolledLayout.setVisibility(View.GONE);
                    rewardPendingLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Asks whether to drop the reserved rewards. Confirming clears the reserved list in
     * preferences before re-rendering, so the re-render checks eligibility against the cleared
     * list. The close icon only dismisses.
     */
    private static void renderRemoveRewardsDialog(Context context, View cartView, List<CartItem> cartItems) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.clear_rewards_cart_dialog, null);

        dialogBuilder.setView(dialogView);

        final android.app.AlertDialog alertDialog = dialogBuilder.create();
        ImageView removeItemDialogClose = (ImageView) dialogView.findViewById(R.id.removeItemDialogClose);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogTitle);
        TextView removeItemMessage = (TextView) dialogView.findViewById(R.id.removeItemMessage);
        Button removeItemButton = (Button) dialogView.findViewById(R.id.removeItemButton);
        LinearLayout progressCircleArea = (LinearLayout) dialogView.findViewById(R.id.progressCircleArea);

        //anon function to dismiss dialog
        removeItemDialogClose.setOnClickListener((view) -> alertDialog.dismiss());
        removeItemButton.setOnClickListener((view) -> {
            AppPreferences.clearReservedRewardsList(context);
            renderCartView(context, cartView, cartItems);
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Reward display needs all of these: rewards enabled for the business, a non-empty user token,
     * an account enrolled in rewards, and a reserved rewards list with at least one rule. The &&
     * chain stops at the first false check, so getRules is called only once the list is known to
     * be non-null.
     */
    private static boolean validateRewardsEligibility(Context context) {
        return BusinessHelper.isRewardsEnabledBusiness(context) &&
                !AppPreferences.getUserToken(context).isEmpty() &&
                AppPreferences.getUserAccountDetails(context).isEnrolledForRewards() &&
                AppPreferences.getReservedRewardsList(context) != null &&
                AppPreferences.getReservedRewardsList(context).getRules() != null &&
                !AppPreferences.getReservedRewardsList(context).getRules().isEmpty();
    }

    /**
     * Swaps the cart panels for the loading layout and fetches rewards for the preferred store and
     * user token. The context must be an Activity, since it is cast for the task and for
     * RewardsHelper. On a RewardsResponse the redeemable lines are merged into cartItems and
     * saved, and the listener gets the merged list. Any other result shows a short error message.
     */
    public static void updateCartViewWithRedeemableItem(Context context, View cartView, List<CartItem> cartItems, CartItemChangeListener listener) {
        //Hide the cart views and show the loading view while rewards are fetched
        FrameLayout cartContent = cartView.findViewById(R.id.cartContent);
        LinearLayout myCartEmpty = cartView.findViewById(R.id.myCartEmpty);
        LinearLayout fetchingCartLayout = cartView.findViewById(R.id.fetchingCartLayout);

        myCartEmpty.setVisibility(View.GONE);
        cartContent.setVisibility(View.GONE);
        fetchingCartLayout.setVisibility(View.VISIBLE);

        RewardsFetchTask fetchRewards = new RewardsFetchTask((Activity) context, AppPreferences.getPreferredStore(context), AppPreferences.getUserToken(context), new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                if (result instanceof RewardsResponse) {
                    RewardsResponse response = (RewardsResponse) result;
                    RewardsHelper helper = new RewardsHelper((Activity) context);
                    ArrayList<CartSingleItem> redeamableCartItems = helper.convertRewardResponseToCart(response);

                    List<CartItem> updatedCartItems = updateLocalCartIfRewardItemIsNotPresent(cartItems, redeamableCartItems, context);
                    listener.onCartItemsChanged(updatedCartItems);
                } else {
                    AppPreferences.showShortMessage("Oops! Error Occurred while getting your reward items, please try again", (Activity) context);
                }
            }
        });

        fetchRewards.execute("");
    }

    /**
     * Drops redeemed lines from localCartItem in place. It then appends each reward line whose
     * reservation id no remaining local line carries, compared ignoring case. The caller's list is
     * changed and returned, and storage is overwritten to match. With no reward lines, the cart is
     * saved without any.
     */
    private static List<CartItem> updateLocalCartIfRewardItemIsNotPresent(List<CartItem> localCartItem, ArrayList<CartSingleItem> redeamableCartItemResponse, Context context) {
        removeRedeemableCartItems(localCartItem);
        //check if redeemalbe cart item is empty
        if (redeamableCartItemResponse.size() == 0) {

            //no item in response hence save the cart without reward items
            updateListOfCartItems(context, localCartItem);
        } else {
            for (CartItem remoteCartItem : redeamableCartItemResponse) {
                boolean isItemFound = false;
                for (CartItem localCartItemPart : localCartItem) {
                    // Local lines without a reservation id never count as a match.
                    if (localCartItemPart.getReservationId() != null) {
                        if (localCartItemPart.getReservationId().equalsIgnoreCase(remoteCartItem.getReservationId())) {
                            isItemFound = true;
                        }
                    }
                }

                //reward response is not found in local cart
                //update local cart
                if (localCartItem.size() == 0 || !isItemFound) {
                    // An empty local list takes every reward line whatever the match result.
                    localCartItem.add(remoteCartItem);
                }

                // Storage is rewritten after each reward line, so the last write holds the full
                // merged list.
                updateListOfCartItems(context, localCartItem);
            }
        }

        return localCartItem;
    }
}
