/*
 * Runs the checkout preflight as an AsyncTask. onPreExecute swaps the checkout button for a
 * progress area, doInBackground fetches the business details for the stored business id and device
 * timezone, and onPostExecute routes the result. A business-details response is saved, sometimes
 * after a catalog fetch, and then passes through the mid-migration, purchasing-allowed,
 * account-verification, cart re-validation, minimum-version, app-expiry and privacy-consent checks
 * before a collection method is chosen and CheckoutActivity is started. The dialogs and
 * cart-rewrite helpers share the activity, dataAccess, cartAdapter, cartView and businessInfo
 * fields, and the progress views are assigned only in showProgress, so onPreExecute must run
 * before any other method touches them.
 */
package app.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.EmailVerificationActivity;
import io.jalrivik.basic.activity.MobileNumberVerificationActivity;
import io.jalrivik.basic.rest.AppUpdateInfo;
import io.jalrivik.basic.rest.MidMigrationInfo;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.AdditionalInfo;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.DeliverySettings;
import io.jalrivik.basic.rest.domain.DeliverySupportedAreaType;
import io.jalrivik.basic.rest.domain.PickupOption;
import io.jalrivik.basic.rest.domain.cache.PostalCodeCache;
import io.jalrivik.basic.rest.domain.cache.ProductBundleCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.helper.BusinessCacheDateAccessHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartBundledItem;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.basic.util.helper.dao.DataPrivacyData;
import io.jalrivik.basic.util.helper.dao.PickupMethodSubType;
import io.jalrivik.basic.util.helper.reorder.CartAddonReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonSubTypesReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonTypeReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderBundleItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderChangedItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderProductItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderStatus;
import io.jalrivik.basic.util.helper.reorder.flow.ProductBasicDetailsReOrderHandler;

import io.realm.Realm;

import util.AppUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

import cache.CacheDataAccess;
import app.melvitro.RealmProvider;
import app.util.CollectionUtils;

import pricing.CartReOrderPriceHelper;

import ui.adapter.CartAdapter;
import ui.adapter.CartReOrderAdapter;

/**
 * onPostExecute handles a BusinessInfoResponse, an ErrorResponse or null as the background result;
 * the String arguments given to execute are never read. The instance is also passed as the
 * item-click listener of the pickup options list built in showPickUpOptionsDialog.
 */
public class CheckoutLoader extends AsyncTask<String, Activity, Object> implements
        AdapterView.OnItemClickListener {
    private static final String TAG = CheckoutLoader.class.getSimpleName();
    /**
     * Assigned in doInBackground, where it is opened and closed at once, and again in
     * importPostalCodes, whose async transaction callbacks close the instance held here.
     */
    private Realm realm;

    /**
     * Supplies product and bundle lookups by id for cart re-validation, and decides whether postal
     * codes are imported after each result.
     */
    private CacheDataAccess dataAccess;
    private CartAdapter cartAdapter;
    private View cartView;
    /**
     * Created in the constructor and handed to CatalogFetchTask when the business config asks for
     * a catalog fetch on checkout.
     */
    private BusinessCacheDateAccessHelper cacheHelper;
    /**
     * Holds the whole text of the postal-code asset between the read and the async Realm insert;
     * it keeps its previous value, null on the first run, when the asset cannot be opened.
     */
    private String postalCodeSource;
    /**
     * Null until saveBusinessAndProceed stores the converted response; proceedByCollectionMethod
     * and buildReorderItems read this field rather than a parameter, so both depend on that save
     * having happened first.
     */
    private BusinessInfo businessInfo;

    /**
     * The system layout inflater; only the privacy consent dialog uses it, while the other dialogs
     * take the activity's inflater.
     */
    private LayoutInflater inflater;

    Activity activity;
    private TextView processingText;


    /**
     * Assigned from the activity layout in showProgress; every branch that ends the flow early
     * makes checkoutBtnArea visible again and hides progressCircleArea.
     */
    LinearLayout progressCircleArea, checkoutBtnArea;


    /**
     * Gate that runs before a collection method is picked. An app-update notice with a newer
     * version blocks checkout with the expiry dialog. Otherwise the first storefront config named
     * Cart.OnCheckout.Popup is shown as a consent dialog, and only its positive button continues.
     * With no such config the flow goes straight to proceedByCollectionMethod.
     */
    private void showPrivacyConsentOrProceed(
            final BusinessInfo businessInfo,
            final boolean isDeliverySupported,
            final boolean isPickupSupported,
            final boolean isReservationsEnabled) {

        Optional<AppUpdateInfo> appUpdateNotificationInfo = BusinessHelper.OrderHeadConfigs.isAppUpdateNotificationEnabled(activity);
        // Expired only when update info exists and its version is greater than 297; a notice
        // carrying 300 blocks checkout, while one carrying 297 lets the flow continue.
        boolean isAppExpired = appUpdateNotificationInfo.isPresent() && 297 < appUpdateNotificationInfo.get().getAppVersion();

        if (isAppExpired) {
            showAppExpiredDialog(appUpdateNotificationInfo.get().getMessage().getEn(), appUpdateNotificationInfo.get().getPlayStoreUrl());
            return;
        }

        if (businessInfo.getStoreFrontConfigurations() != null &&
                businessInfo.getStoreFrontConfigurations().getConfigs() != null) {


            // Names are matched case-insensitively and only the first matching config is used;
            // later matches are ignored.
            AdditionalInfo info = Stream
                    .of(businessInfo.getStoreFrontConfigurations().getConfigs())
                    .filter(info2 -> isCheckoutPopupInfo(info2))
                    .findFirst()
                    .orElse(null);

            if (info != null) {
                // The config value is a JSON document that Gson turns into the popup's title, body
                // URL and button data.
                DataPrivacyData data = new Gson().fromJson(info.getValue(), DataPrivacyData.class);

                // The language code is the key into the localised title and button-label maps
                // below.
                String language = AppUtils.getLanguageCode(activity);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View customLayout = inflater.inflate(R.layout.privacy_data_consent_dialog, null);
                builder.setView(customLayout);

                final AlertDialog dialog = builder.create();
                // Touching outside does not dismiss, so the user has to answer through one of the
                // buttons.
                dialog.setCanceledOnTouchOutside(false);

                TextView popupTitle = (TextView) customLayout.findViewById(R.id.popupTitle);
                popupTitle.setText(data.getPopupTitle().get(language));

                WebView contentBody = (WebView) customLayout.findViewById(R.id.contentBody);
                contentBody.loadUrl(data.getBodyContentUrl());

                DataPrivacyData.DataPrivacyButtonData positiveButtonData = data.getPositiveButton();
                Button positiveBtn = (Button) customLayout.findViewById(R.id.positiveButton);
                positiveBtn.setText(positiveButtonData.getText().get(language));

                DataPrivacyData.DataPrivacyButtonData negativeButtonData = data.getNegativeButton();
                Button negativeBtn = (Button) customLayout.findViewById(R.id.negativeButton);

                // The negative button is set up only when the config defines one; otherwise it
                // keeps whatever visibility the layout gives it.
                if (negativeButtonData != null) {
                    negativeBtn.setText(negativeButtonData.getText().get(language));
                    negativeBtn.setVisibility(View.VISIBLE);
                }

                positiveBtn.setOnClickListener(
                        (v) -> onPrivacyAccepted(dialog, isDeliverySupported, isPickupSupported, isReservationsEnabled, v));

                // Declining only closes the dialog, and this checkout attempt ends without
                // choosing a collection method.
                negativeBtn.setOnClickListener((v) -> dismissDialog(dialog, v));

                dialog.show();

                // Returning here leaves the rest of the flow to the positive button's handler,
                // onPrivacyAccepted.
                return;
            }
        }

        proceedByCollectionMethod(isDeliverySupported, isPickupSupported, isReservationsEnabled);

    }

    /**
     * Restores the checkout button, then sends an unverified user to verification before any cart
     * work. Mobile verification is checked before email verification, so a user missing both is
     * sent to the mobile screen first. When no verification is required the flow continues in
     * reviewCartOrProceed; when a verification screen is started, this run of the flow stops
     * there.
     */
    private void startVerificationOrCheckout(final BusinessInfo businessInfo) {
        progressCircleArea.setVisibility(View.GONE);
        checkoutBtnArea.setVisibility(View.VISIBLE);

        boolean isMobileVerified = AppUtils.isMobileNumberVerified(activity);
        // An absent email-verification state counts as not verified.
        boolean isEmailVerified = AppUtils.isEmailVerified(activity).orElse(false);

        Intent parentIntent;

        if (businessInfo.isConsumerMsisdnVerificationEnabled() && !isMobileVerified) {
            parentIntent = new Intent(activity, MobileNumberVerificationActivity.class);
            parentIntent.putExtra("MOBILE_VERIFICATION_PURCHASE_SEND", "MOBILE_VERIFICATION_PURCHASE_SEND");
        } else if (businessInfo.isConsumerEmailVerificationEnabled() && !isEmailVerified) {
            parentIntent = new Intent(activity, EmailVerificationActivity.class);
            parentIntent.putExtra("EMAIL_VERIFICATION_TRIGGER_POINT", "EMAIL_VERIFICATION_FROM_CHECKOUT");
        } else {
            reviewCartOrProceed(businessInfo);
            return;
        }

        activity.startActivity(parentIntent);
    }


    /**
     * The purchasing flag from the freshly saved business info decides between the verification
     * path and the purchase-disabled message, which also restores the button and hides the
     * progress views.
     */
    private void proceedIfPurchasingAllowed(final BusinessInfo businessInfo) {
        if (businessInfo.isPurchasingAllowed()) {
            startVerificationOrCheckout(businessInfo);
        } else {
            showPurchaseDisabledDialog();
            checkoutBtnArea.setVisibility(View.VISIBLE);
            processingText.setVisibility(View.GONE);
            progressCircleArea.setVisibility(View.GONE);
        }
    }

    /**
     * Picks how the order will be collected from the three flags. With neither delivery nor
     * pickup, a message is shown even when reservations are enabled. Any two enabled options open
     * the order-type dialog. For example, delivery plus reservations shows that dialog, pickup
     * alone opens the pickup options, and delivery alone with reservations off opens checkout for
     * DELIVER directly.
     */
    private void proceedByCollectionMethod(
            boolean isDeliverySupported,
            boolean isPickUpSupported,
            boolean isReservationsEnabled) {

        if (!isDeliverySupported && !isPickUpSupported) {
            AppUtils.showMessage(
                    activity.getString(R.string.business_not_suuported_delivery_pickup),
                    activity);

        } else if (isPickUpSupported && isDeliverySupported
                || isPickUpSupported && isReservationsEnabled
                || isReservationsEnabled && isDeliverySupported) {
            // The order-type dialog receives the businessInfo field, which was set in
            // saveBusinessAndProceed.
            showOrderTypeDialog(isReservationsEnabled, businessInfo);

        } else if (isPickUpSupported && !isDeliverySupported) {
            showPickUpOptionsDialog(false, businessInfo);

        } else if (!businessInfo.isPickUpSupported() && isDeliverySupported) {
            openCheckout(CollectionMethod.DELIVER.toString());
        }
    }


    /**
     * Re-validates the stored cart against the cached catalog before checkout. When anything
     * changed or disappeared, the re-order dialog takes over and continues the flow only if the
     * user proceeds; otherwise the flow moves on to the version check. Bundles are only checked
     * when at least one non-redeemed single item remains, so a cart holding only bundles goes
     * straight to checkMinimumVersion.
     */
    private void reviewCartOrProceed(final BusinessInfo businessInfo) {
        final boolean isPickupSupported = businessInfo.isPickUpSupported();
        final boolean isDeliverySupported = isDeliveryAvailable(businessInfo);
        final boolean isReservationsEnabled = businessInfo.isReservationEnabled();

        ArrayList<CartSingleItem> productCacheItems = CartHelper.getItems(activity);
        List<CartBundledItem> bundleCacheItems = CartHelper.getBundledItems(activity);
        productCacheItems = removeRedeemedItems(productCacheItems);
        if (productCacheItems.size() > 0) {
            List<CartReOrderItem> reOrderItems = buildReorderItems(productCacheItems, bundleCacheItems);
            if (reOrderItems.size() > 0) {
                showReorderDialog(reOrderItems, businessInfo);
                return;
            }
        }

        checkMinimumVersion(
                businessInfo,
                isPickupSupported,
                isDeliverySupported,
                isReservationsEnabled);
    }

    /**
     * Delivery counts as available only when delivery settings exist and the business supports
     * delivery. For any range other than WORLD_WIDE, at least one supported area must also be
     * listed; a business restricted to areas but with an empty area list gets false.
     */
    private boolean isDeliveryAvailable(BusinessInfo businessInfo) {
        DeliverySettings deliverySettings = businessInfo.getDeliverySettings();

        if (deliverySettings != null) {
            if (businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name())) {
                return businessInfo.isDeliverySupported();
            } else {
                return businessInfo.isDeliverySupported() &&
                        businessInfo.getDeliverySettings().getDeliverySupportedAreas().size() > 0;
            }
        }

        return false;
    }

    /**
     * Informs the user that the business moved. The header is hidden and the localised HTML
     * message is rendered; the OK button either just closes the dialog, when no new business id is
     * given, or restarts the store list with the new id.
     */
    private void showMidMigrationDialog(MidMigrationInfo midMigrationInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.common_message_dialog_box, null);
        builder.setView(dialoglayout);
        final AlertDialog dialog = builder.create();

        TextView messegeText = (TextView) dialoglayout.findViewById(R.id.commonDialogMessegeText);

        LinearLayout dialogBoxHeader = (LinearLayout) dialoglayout.findViewById(R.id.dialogBoxHeader);
        Button dialogOkBtn = (Button) dialoglayout.findViewById(R.id.dialogBoxDoneBtn);
        dialogOkBtn.setText(R.string.age_confirmation_on_cancel_button_text);

        dialogBoxHeader.setVisibility(View.GONE);
        messegeText.setText(Html.fromHtml(midMigrationInfo.getMessage().get(AppUtils.getLanguageCode(activity))));

        final String newBid = midMigrationInfo.getNewBusinessId();

        dialogOkBtn.setOnClickListener(
                (v) -> onMigrationContinue(newBid, dialog, v));

        dialog.show();
    }

    /**
     * Maps each cart bundle id to the first cached bundle with the same id, compared
     * case-insensitively, that is both active and active for order ahead. Bundles without such a
     * cache get no entry, and validateBundledItems reports them as removed.
     */
    private Map<String, ProductBundleCache> buildBundleCacheMap(
            final List<CartBundledItem> bundledItems,
            final io.realm.RealmResults<ProductBundleCache> bundleCacheResult) {

        Map<String, ProductBundleCache> cacheMap = new HashMap<>();
        Stream.of(bundledItems)
                .forEach(c -> collectBundleCaches(bundleCacheResult, cacheMap, c));

        return cacheMap;
    }

    /**
     * Keeps the cart order, so index i holds the id of the i-th bundled item; the array is the
     * query input for getBundlesByIds.
     */
    private String[] extractBundleIds(List<CartBundledItem> bundledItems) {
        String[] bundleIds = new String[bundledItems.size()];
        for (int i = 0; i < bundledItems.size(); i++) {
            bundleIds[i] = bundledItems.get(i).getBundleId();
        }

        return bundleIds;
    }

    /**
     * Builds the id array for getProductsByIds in the same order as the given items; an empty list
     * gives an empty array.
     */
    private String[] extractProductIds(List<CartSingleItem> singleItems) {
        String[] ids = new String[singleItems.size()];
        for (int i = 0; i < singleItems.size(); i++)
            ids[i] = singleItems.get(i).getProductId();

        return ids;
    }


    /**
     * Gives every cart item a key, with a null value when no cached product has its product id. If
     * several caches share that id, the last one in the result wins because each match replaces
     * the previous one. Items that are equal under CartSingleItem's equals share one entry, and
     * the HashMap iteration order does not follow the cart order.
     */
    private Map<CartSingleItem, ProductCache> mapProductCaches(
            final io.realm.RealmResults<ProductCache> productCacheResult,
            final List<CartSingleItem> purchases) {

        Map<CartSingleItem, ProductCache> cacheMap = new HashMap<>();
        for (CartSingleItem singleItem : purchases) {
            cacheMap.put(singleItem, null);
            for (ProductCache productCache : productCacheResult) {
                if (singleItem.getProductId().equals(productCache.getProductId())) {
                    cacheMap.remove(singleItem);
                    cacheMap.put(singleItem, productCache);
                }
            }
        }

        return cacheMap;
    }

    /**
     * Returns a new list without redeemed items and leaves the input list unchanged; each kept
     * element is cast back to CartSingleItem.
     */
    private ArrayList<CartSingleItem> removeRedeemedItems(ArrayList<CartSingleItem> productCacheItems) {
        ArrayList<CartSingleItem> itemsWithoutRedeemedItems = new ArrayList<>();
        for (CartItem cartItem : productCacheItems) {
            if (!cartItem.isRedeemedItem()) {
                itemsWithoutRedeemedItems.add((CartSingleItem)cartItem);
            }
        }

        return itemsWithoutRedeemedItems;
    }

    /**
     * Closes the current screen and opens the business store list, which is used after the
     * business is reported as not active.
     */
    private void restartBusinessStores() {
        final Intent storesIntent = new Intent(activity, BusinessStoresActivity.class);
        activity.finish();
        activity.startActivity(storesIntent);
    }

    /**
     * Same restart as restartBusinessStores, but carries the migrated business id in
     * NEW_MIGRATED_MID for the store list.
     */
    private void openStoresWithMigratedMid(String newBusinessId) {
        final Intent storesIntent = new Intent(activity, BusinessStoresActivity.class);
        storesIntent.putExtra("NEW_MIGRATED_MID", newBusinessId);
        activity.finish();
        activity.startActivity(storesIntent);
    }

    /**
     * Builds the entries shown in the re-order dialog. A single item is listed as REMOVED when its
     * product is no longer cached, or when its matching variant type is hidden for the current
     * duration price group. A still-available item is listed only when validation reports a status
     * other than UNMODIFIED and CartReOrderPriceHelper.isPriceValid returns true. Bundle entries
     * are appended afterwards by validateBundledItems.
     */
    private List<CartReOrderItem> buildReorderItems(
            ArrayList<CartSingleItem> singleItems,
            List<CartBundledItem> bundledItems) {

        io.realm.RealmResults<ProductCache> productCache = dataAccess.getProductsByIds(extractProductIds(singleItems));
        Map<CartSingleItem, ProductCache> singleItemMap = mapProductCaches(productCache, singleItems);

        ProductBasicDetailsReOrderHandler productBasicDetailsReOrderHandler = new ProductBasicDetailsReOrderHandler(activity);
        productBasicDetailsReOrderHandler.setBusinessInfo(businessInfo);

        List<CartReOrderItem> cartReOrderItems = new ArrayList<>();
        // Iterates the HashMap keys, so dialog entries appear in hash order rather than in cart
        // order.
        for (CartSingleItem item : singleItemMap.keySet()) {
            ProductCache productCacheItem = singleItemMap.get(item);
            boolean isVisible = true;
            if (productCacheItem != null && productCacheItem.getVariants() != null) {
                for (ProductVariantTypeCache productVariantTypeCache : productCacheItem.getVariants().getTypes()) {
                    // Variant type skus are compared case-insensitively; the first match decides
                    // visibility and ends the loop, and an item with no matching sku stays
                    // visible.
                    if (productVariantTypeCache.getSku().equalsIgnoreCase(item.getVariant().getTypeSku())) {
                        isVisible = CartHelper.getDurationGroupVisibility(
                                productVariantTypeCache.getDisabledGroups(),
                                businessInfo.getDurationBasePriceGroups(),
                                businessInfo.getTimezoneId(),
                                activity);
                        break;
                    }
                }
            }
            if (productCacheItem != null && isVisible) {
                CartReOrderProductItem cartReOrderProductItem = productBasicDetailsReOrderHandler.validate(productCacheItem, item);
                boolean isPriceChanged = CartReOrderPriceHelper.isPriceValid(cartReOrderProductItem, activity);
                // Statuses are compared by enum name, so an item the handler reports as UNMODIFIED
                // never reaches the dialog.
                if (!cartReOrderProductItem.getStatus().name().equals(CartReOrderStatus.UNMODIFIED.name()) && isPriceChanged) {
                    cartReOrderItems.add(cartReOrderProductItem);
                }
            } else {
                addRemovedProduct(cartReOrderItems, item);
            }
        }

        validateBundledItems(bundledItems, productBasicDetailsReOrderHandler, cartReOrderItems);

        return cartReOrderItems;
    }

    /**
     * Reports a whole bundle as REMOVED when it has no active order-ahead cache entry, or when any
     * of its purchases fails. A purchase fails when its product is no longer cached. Without
     * bundle pricing, it also fails when it changed and isPriceValid returns true. With bundle
     * pricing, it fails when the cached bundle price differs from the cart's bundle price. For
     * example, a bundle using bundle pricing stays valid whenever both prices match, however its
     * products changed.
     */
    private void validateBundledItems(
            List<CartBundledItem> bundledItems,
            ProductBasicDetailsReOrderHandler productBasicDetailsReOrderHandler,
            List<CartReOrderItem> cartReOrderList) {

        // All purchases of all bundles are flattened so the product cache is queried once for the
        // whole set.
        List<CartSingleItem> purchases = Stream
                .of(bundledItems)
                .flatMap(c -> purchasesOf(c))
                .toList();

        io.realm.RealmResults<ProductCache> productCacheResult =
                dataAccess.getProductsByIds(extractProductIds(purchases));
        Map<CartSingleItem, ProductCache> productCacheMap =
                mapProductCaches(productCacheResult, purchases);

        String[] bundleIds = extractBundleIds(bundledItems);
        Map<String, ProductBundleCache> productBundleCache =
                buildBundleCacheMap(bundledItems, dataAccess.getBundlesByIds(bundleIds));

        for (CartBundledItem bundledItem : bundledItems) {
            if (productBundleCache.containsKey(bundledItem.getBundleId())) {

                final ProductBundleCache bundleCache =
                        productBundleCache.get(bundledItem.getBundleId());
                boolean isValidBundle = true;

                for (CartSingleItem purchase : bundledItem.getPurchases()) {

                    ProductCache productCache = productCacheMap.get(purchase);
                    if (productCache == null) {
                        isValidBundle = false;
                        break;
                    }

                    CartReOrderProductItem reOrderProduct =
                            productBasicDetailsReOrderHandler.validate(productCache, purchase);
                    boolean isChangedByPrice = CartReOrderPriceHelper.isPriceValid(reOrderProduct, activity);

                    if (!bundleCache.isUseBundlePrice()) {
                        // A purchase passes without bundle pricing when it is UNMODIFIED or when
                        // isPriceValid returns false.
                        if (reOrderProduct.getStatus().name().equals(CartReOrderStatus.UNMODIFIED.name()) || !isChangedByPrice) {
                            continue;
                        }
                    } else {
                        if (bundleCache.getPrice() == bundledItem.getPrice()) {
                            continue;
                        }
                    }

                    // Reached only by a purchase that did not pass its check, which marks the
                    // bundle for removal.
                    isValidBundle = false;
                    break;
                }

                // A fully valid bundle skips addRemovedBundle; a bundle missing from the cache map
                // falls through and is reported as removed.
                if (isValidBundle)
                    continue;
            }

            addRemovedBundle(cartReOrderList, bundledItem);
        }
    }

    /**
     * Applies one re-order entry to one stored cart item. A REMOVED entry deletes the item from
     * cart storage and from the list that rewriteCart re-adds. Any other status keeps the item,
     * updates its addon prices in place and sets the variant's price to the entry's new price.
     */
    private void applyReorderToItem(List<CartSingleItem> updatedList, CartReOrderProductItem cartReOrderProductItem, CartSingleItem cartItem) {
        if (cartReOrderProductItem.getStatus().name().equals(CartReOrderStatus.REMOVED.name())) {
            removeCartItem(cartItem);
            updatedList.remove(cartItem);
        } else {
            CartItemVariant variant = cartItem.getVariant();
            List<CartItemAddon> addons = cartItem.getAddons();

            updatedList.add(cartItem);

            applyAddonReorder(cartReOrderProductItem, addons);
            // The variant type's new price replaces the stored variant price before rewriteCart
            // writes the item back.
            variant.setPrice(cartReOrderProductItem.getVariants().getTypes().getPrice().getNewPrice());
            cartItem.setVariant(variant);
        }
    }

    /**
     * True when every entry is REMOVED; for example, 3 entries with 3 removed give true, while 3
     * with 2 removed give false. An empty list also gives true (0 == 0), although the dialog is
     * only shown for a non-empty list.
     */
    private boolean allItemsRemoved(List<CartReOrderItem> cartReOrderItems) {
        int totalRemoved = 0;
        for (CartReOrderItem item : cartReOrderItems) {
            if (item.getStatus().equals(CartReOrderStatus.REMOVED))
                totalRemoved++;
        }
        return cartReOrderItems.size() == totalRemoved;
    }

    /**
     * True only when an order-head config named Catalog.Fetch.On.Checkout.Enabled has the value
     * true, ignoring case; a null response, missing configs or an empty list give false.
     */
    private boolean shouldFetchCatalog(BusinessInfoResponse businessInfoResponse) {
        if (businessInfoResponse != null && businessInfoResponse.getOrderHeadConfigs() != null && !businessInfoResponse.getOrderHeadConfigs().isEmpty()) {
            return Stream
                    .of(businessInfoResponse.getOrderHeadConfigs())
                    .anyMatch(info -> isCatalogFetchEnabled(info));
        }

        return false;
    }

    /**
     * The name match ignores case and so does the value, so True or TRUE also enable the fetch.
     */
    private static boolean isCatalogFetchEnabled(AdditionalInfo info) {
        return info.getName().equalsIgnoreCase("Catalog.Fetch.On.Checkout.Enabled") &&
                "true".equalsIgnoreCase(info.getValue());
    }

    private static boolean isCheckoutPopupInfo(AdditionalInfo info) {
        return info.getName().equalsIgnoreCase("Cart.OnCheckout.Popup");
    }

    /**
     * Lambdas can capture only effectively final locals, so the parsed array is passed back
     * through this AtomicReference holder. When several configs carry the name, the last one
     * parsed overwrites the earlier ones.
     */
    private static void readPickupSubTypes(
            AtomicReference<AtomicReferenceArray<PickupMethodSubType>> resultPickupSubTypes,
            AdditionalInfo info) {

        if (info.getName().equalsIgnoreCase("PickUp.CollectionMethodSubTypes.Supported")) {
            resultPickupSubTypes.set(
                    new AtomicReferenceArray<>(
                            new Gson().fromJson(info.getValue(), PickupMethodSubType[].class)));
        }
    }


    /**
     * Positive answer of the consent dialog: closes it, then continues with the same flags that
     * were captured when the dialog was built.
     */
    private void onPrivacyAccepted(
            AlertDialog dialog,
            final boolean isDeliverySupported,
            final boolean isPickupSupported,
            final boolean isReservationsEnabled,
            View v) {
        dialog.dismiss();
        proceedByCollectionMethod(isDeliverySupported, isPickupSupported, isReservationsEnabled);
    }

    /**
     * Same parsing as readPickupSubTypes, used by the pickup options dialog; the last matching
     * config replaces any earlier one.
     */
    private static void readPickupSubTypesAgain(
            AtomicReference<AtomicReferenceArray<PickupMethodSubType>> resultPickupSubTypes,
            AdditionalInfo info
    ) {
        if (info.getName().equalsIgnoreCase("PickUp.CollectionMethodSubTypes.Supported")) {
            resultPickupSubTypes.set(
                    new AtomicReferenceArray<>(
                            new Gson().fromJson(info.getValue(), PickupMethodSubType[].class)));
        }
    }

    /**
     * Completion callback of CatalogFetchTask. Its result argument is ignored, and the flow
     * continues with the business response captured before the fetch started.
     */
    private void onBusinessInfoFetched(BusinessInfoResponse businessInfoResponse, Object o) {
        saveBusinessAndProceed(businessInfoResponse);
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * A blank or null new business id only closes the dialog; any other id finishes the screen and
     * reopens the store list with that id.
     */
    private void onMigrationContinue(String newBid, AlertDialog dialog, View v) {
        if (org.apache.commons.lang3.StringUtils.isBlank(newBid)) {
            dialog.dismiss();
        } else {
            openStoresWithMigratedMid(newBid);
        }
    }

    /**
     * Bundle ids are compared ignoring case, matching how buildBundleCacheMap pairs cache entries
     * with cart bundles.
     */
    private static boolean isSameBundle(CartBundledItem bundledItem, ProductBundleCache c) {
        return c.getBundleId().equalsIgnoreCase(bundledItem.getBundleId());
    }

    /**
     * Keys the map by the cart bundle's own id, not the cache's, so lookups by the cart id succeed
     * even when the two differ only in case.
     */
    private static void putBundleCache(Map cacheMap, CartBundledItem bundledItem, ProductBundleCache c) {
        cacheMap.put(bundledItem.getBundleId(), c);
    }

    /**
     * Only the first cache entry that matches the id and is active both generally and for order
     * ahead is stored; inactive matches are skipped.
     */
    private static void collectBundleCaches(io.realm.RealmResults<ProductBundleCache> bundleCacheResult, Map cacheMap, CartBundledItem c) {
        Stream
                .of(bundleCacheResult)
                .filter(b -> isSameBundle(c, b))
                .filter(ProductBundleCache::isActive)
                .filter(ProductBundleCache::isActiveForOrderAhead)
                .findFirst()
                .ifPresent(b -> putBundleCache(cacheMap, c, b));
    }

    /**
     * Returns a raw Stream for flatMap, so validateBundledItems receives the purchases through an
     * unchecked conversion.
     */
    private static Stream purchasesOf(CartBundledItem c) {
        return Stream.of(c.getPurchases());
    }

    /**
     * finishAffinity closes this activity and the ones below it in the same task.
     */
    private void exitApp(AlertDialog dialog, View view) {
        dialog.dismiss();
        activity.finishAffinity();
    }


    /**
     * Walks every addon group, type and subtype of the re-order entry and copies the new price
     * onto the cart addon whose sku equals the subtype's updated sku. Types without subtypes are
     * skipped, and when several subtypes match, the last one's price stays.
     */
    private void applyAddonPrices(CartReOrderProductItem cartReOrderProductItem, CartItemAddon cartItemAddon) {
        for (CartAddonReOrderItem cartReOrderAddons : cartReOrderProductItem.getAddons()) {
            for (CartAddonTypeReOrderItem addonTypeReOrderItems : cartReOrderAddons.getTypes()) {
                if (addonTypeReOrderItems.getSubtypes().size() > 0) {
                    for (CartAddonSubTypesReOrderItem addonSubTypesReOrderItem : addonTypeReOrderItems.getSubtypes()) {
                        if (cartItemAddon.getAddonSku().equals(addonSubTypesReOrderItem.getSku().getUpdated())) {
                            cartItemAddon.setPrice(addonSubTypesReOrderItem.getPrice().getNewPrice());
                        }
                    }
                }
            }
        }
    }

    /**
     * The collection method travels as its enum string in ORDER_COLLECTION_METHOD_INTENT.
     */
    private void openCheckout(String collectionMethod) {
        final Intent gotOrderActionIntent = new Intent(activity, CheckoutActivity.class);
        gotOrderActionIntent.putExtra("ORDER_COLLECTION_METHOD_INTENT", collectionMethod);
        activity.startActivity(gotOrderActionIntent);
    }


    /**
     * Lets the user choose pickup, delivery or reservation. Prompt texts come from storefront
     * configs when present. The pickup sub types that are enabled for order ahead are summarised
     * as "Available Options" in the current language. The pickup button opens the pickup options
     * when pickup sub types apply; otherwise it goes straight to PICK_UP checkout. Every dismissal
     * makes the checkout button area clickable again.
     */
    private void showOrderTypeDialog(
            final boolean isReservationsEnabled,
            final BusinessInfo businessInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.order_type_dialog_box, null);
        builder.setView(dialoglayout);
        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkoutBtnArea.setClickable(true);
            }
        });
        ImageView orderDialogClose = (ImageView) dialoglayout.findViewById(R.id.orderTypeDialogClose);
        LinearLayout pickUpButton = (LinearLayout) dialoglayout.findViewById(R.id.pickUpButton);
        LinearLayout deliverButton = (LinearLayout) dialoglayout.findViewById(R.id.deliverButton);
        LinearLayout reservationButton = (LinearLayout) dialoglayout.findViewById(R.id.reservationButton);
        TextView storeNameOrderDialog = (TextView) dialoglayout.findViewById(R.id.storeName);
        TextView storeAddressOrderDialog = (TextView) dialoglayout.findViewById(R.id.storeAddress);
        TextView testText = (TextView) dialoglayout.findViewById(R.id.testText);
        TextView pickupPromptText = (TextView) dialoglayout.findViewById(R.id.pickupPromptText);
        TextView deliveryPromptText = (TextView) dialoglayout.findViewById(R.id.deliveryPromptText);
        TextView deliverySecondaryText = (TextView) dialoglayout.findViewById(R.id.deliverySecondaryText);

        // The reservation option is shown only when reservations are enabled; its button always
        // opens checkout as DINE_IN.
        if (isReservationsEnabled) {
            reservationButton.setVisibility(View.VISIBLE);
        } else {
            reservationButton.setVisibility(View.GONE);
        }

        boolean isPickup = false;



        Optional<String> pickupPrompt = BusinessHelper.StoreFrontConfigs
                .getDisplayTextFromConfig(activity, "Checkout.CollectionMethod.Prompt.PickUp.Text");

        Optional<String> deliveryPrompt = BusinessHelper.StoreFrontConfigs
                .getDisplayTextFromConfig(activity, "Checkout.CollectionMethod.Prompt.Delivery.Text");

        Optional<String> deliverySecondary = BusinessHelper.StoreFrontConfigs
                .getDisplayTextFromConfig(activity, "Checkout.CollectionMethod.Prompt.Delivery.Secondary.Text");

        // Each prompt keeps the layout's text when its config entry is absent.
        if(pickupPrompt.isPresent()) {
            pickupPromptText.setText(pickupPrompt.get());
        }

        if(deliveryPrompt.isPresent()) {
            deliveryPromptText.setText(deliveryPrompt.get());
        }

        if(deliverySecondary.isPresent()) {
            deliverySecondaryText.setText(deliverySecondary.get());
        }

        storeNameOrderDialog.setText(AppUtils.getStoreName(activity));
        storeAddressOrderDialog.setText(AppUtils.getStoreAddress(activity));

        StringBuilder sb = new StringBuilder();
        sb.append("Available Options: ");
        String language = AppUtils.getLanguageCode(activity);
        // Starts as an empty array, so the length check below is false when no storefront config
        // lists pickup sub types.
        AtomicReference<AtomicReferenceArray<PickupMethodSubType>> pickupMethodSubTypes = new AtomicReference<>(new AtomicReferenceArray<>(new PickupMethodSubType[0]));
        if (businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().getConfigs() != null) {
            Stream
                    .of(businessInfo.getStoreFrontConfigurations().getConfigs())
                    .forEach(info -> readPickupSubTypes(pickupMethodSubTypes, info));

            if (pickupMethodSubTypes.get().length() > 0) {
                // Only the last sub type decides whether pickup options are offered
                for (int i = 0; i < pickupMethodSubTypes.get().length(); i++) {
                    // Types are compared with NONE ignoring case. Titles are added only for sub
                    // types enabled for order ahead, taken from the message whose key matches the
                    // language code.
                    if (!pickupMethodSubTypes.get().get(i).getType().equalsIgnoreCase("NONE")) {
                        isPickup = true;
                        if (pickupMethodSubTypes.get().get(i).getAvailability().isEnabledForOrderAhead()) {
                            for (Map.Entry<String, PickupMethodSubType.MessageData> entry : pickupMethodSubTypes.get().get(i).getData().getMessages().entrySet()) {
                                if (entry.getKey().equalsIgnoreCase(language)) {
                                    sb.append(toTitleCase(entry.getValue().getTitle()));
                                    // The separator goes after every index but the last; with 3
                                    // sub types, titles at i = 0 and 1 get ",  " and the title at
                                    // i = 2 does not.
                                    if ((pickupMethodSubTypes.get().length() - 1) > i)
                                        sb.append(",  ");
                                }
                            }
                        }
                    } else {
                        isPickup = false;
                    }
                }
                // The summary text is only replaced when at least one sub type was parsed;
                // otherwise the text view keeps its layout content.
                testText.setText(sb);

            }
        }

        orderDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (isPickup) {
            pickUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPickUpOptionsDialog(isReservationsEnabled, businessInfo);
                    dialog.dismiss();
                }
            });
        } else {
            // Without pickup sub types the summary line is hidden and pickup skips the options
            // dialog.
            testText.setVisibility(View.GONE);
            pickUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCheckout(CollectionMethod.PICK_UP.toString());
                    dialog.dismiss();
                }
            });
        }

        deliverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCheckout(CollectionMethod.DELIVER.toString());
                dialog.dismiss();
            }
        });
        reservationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCheckout(CollectionMethod.DINE_IN.toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lists the pickup sub types enabled for order ahead that have a message in the current
     * language. Each row holds the option type, the title-cased title and an icon. With no such
     * rows, checkout opens directly as PICK_UP; otherwise a dialog shows the list, with this
     * object as its item-click listener.
     */
    private void showPickUpOptionsDialog(final boolean isReservationsEnabled, final BusinessInfo businessInfo) {
        String language = AppUtils.getLanguageCode(activity);
        AtomicReference<AtomicReferenceArray<PickupMethodSubType>> pickupMethodSubTypes = new AtomicReference<>(new AtomicReferenceArray<>(new PickupMethodSubType[0]));
        if (businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().getConfigs() != null) {
            Stream
                    .of(businessInfo.getStoreFrontConfigurations().getConfigs())
                    .forEach(info -> readPickupSubTypesAgain(pickupMethodSubTypes, info));
        }
        ArrayList<TripleHolder> pickupOptions = new ArrayList<>();
        for (int i = 0; i < pickupMethodSubTypes.get().length(); i++) {
            if (pickupMethodSubTypes.get().get(i).getAvailability().isEnabledForOrderAhead()) {
                for (Map.Entry<String, PickupMethodSubType.MessageData> entry : pickupMethodSubTypes.get().get(i).getData().getMessages().entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(language)) {
                        int logo ;
                        String type ;
                        // CURBSIDE, IN_STORE_DINE_IN and IN_STORE_TO_GO are matched ignoring case;
                        // any other type value maps to DRIVE_THROUGH with the drive-in icon.
                        if (pickupMethodSubTypes.get().get(i).getType().equalsIgnoreCase(PickupOption.CURBSIDE.toString())) {
                            logo = R.drawable.curbside;
                            type = PickupOption.CURBSIDE.toString();
                        } else if (pickupMethodSubTypes.get().get(i).getType().equalsIgnoreCase(PickupOption.IN_STORE_DINE_IN.toString())) {
                            logo = R.drawable.dine_in;
                            type = PickupOption.IN_STORE_DINE_IN.toString();
                        } else if (pickupMethodSubTypes.get().get(i).getType().equalsIgnoreCase(PickupOption.IN_STORE_TO_GO.toString())) {
                            logo = R.drawable.to_go;
                            type = PickupOption.IN_STORE_TO_GO.toString();
                        } else {
                            logo = R.drawable.ic_drive_in;
                            type = PickupOption.DRIVE_THROUGH.toString();
                        }
                        // The drawable resource id is carried as its decimal string in the third
                        // slot of TripleHolder.
                        pickupOptions.add(new TripleHolder(type, toTitleCase(entry.getValue().getTitle()), Integer.toString(logo)));
                    }
                }
            }
        }
        if (pickupOptions.size() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.pick_up_options_dialog_box, null);
            TextView storeNameOrderDialog = (TextView) dialoglayout.findViewById(R.id.storeName);
            TextView storeAddressOrderDialog = (TextView) dialoglayout.findViewById(R.id.storeAddress);
            storeNameOrderDialog.setText(AppUtils.getStoreName(activity));
            storeAddressOrderDialog.setText(AppUtils.getStoreAddress(activity));
            builder.setView(dialoglayout);
            final AlertDialog dialog = builder.create();
            // As in the order-type dialog, any dismissal makes the checkout button area clickable
            // again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkoutBtnArea.setClickable(true);
                }
            });
            ImageView orderDialogClose = (ImageView) dialoglayout.findViewById(R.id.orderDialogClose);
            LinearLayout pickUpButton = (LinearLayout) dialoglayout.findViewById(R.id.pickUpButton);
            LinearLayout deliverButton = (LinearLayout) dialoglayout.findViewById(R.id.deliverButton);
            RelativeLayout main_content_layout = (RelativeLayout) dialoglayout.findViewById(R.id.main_content_layout);
            ListView listView = (ListView) dialoglayout.findViewById(R.id.list);
            PickupOptionsAdapter adapter = new PickupOptionsAdapter(activity, pickupOptions);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            orderDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            openCheckout(CollectionMethod.PICK_UP.toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(activity, "hello", Toast.LENGTH_SHORT).show();
    }


    /**
     * Blocks checkout when the business requires a newer Android client. A missing status entry or
     * minimum version skips the check. The minimum must parse as an integer not above 297 to
     * continue: "297" continues, "300" shows the update dialog, and "2.9" fails to parse and also
     * shows the update dialog.
     */
    private void checkMinimumVersion(
            final BusinessInfo businessInfo,
            final boolean isPickupSupported,
            final boolean isDeliverySupported,
            final boolean isReservationsEnabled) {

        String minimumVersion = businessInfo.getClientAppStatuses() == null || businessInfo.getClientAppStatuses().getAndroid() == null
                ? null : businessInfo.getClientAppStatuses().getAndroid().getMinimumVersion();

        if (businessInfo.getClientAppStatuses() == null ||
                businessInfo.getClientAppStatuses().getAndroid() == null ||
                minimumVersion == null) {
            showPrivacyConsentOrProceed(
                    businessInfo,
                    isDeliverySupported,
                    isPickupSupported,
                    isReservationsEnabled);
        } else {
            try {
                if (297 < Integer.parseInt(minimumVersion)) {
                    showUpdateAppDialog();
                } else {
                    showPrivacyConsentOrProceed(
                            businessInfo,
                            isDeliverySupported,
                            isPickupSupported,
                            isReservationsEnabled);
                }
            } catch (NumberFormatException ex) {
                showUpdateAppDialog();
            }
        }
    }

    /**
     * Removes by product id and addons, passing no variant sku.
     */
    private void removeCartItem(CartSingleItem item) {
        CartHelper.removeItem(activity, item.getProductId(), null, item.getAddons());
    }


    /**
     * Reads the bundled postal-code JSON asset into postalCodeSource, then inserts it into
     * PostalCodeCache in an async Realm transaction. The \A delimiter matches only at the start of
     * the input, so next() returns the whole file as one token. When the asset is missing, the
     * IOException is logged and the insert still runs with the previous value.
     */
    private void importPostalCodes() {
        try (java.util.Scanner postalCodes = new java.util.Scanner(activity.getAssets().open("delivery_configurations/postal_codes.json"), "UTF-8")) {
            postalCodeSource = postalCodes.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            Log.d("PostalCodeCache", "No postal codes to import", e);
        }
        realm = RealmProvider.openRealm(activity);
        // The transaction body gets its own Realm instance on a background thread; the success and
        // error callbacks run on the calling thread and close the realm field.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d("PostalCodeCache", "Adding CSV data into PostalCodeCache...");
                realm.createAllFromJson(PostalCodeCache.class, postalCodeSource);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d("PostalCodeCache", "Number of items added into PostalCodeCache = " + realm.where(PostalCodeCache.class).count());
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.d("PostalCodeCache", "Error occured while adding CSV data into PostalCodeCache");
                realm.close();
            }
        });
    }





    /**
     * Persists the response through both BusinessHelper.saveBusinessInfo(activity, ...) and
     * savePreferredBusinessInfo, then keeps the converted BusinessInfo in the field that later
     * steps read. A pending mid-migration stops the flow with its dialog and restores the checkout
     * button; otherwise the purchasing check decides what follows.
     */
    private void saveBusinessAndProceed(BusinessInfoResponse businessInfoResponse) {
        BusinessHelper.saveBusinessInfo(activity, businessInfoResponse);

        BusinessHelper.savePreferredBusinessInfo(activity, businessInfoResponse);

        businessInfo = BusinessHelper.saveBusinessInfo(businessInfoResponse);

        Optional<MidMigrationInfo> midMigrationInfo = BusinessHelper.OrderHeadConfigs.getMidMigrationInfo(activity);

        if (midMigrationInfo.isPresent()) {
            showMidMigrationDialog(midMigrationInfo.get());
            checkoutBtnArea.setVisibility(View.VISIBLE);
            processingText.setVisibility(View.GONE);
            progressCircleArea.setVisibility(View.GONE);
        } else {
            proceedIfPurchasingAllowed(businessInfo);
        }
    }

    /**
     * Shows the HTML expiry message; its only bound action opens the given store URL, and the
     * button does not dismiss the dialog.
     */
    private void showAppExpiredDialog(String message, final String playStoreUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.app_expired_dialog_box, null);
        builder.setView(customLayout);
        Button updateAppOnCheckoutButton = (Button) customLayout.findViewById(R.id.updateAppOnCheckoutButton);
        TextView updateAppMessage = (TextView) customLayout.findViewById(R.id.updateAppMessage);
        updateAppMessage.setText(Html.fromHtml(message));
        final Dialog dialog = builder.create();

        updateAppOnCheckoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
            }
        });

        dialog.show();
    }

    /**
     * The contact number at index 0 is appended only when business info is cached and has one. OK
     * closes the whole app.
     */
    private void showSubscriptionExpiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.common_message_dialog_box, null);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();

        TextView messegeText = (TextView) dialogLayout.findViewById(R.id.commonDialogMessegeText);
        LinearLayout dialogBoxHeader = (LinearLayout) dialogLayout.findViewById(R.id.dialogBoxHeader);
        Button dialogOkBtn = (Button) dialogLayout.findViewById(R.id.dialogBoxDoneBtn);

        dialogBoxHeader.setVisibility(View.GONE);

        // The app name fills the placeholder of the first message part.
        String message = String.format(
                activity.getString(R.string.standalone_starter_screen_error_subscription_expired_1),
                activity.getString(R.string.app_name));

        // Reads the cached business info from storage rather than the businessInfo field, which is
        // still unset when this runs from an error response.
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(activity);

        if (businessInfo != null && !CollectionUtils.isEmpty(businessInfo.getContactNumbers())) {
            message += String.format(activity.getString(R.string.standalone_starter_screen_error_subscription_expired_2), businessInfo.getContactNumbers().get(0));
        }

        messegeText.setText(message);

        dialogOkBtn.setOnClickListener(
                (v) -> exitApp(dialog, v));

        dialog.show();
    }

    /**
     * Shows the removed and changed cart entries. Cancel and close only dismiss, leaving the cart
     * untouched and ending this checkout attempt. Proceed rewrites the cart from the entries and
     * continues to the version check unless every entry was REMOVED. For example, two entries that
     * are both REMOVED rewrite the cart but open no checkout.
     */
    private void showReorderDialog(
            final List<CartReOrderItem> cartReOrderItems,
            final BusinessInfo businessInfo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.cart_reorder_dialog, null);
        builder.setView(dialoglayout);

        RecyclerView cartReOrderItemsView = (RecyclerView) dialoglayout.findViewById(R.id.cartReorderItems);
        Button proceedButton = (Button) dialoglayout.findViewById(R.id.proceedButton);
        ImageView dialogCloseBtn = (ImageView) dialoglayout.findViewById(R.id.dialogCloseBtn);
        Button cancelButton = (Button) dialoglayout.findViewById(R.id.cancelButton);

        cartReOrderItemsView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        CartReOrderAdapter cartReOrderAdapter = new CartReOrderAdapter(activity);
        cartReOrderAdapter.setItems(cartReOrderItems);
        // The adapter reports through the cart list adapter and is given the cart view, so it
        // works on the same cart UI as rewriteCart.
        cartReOrderAdapter.setListener(this.cartAdapter);
        cartReOrderAdapter.setCartView(this.cartView);

        cartReOrderItemsView.setAdapter(cartReOrderAdapter);

        AlertDialog dialog = builder.create();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final boolean isPickutSupported = businessInfo.isPickUpSupported();
                final boolean isDeliverySupported = isDeliveryAvailable(businessInfo);
                final boolean isReservationAvailable = businessInfo.isReservationEnabled();

                applyReorderChanges(cartReOrderItems);

                // Counted on the entries themselves, so a cart whose every listed item was removed
                // stops here even though the cart was already rewritten.
                boolean allRemoved = allItemsRemoved(cartReOrderItems);

                if (!allRemoved)
                    checkMinimumVersion(
                            businessInfo,
                            isPickutSupported,
                            isDeliverySupported,
                            isReservationAvailable);

                dialog.dismiss();
            }
        });

        dialogCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Plain message dialog whose OK button only closes it; checkout is not retried.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.common_message_dialog_box, null);

        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();

        TextView messegeText = (TextView) dialogLayout.findViewById(R.id.commonDialogMessegeText);
        LinearLayout dialogBoxHeader = (LinearLayout) dialogLayout.findViewById(R.id.dialogBoxHeader);
        Button dialogOkBtn = (Button) dialogLayout.findViewById(R.id.dialogBoxDoneBtn);
        dialogBoxHeader.setVisibility(View.GONE);
        String message = activity.getString(R.string.standalone_starter_screen_error_no_internet_connectivity);
        messegeText.setText(message);

        dialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Each cart addon is re-priced independently against all addon entries of the re-order item.
     */
    private void applyAddonReorder(CartReOrderProductItem cartReOrderProductItem, List<CartItemAddon> addons) {
        for (CartItemAddon cartItemAddon : addons) {
            applyAddonPrices(cartReOrderProductItem, cartItemAddon);
        }
    }

    /**
     * Writes the kept items back, each removed under its product id, variant sku and addons and
     * then added again in its updated form. Afterwards the whole cart is reloaded, so the cart
     * view and the adapter show the stored state, including items that had no re-order entry.
     */
    private void rewriteCart(List<CartSingleItem> productCacheList, List<CartBundledItem> bundledCacheList) {
        for (CartSingleItem cartItem : productCacheList) {
            CartHelper.removeItem(activity, cartItem.getProductId(), cartItem.getVariant().getTypeSku(), cartItem.getAddons());
            CartHelper.addItem(activity, cartItem);
        }
        List<CartItem> newCartItems = CartHelper.getAllCartItems(activity);
        CartHelper.renderCartView(activity, cartView, newCartItems);
        cartAdapter.replaceItems(newCartItems);
    }

    /**
     * The REMOVED entry carries the bundle name as the old value with no new value, and the bundle
     * id that applyReorderChanges matches against the stored bundles.
     */
    private void addRemovedBundle(List<CartReOrderItem> cartReOrderItemList, CartBundledItem c) {
        CartReOrderBundleItem cartReOrderBundleItem = new CartReOrderBundleItem();
        cartReOrderBundleItem.setStatus(CartReOrderStatus.REMOVED);
        cartReOrderBundleItem.setName(new CartReOrderChangedItem(c.getBundleName(), null));
        cartReOrderBundleItem.setImage(c.getImage());
        cartReOrderBundleItem.setBundleId(c.getBundleId());
        cartReOrderItemList.add(cartReOrderBundleItem);
    }

    /**
     * Reloads the cart from storage and applies each dialog entry. A product entry is applied to
     * every stored item with the same product id, so a product added twice with different variants
     * is changed in both places. A bundle entry deletes every stored bundle with that id. Items
     * without an entry are left out of the rewrite list but stay in storage.
     */
    private void applyReorderChanges(List<CartReOrderItem> cartReOrderItems) {
        ArrayList<CartSingleItem> updatedProductList = new ArrayList<>();
        List<CartBundledItem> updatedBundledList = new ArrayList<>();
        List<CartSingleItem> cartItems = CartHelper.getItems(activity);
        List<CartBundledItem> bundledItems = CartHelper.getBundledItems(activity);

        for (CartReOrderItem item : cartReOrderItems) {
            if (item instanceof CartReOrderProductItem) {
                CartReOrderProductItem cartReOrderProductItem = (CartReOrderProductItem) item;
                for (CartSingleItem cartItem : cartItems) {
                    if (cartItem.getProductId() != null && cartItem.getProductId().equals(cartReOrderProductItem.getProductId())) {
                        applyReorderToItem(updatedProductList, cartReOrderProductItem, cartItem);
                    }
                }
            } else if (item instanceof CartReOrderBundleItem) {
                CartReOrderBundleItem cartReOrderBundleItem = (CartReOrderBundleItem) item;
                for (CartBundledItem bundledItem : bundledItems) {
                    if (bundledItem.getBundleId() != null && bundledItem.getBundleId().equals(cartReOrderBundleItem.getBundleId())) {
                        CartHelper.removeBundledItem(activity, bundledItem);
                    }
                }
            }
        }
        // The bundles are read again after the removals, so the list holds only the remaining
        // ones.
        updatedBundledList.addAll(CartHelper.getBundledItems(activity));
        rewriteCart(updatedProductList, updatedBundledList);
    }

    /**
     * The REMOVED entry records the old product name with no new value, plus the product id that
     * applyReorderChanges uses to find the stored item.
     */
    private void addRemovedProduct(List<CartReOrderItem> cartReOrderItemList, CartSingleItem item) {
        CartReOrderProductItem cartProduct = new CartReOrderProductItem();
        cartProduct.setStatus(CartReOrderStatus.REMOVED);
        cartProduct.setImage(item.getImage());
        cartProduct.setProductId(item.getProductId());
        cartProduct.setName(new CartReOrderChangedItem(item.getProductName(), null));
        cartReOrderItemList.add(cartProduct);
    }

    /**
     * The only place the three progress view fields are assigned; they are looked up from the
     * activity's own layout, so that layout must contain these ids.
     */
    private void showProgress() {
        progressCircleArea = (LinearLayout) activity.findViewById(R.id.progressCircleArea);
        checkoutBtnArea = (LinearLayout) activity.findViewById(R.id.checkoutBtnArea);
        processingText = (TextView) activity.findViewById(R.id.checkoutProcessingText);
        checkoutBtnArea.setVisibility(View.GONE);
        progressCircleArea.setVisibility(View.VISIBLE);
        processingText.setText(activity.getString(R.string.pre_order_screen_initiate_checkout));
    }

    /**
     * Uses the storefront's purchase-disabled text when configured, falling back to the default
     * string resource.
     */
    private void showPurchaseDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.common_message_dialog_box, null);

        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();

        TextView messageText = (TextView) dialogLayout.findViewById(R.id.commonDialogMessegeText);
        LinearLayout dialogBoxHeader = (LinearLayout) dialogLayout.findViewById(R.id.dialogBoxHeader);
        Button dialogOkBtn = (Button) dialogLayout.findViewById(R.id.dialogBoxDoneBtn);

        dialogOkBtn.setText(R.string.purchase_disabled_alert_ok_button_label);

        dialogBoxHeader.setVisibility(View.GONE);

        BusinessHelper.StoreFrontConfigs storeFrontConfigs = new BusinessHelper.StoreFrontConfigs();

        final Optional<String> message =
                storeFrontConfigs.getPurchaseDisabledMessage(activity.getApplicationContext());

        if (message.isPresent()) {
            messageText.setText(message.get());
        } else {
            messageText.setText(activity.getResources().getString(R.string.purchase_disabled_default_message));
        }

        dialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Offers an update for this app's own package. The market: scheme is tried first, and when no
     * activity can handle it, the https store page for the same package id is opened instead. The
     * close icon only dismisses, leaving checkout blocked for this attempt.
     */
    private void showUpdateAppDialog() {
        AlertDialog.Builder updateAppbuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View updateAppDialoglayout = inflater.inflate(R.layout.update_app_dialog_box, null);
        updateAppbuilder.setView(updateAppDialoglayout);

        ImageView updateAppDialogClose = (ImageView) updateAppDialoglayout.findViewById(R.id.updateAppDialogClose);
        Button updateAppOnCheckoutButton = (Button) updateAppDialoglayout.findViewById(R.id.updateAppOnCheckoutButton);
        TextView updateAppMessage = (TextView) updateAppDialoglayout.findViewById(R.id.updateAppMessage);
        String message = String.format(
                activity.getString(R.string.app_update_message),
                activity.getString(R.string.app_name));
        updateAppMessage.setText(message);

        final AlertDialog updateAppDialog = updateAppbuilder.create();

        updateAppDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
            }
        });

        updateAppOnCheckoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException ex2) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
            }
        });
        updateAppDialog.show();
    }


    /**
     * Splits on single spaces, upper-cases the first letter of each word and lower-cases the rest.
     * A space is appended after each piece while the built text is shorter than the input. "curb
     * SIDE pickup" becomes "Curb Side Pickup", with no space after the last word because the
     * length reaches 16. Runs of spaces are kept: "a  b" becomes "A  B". A trailing space survives
     * because the length check adds it back.
     */
    private static String toTitleCase(String title) {
        if (title == null) return null;
        StringBuilder converted = new StringBuilder(title.length());
        String[] titles = title.split(" ");
        for (String word : titles) {
            if (!word.isEmpty()) {
                converted.append(Character.toUpperCase(word.charAt(0)));
                converted.append(word.substring(1).toLowerCase());
            }
            if (converted.length() != title.length())
                converted.append(" ");
        }
        return converted.toString();
    }

    /**
     * The layout inflater is fetched from the system service once and kept for the privacy dialog.
     */
    public CheckoutLoader(Activity context, CacheDataAccess access, CartAdapter adapter, View cartVw) {
        this.activity = context;
        this.dataAccess = access;
        this.cartAdapter = adapter;
        this.cartView = cartVw;
        this.cacheHelper = new BusinessCacheDateAccessHelper(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Runs on the UI thread before the request, so the progress views are bound before any later
     * step uses them.
     */
    @Override
    protected void onPreExecute() {
        showProgress();
    }

    /**
     * Requests the business details with the URL-encoded device timezone as a query parameter. Any
     * exception is logged and whatever was assigned so far is returned, which is null when the
     * request itself failed. The Realm opened after the request is closed immediately.
     */
    @Override
    protected Object doInBackground(String... voids) {
        Object object = null;
        try {
            final String timezone = URLEncoder.encode(AppUtils.getTimezone(), "UTF-8");
            object =
                    new RestClient(activity).getObject(
                            String.format("/business/%s/details", AppUtils.getBusinessId(activity)) + "?timezone=" + timezone,
                            BusinessInfoResponse.class);

            Log.d(TAG, "Received Request [" + object + "]");

            realm = RealmProvider.openRealm(activity);
            realm.close();

        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return object;
    }

    /**
     * Routes the background result. A business response goes on to saving and checkout, after a
     * catalog fetch when the config requests one. An error response is mapped by code and restores
     * the checkout button. A null result shows the no-internet dialog when a usable cache exists,
     * or a generic error otherwise. Any other result type reaches only the postal-code step at the
     * end.
     */
    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            if (result instanceof BusinessInfoResponse) {
                final BusinessInfoResponse businessInfoResponse = (BusinessInfoResponse) result;
                if (shouldFetchCatalog(businessInfoResponse)) {
                    // This Realm is handed to CatalogFetchTask and is not closed here; the flow
                    // continues in onBusinessInfoFetched when the fetch finishes.
                    Realm realm = RealmProvider.openRealm(activity);
                    new CatalogFetchTask(activity, cacheHelper, realm, (r) -> onBusinessInfoFetched(businessInfoResponse, r)).execute("");
                } else {
                    saveBusinessAndProceed(businessInfoResponse);
                }
            } else if (result instanceof ErrorResponse) {
                final ErrorResponse errorResponse = (ErrorResponse) result;
                // E2101 shows a message, E2103, E2110 and E2111 show the subscription dialog, and
                // E2115 clears the preferred business and restarts the store list. Any other code
                // shows nothing beyond restoring the button.
                if (errorResponse.getCode().equals("E2101")) {
                    AppUtils.showMessage(activity.getString(R.string.business_info_E2001), activity);
                } else if (errorResponse.getCode().equals("E2103") || errorResponse.getCode().equals("E2110") || errorResponse.getCode().equals("E2111")) {
                    showSubscriptionExpiredDialog();
                } else if (errorResponse.getCode().equals("E2115")) {
                    AppUtils.showMessage(activity.getResources().getString(R.string.business_not_active_message), activity);
                    BusinessHelper.removePreferredBusinessInfo(activity);
                    restartBusinessStores();
                }
                progressCircleArea.setVisibility(View.GONE);
                checkoutBtnArea.setVisibility(View.VISIBLE);
            }
        } else {
            Realm realm = RealmProvider.openRealm(activity);
            CacheDataAccess productCacheDataAccess = new CacheDataAccess(realm);
            // The Realm is opened only to count cached products and is closed before any dialog is
            // shown.
            boolean hasCachedProducts = productCacheDataAccess.getAllProducts().size() > 0;
            realm.close();
            // Requires cached products, a non-empty cached business key and cached business info;
            // if any is missing the generic error message is shown instead.
            if (hasCachedProducts && !"".equals(AppUtils.getCachedBusinessKey(activity)) && BusinessHelper.getBusinessInfo(activity) != null)
                showNoInternetDialog();
            else
                AppUtils.showMessage(activity.getString(R.string.error_500), activity);
            progressCircleArea.setVisibility(View.GONE);
            checkoutBtnArea.setVisibility(View.VISIBLE);
        }
        // The postal-code import runs on the UI thread after every outcome, including errors,
        // whenever dataAccess reports that postal codes still need loading; Realm's async
        // transactions need a looper thread to deliver their callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataAccess.shouldLoadPostalCodes()) {
                    importPostalCodes();
                }
            }
        });
    }

}
