/*
 * A RecyclerView adapter that renders cart single items and bundles with two view-holder classes
 * over a shared base holder. The constructor opens a Realm, wraps it in BusinessCacheHelper and
 * recomputes the visible flag of cached product variants for the single items in the cart.
 * Removals and bundle updates go through CartHelper. The adapter then reloads cartItems in place
 * with clear and addAll, redraws cartView through CartHelper.renderCartView and calls
 * notifyDataSetChanged. Dialog flows are split between private methods here and package-level
 * listener classes that reach back into the package-private fields context, inflater, cartItems
 * and cartView.
 */
package ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteProduct;
import io.jalrivik.basic.rest.domain.cache.ConsumerFavouriteProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.rest.request.CancelReserveStampRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartBundledItem;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.realm.Realm;

import app.util.AppPreferences;
import app.util.CollectionUtils;
import app.util.FavouriteRequestMapper;
import app.util.ImageLoadHelper;
import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;
import app.checkout.TaskCallback;
import com.annimon.stream.Stream;
import favourite.AddFavouriteTask;
import app.task.CancelReserveTask;

import java.util.ArrayList;
import java.util.List;

/**
 * cartItems is the list passed by the caller and is mutated in place, so any other holder of that
 * reference sees every reload done here.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartItemViewHolder> {

    /**
     * Shared with RemoveItemCallback and the other listeners; every refresh path clears and
     * refills this same list instead of assigning a new one, so the constructor's reference stays
     * the one the adapter reads.
     */
    List<CartItem> cartItems;
    /**
     * Cast to Activity for messages, tasks and dialogs in several places, so the adapter must be
     * created with an Activity context.
     */
    Context context;
    /**
     * Package-private so the listener classes can inflate their dialogs with the same inflater.
     */
    LayoutInflater inflater;
    private FirebaseAnalytics analytics;
    /**
     * Handed to CartHelper.renderCartView after each change; the adapter only passes it on and
     * does not inflate it.
     */
    View cartView;
    private static final String TAG = "f8.w";
    /**
     * May be null; effectiveBusinessInfo falls back to businessInfo in that case.
     */
    private final BusinessInfo preferredBusinessInfo;
    /**
     * Source of the duration price groups and timezone used when refreshVariantVisibility
     * recomputes variant visibility.
     */
    private final BusinessInfo effectiveBusinessInfo;
    /**
     * Used only to serialize a cart item into the product-detail intent.
     */
    private final Gson gson = new Gson();
    /**
     * Opened in the constructor; backs productCacheStore and the write transactions in
     * updateVariantVisibility.
     */
    private Realm realm;
    private BusinessInfo businessInfo;
    /**
     * Reads product and favourite caches from the Realm opened in the constructor and stores a
     * favourite after a successful add.
     */
    private BusinessCacheHelper productCacheStore;

    /**
     * Field order matters: context, businessInfo, effectiveBusinessInfo and productCacheStore must
     * all be set before refreshVariantVisibility runs, because it reads each of them.
     */
    public CartAdapter(List<CartItem> cartItems, Context context, View cartView) {
        this.cartItems = cartItems;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        businessInfo = BusinessHelper.getBusinessInfo(context);
        this.cartView = cartView;
        BusinessInfo preferred = BusinessHelper.getPreferredBusinessInfo(context);
        preferredBusinessInfo = preferred;
        effectiveBusinessInfo = preferred == null ? businessInfo : preferred;
        realm = RealmProvider.openRealm(context);
        productCacheStore = new BusinessCacheHelper(realm);
        // Runs Realm write transactions on the calling thread for each variant of each cached
        // single item, so construction cost grows with the cart and its products' variant counts.
        refreshVariantVisibility();
    }

    /**
     * Builds the secondary line of a single item: the variant type name plus a space when the
     * variant label is not "[base]", then the count of add-ons not named "None" formatted into
     * addOnTextFormat. Example: type name Large with add-ons Cheese, None, Bacon gives "Large "
     * followed by the template filled with 2; a "[base]" variant whose only add-on is None gives
     * an empty string.
     */
    private String buildItemDescription(CartSingleItem item, String addOnTextFormat) {
        String varDescription = "";
        if (!item.getVariant().getLabel().equals("[base]")) {

            varDescription = item.getVariant().getTypeName() + " ";

        }
        int validAddons = 0;
        for (CartItemAddon addon : item.getAddons()) {
            if (!addon.getName().equals("None")) {
                validAddons++;
            }
        }

        if (validAddons > 0) {
            varDescription += String.format(addOnTextFormat, validAddons);
        }
        return varDescription;
    }

    /**
     * Shown from onEditItemClicked when the product can no longer be ordered or has no visible
     * variants. Unlike RemoveItemClickListener, the message comes from a string resource formatted
     * with the product name rather than from the layout's own text.
     */
    private void showRemoveUnavailableDialog(CartSingleItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = inflater.inflate(R.layout.remove_from_cart_dialog_box,
                null);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        ImageView btnClose = (ImageView) layout
                .findViewById(R.id.removeItemDialogClose);
        TextView dialogTitle = (TextView) layout
                .findViewById(R.id.dialogTitle);
        TextView itemMessage = (TextView) layout
                .findViewById(R.id.removeItemMessage);
        Button removeItem = (Button) layout
                .findViewById(R.id.removeItemButton);
        LinearLayout loadingAreaInButton = (LinearLayout) layout
                .findViewById(R.id.progressCircleArea);
        String messageTemplate = context.getString(R.string.remove_unavailable_item_from_cart_text);
        dialogTitle.setText(item.getProductName());
        itemMessage.setText(String.format(messageTemplate, item.getProductName()));

        // confirmRemoveItem receives the dialog layout so logRemoveFromCart can be handed the
        // dialog view.
        btnClose.setOnClickListener(v -> dismissRemoveDialog(alertDialog, v));
        removeItem.setOnClickListener(v -> confirmRemoveItem(item, removeItem, loadingAreaInButton, layout, alertDialog, v));
        alertDialog.show();
        // Set after show; touching outside the dialog no longer closes it, leaving the close and
        // remove buttons to end it.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * For a product that is still orderable but whose chosen variant SKU is no longer among the
     * visible variants. The header is formatted with the variant label and the message with the
     * product and variant type name; Edit opens the product detail screen so another variant can
     * be chosen.
     */
    private void showVariantUnavailableDialog(CartSingleItem item, int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = inflater.inflate(R.layout.variant_not_available_dialog,
                null);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        ImageView btnClose = (ImageView) layout
                .findViewById(R.id.dialogCloseButton);
        TextView dialogTitle = (TextView) layout
                .findViewById(R.id.dialogTitle);
        TextView itemMessage = (TextView) layout
                .findViewById(R.id.itemMessage);
        Button editItem = (Button) layout
                .findViewById(R.id.editButton);
        String headerTemplate = context.getString(R.string.variant_not_available_header_text);
        String messageTemplate = context.getString(R.string.variant_not_available_message_text);
        dialogTitle.setText(String.format(headerTemplate, item.getVariant().getLabel()));
        itemMessage.setText(String.format(messageTemplate, item.getProductName(), item.getVariant().getTypeName()));

        btnClose.setOnClickListener(v -> dismissVariantDialog(alertDialog, v));
        editItem.setOnClickListener(v -> confirmEditItem(item, index, alertDialog, v));
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Opens ProductDetailActivity in from-cart mode. The whole item is serialized with Gson under
     * CART_ITEM_DETAILS, together with its list index under CART_ITEM_INDEX. Low and high summary
     * prices are both the variant price, so a single price is passed. The category name is the
     * literal "My Cart" and the business id comes from businessInfo, not the preferred business.
     */
    private void openProductDetail(CartSingleItem item, int index) {
        Intent productIntent = new Intent(context, ProductDetailActivity.class);
        productIntent.putExtra("FROM_CART_INTENT", true);
        productIntent.putExtra("ITEM_QUANTITY", item.getQuantity());
        productIntent.putExtra("VARIANT_SKU", item.getVariant().getTypeSku());
        productIntent.putExtra("CART_ITEM_DETAILS", gson.toJson(item));
        productIntent.putExtra("CART_ITEM_INDEX", index);
        productIntent.putExtra("PRODUCT_ID_INTENT", item.getProductId());
        productIntent.putExtra("PRODUCT_NAME_INTENT", item.getProductName());
        productIntent.putExtra("CATEGORY_BUSINESS_ID_INTENT", businessInfo.getBusinessId());
        productIntent.putExtra("CATEGORY_NAME_INTENT", "My Cart");
        productIntent.putExtra("PRODUCT_SUMMARY_PRICE_LOW_INTENT", item.getVariant().getPrice());
        productIntent.putExtra("PRODUCT_SUMMARY_PRICE_HIGH_INTENT", item.getVariant().getPrice());

        context.startActivity(productIntent);

    }

    /**
     * Only hides the group-order area when group ordering is disabled; when it is enabled the area
     * keeps whatever visibility the row layout gave it.
     */
    private void updateGroupOrderVisibility(View view) {
        if (!businessInfo.isGroupOrderingEnabled()) {
            LinearLayout groupOrderButton = view.findViewById(R.id.groupOrderOwnerListArea);
            groupOrderButton.setVisibility(View.GONE);
        }
    }

    private static void dismissRemoveDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * Result handler for the reservation cancel started by confirmRemoveItem. On an ErrorResponse
     * it restores the button and shows a message, leaving the cart and dialog as they were.
     * Otherwise it reloads the stored cart and drops every entry whose reservation id matches the
     * item's, ignoring case. It then saves the list, re-renders cartView, closes the dialog and
     * refills cartItems. Example: stored A with R1, B with r1 and C with none, for an item holding
     * R1, leaves only C.
     */
    private void onRemoveResponse(Button removeItem, LinearLayout loadingAreaInButton, CartSingleItem item, AlertDialog alertDialog, Object response) {
        if (response instanceof ErrorResponse) {
            removeItem.setVisibility(View.VISIBLE);
            loadingAreaInButton.setVisibility(View.GONE);
            AppPreferences.showShortMessage("Error Occurred while removing your product", (Activity) context);
        } else {
            List<CartItem> currentCartItems = CartHelper.getAllCartItems(context);
            List<CartItem> toRemove = new ArrayList<>();
            for (CartItem current : currentCartItems) {
                // Entries without a reservation are skipped before the comparison, so
                // equalsIgnoreCase is never called on a null id.
                if (current.getReservationId() != null && current.getReservationId().equalsIgnoreCase(item.getReservationId())) {
                    toRemove.add(current);
                }
            }
            currentCartItems.removeAll(toRemove);
            // The filtered list is saved before rendering, so cartView and the adapter show what
            // is now stored.
            CartHelper.updateListOfCartItems(context, currentCartItems);
            removeItem.setVisibility(View.VISIBLE);
            loadingAreaInButton.setVisibility(View.GONE);
            CartHelper.renderCartView(context, cartView, currentCartItems);
            alertDialog.dismiss();
            //remove this item
            cartItems.clear();
            // Refilled in place so the shared list reference stays valid for the caller and the
            // listener classes.
            cartItems.addAll(currentCartItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Redeemed items hold a reservation, so removal goes through CancelReserveTask and finishes
     * later in onRemoveResponse; meanwhile the button is swapped for a progress area. Other items
     * are removed locally at once by product id, variant SKU and add-ons, and the dialog closes
     * immediately. When analytics is enabled the event is logged in both branches. In the redeemed
     * branch it is logged before the server answers, so a refused cancel still logs.
     */
    private void confirmRemoveItem(CartSingleItem item, Button removeItem, LinearLayout loadingAreaInButton, View layout, AlertDialog alertDialog, View v) {
        if (item.isRedeemedItem()) {
            CancelReserveStampRequest cancelReserveStampRequest = new CancelReserveStampRequest();
            cancelReserveStampRequest.setReserveId(item.getReservationId());
            removeItem.setVisibility(View.GONE);
            loadingAreaInButton.setVisibility(View.VISIBLE);
            if (BusinessHelper.isGoogleAnalyticsEnabled(context)) {
                logRemoveFromCart(item, layout);
            }
            TaskCallback callback = response1 -> onRemoveResponse(removeItem, loadingAreaInButton, item, alertDialog, response1);
            CancelReserveTask cancelReserveTask = new CancelReserveTask(AppPreferences.getUserToken(context), (Activity) context, cancelReserveStampRequest, callback);
            cancelReserveTask.execute("");
        } else {
            removeItem(item.getProductId(), item.getVariant().getTypeSku(), item.getAddons());
            alertDialog.dismiss();
            if (BusinessHelper.isGoogleAnalyticsEnabled(context)) {
                logRemoveFromCart(item, layout);
            }
        }
    }

    private static void dismissVariantDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    private void confirmEditItem(CartSingleItem item, int index, AlertDialog alertDialog, View v) {
        openProductDetail(item, index);

        alertDialog.dismiss();
    }

    /**
     * Called only from the write transaction that updateVariantVisibility opens, since it changes
     * the cached variant in place.
     */
    private static void setVariantVisible(ProductVariantTypeCache choiceCache, boolean isVisible, Realm realm1) {
        choiceCache.setVisible(isVisible);
    }

    private static void dismissBundleDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * Bundles are removed locally with no reservation call, whether or not they were redeemed.
     */
    private void confirmRemoveBundle(CartBundledItem bundle, AlertDialog alertDialog, View v) {
        removeBundle(bundle);
        alertDialog.dismiss();
    }

    private static void dismissInvalidQuantityDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * Decides what tapping a non-redeemed single item does, using its cached product. A missing
     * product, one not active for order ahead, or an invalid one leads to the remove dialog, and
     * so does a product with no visible variants. A visible variant whose SKU equals the item's
     * opens the detail screen; otherwise the variant-unavailable dialog is shown. Visibility here
     * is the value refreshVariantVisibility wrote when the adapter was created.
     */
    private void onEditItemClicked(CartSingleItem item, int index) {
        ProductCache productCache = productCacheStore.getProductCache(item.getProductId());
        List<ProductVariantTypeCache> availableTypes = new ArrayList<>();
        // Null is tested first, so the later calls are never made on a missing cache entry.
        if (productCache == null
                || !productCache.isActiveForOrderAhead()
                || !productCache.isValid()) {
            Log.d(TAG, "The Product cannot be edited be edited");
            showRemoveUnavailableDialog(item);
        } else {
            //get items applicable for order ahead
            for (ProductVariantTypeCache type : productCache.getVariants().getTypes()) {
                if (type.isVisible()) {
                    availableTypes.add(type);
                }
            }

            if (CollectionUtils.isEmpty(availableTypes)) {
                Log.d(TAG, "The Product cannot be edited");
                showRemoveUnavailableDialog(item);
            } else {
                Log.d(TAG, "The Product can be edited");
                String itemSku = item.getVariant().getTypeSku();
                boolean exists = false;
                for (ProductVariantTypeCache cachedType : availableTypes) {
                    // Exact, case-sensitive SKU match; the loop stops at the first hit.
                    if (cachedType.getSku().equals(itemSku)) {
                        exists = true;
                        break;
                    }
                }

                if (exists) {
                    openProductDetail(item, index);
                } else {
                    Log.d(TAG, "Selected variant is not available, other variants are available");
                    showVariantUnavailableDialog(item, index);
                }

            }
        }
    }

    /**
     * Each call opens its own write transaction, so refreshing N variants commits N separate
     * transactions.
     */
    private void updateVariantVisibility(final boolean isVisible, final ProductVariantTypeCache choiceCache) {
        realm.executeTransaction(realm -> setVariantVisible(choiceCache, isVisible, realm));
    }

    /**
     * Re-reads the whole stored cart after the removal, so cartItems holds single items and
     * bundles exactly as saved.
     */
    final void removeBundle(CartBundledItem bundle) {
        CartHelper.removeBundledItem(context, bundle);
        List<CartItem> currentCartItems = CartHelper.getAllCartItems(context);
        cartItems.clear();
        cartItems.addAll(currentCartItems);
        CartHelper.renderCartView(context, cartView, cartItems);
        notifyDataSetChanged();
    }

    /**
     * CartHelper.removeItem returns only single items, so bundles are fetched separately and
     * appended. Afterwards the list is all single items first, then all bundles, whatever order it
     * had before.
     */
    final void removeItem(String productId, String variantSku, List<CartItemAddon> addOns) {
        ArrayList<CartSingleItem> singleItems = CartHelper.removeItem(context, productId, variantSku, addOns);
        List<CartBundledItem> bundledItems = CartHelper.getBundledItems(context);
        cartItems.clear();
        cartItems.addAll(singleItems);
        cartItems.addAll(bundledItems);
        CartHelper.renderCartView(context, cartView, cartItems);
        notifyDataSetChanged();
    }

    /**
     * Sends a remove_from_cart event with product id and name. The variant parameter is the
     * product name when the type name equals "[base]" ignoring case, otherwise the type name, and
     * a null type name stays null. Price is the unit price with add-ons times quantity: variant
     * 4.00 plus one add-on at 0.50 x 2 gives 5.00, and quantity 3 logs 15.0. The currency code
     * comes from businessInfo.
     */
    final void logRemoveFromCart(CartSingleItem item, View dialogDetailView) {
        analytics = FirebaseAnalytics.getInstance(context);
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, item.getProductId());
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getProductName());
        String itemType = item.getVariant().getTypeName();
        if (itemType == null) {
            b.putString(FirebaseAnalytics.Param.ITEM_VARIANT, item.getVariant().getTypeName());

        } else if ((itemType.equalsIgnoreCase("[base]"))) {
            b.putString(FirebaseAnalytics.Param.ITEM_VARIANT, item.getProductName());
        } else {
            b.putString(FirebaseAnalytics.Param.ITEM_VARIANT, item.getVariant().getTypeName());
        }
        EditText quantityEditText = (EditText) dialogDetailView
                .findViewById(R.id.editCartQuantity);
        b.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(String.valueOf(calculateItemPrice(item) * item.getQuantity())));
        b.putString(FirebaseAnalytics.Param.CURRENCY, businessInfo.getCurrency().getCode());
        b.putLong(FirebaseAnalytics.Param.QUANTITY, item.getQuantity());
        Bundle params = new Bundle();
        analytics.logEvent("remove_from_cart", b);
    }

    /**
     * Reached from SaveEditListener when the quantity text does not parse as an int. Uses the
     * Activity's own inflater rather than the adapter's and hides the header, so only the message
     * and the OK button show.
     */
    final void showInvalidQuantityDialog() {
        Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity);
        View layout = (activity
                .getLayoutInflater()).inflate(R.layout.common_message_dialog_box,
                null);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        TextView dialogMessage = (TextView) layout
                .findViewById(R.id.commonDialogMessegeText);
        LinearLayout dialogHead = (LinearLayout) layout
                .findViewById(R.id.dialogBoxHeader);
        Button dialogBtnDone = (Button) layout
                .findViewById(R.id.dialogBoxDoneBtn);
        dialogBtnDone
                .setText(R.string.purchase_disabled_alert_ok_button_label);
        dialogHead.setVisibility(View.GONE);
        dialogMessage
                .setText(activity.getApplicationContext().getString(
                        R.string.product_screen_add2cart_invalid_quantity));

        dialogBtnDone.setOnClickListener(v -> dismissInvalidQuantityDialog(alertDialog, v));

        alertDialog.show();
    }

    /**
     * Writes the new quantity and note through CartHelper, then reloads the whole stored cart the
     * same way removeBundle does.
     */
    final void updateBundle(CartBundledItem bundle, int quantity, String note) {
        CartHelper.updateProductBundle(bundle, quantity, note, context);
        List<CartItem> currentCartItems = CartHelper.getAllCartItems(context);
        cartItems.clear();
        cartItems.addAll(currentCartItems);
        CartHelper.renderCartView(context, cartView, cartItems);
        notifyDataSetChanged();
    }

    /**
     * Returns a RemoveItemClickListener, whose confirm path ends either in removeItem or in a
     * reservation cancel handled by RemoveItemCallback.
     */
    private View.OnClickListener createRemoveItemListener(final View dialogView, CartSingleItem item) {
        return new RemoveItemClickListener(this, item);
    }

    private View.OnClickListener createRemoveBundleListener(final View dialogView, final CartBundledItem bundle) {
        // The clicked view becomes the dialogView argument of showRemoveBundleDialog.
        return v -> showRemoveBundleDialog(bundle, v);
    }

    /**
     * For each single item whose product is cached, recomputes the visible flag of every variant
     * of that product, not only the one in the cart. The flag comes from the variant's disabled
     * groups checked against the effective business's duration price groups and timezone, and is
     * stored in Realm. Bundles and uncached products are skipped, and an empty cart does nothing.
     */
    private void refreshVariantVisibility() {
        if (!CollectionUtils.isEmpty(cartItems)) {
            for (CartItem cartItem : cartItems) {
                if (cartItem instanceof CartSingleItem) {
                    CartSingleItem singleItem = (CartSingleItem) cartItem;
                    ProductCache productCache = productCacheStore.getProductCache(singleItem.getProductId());
                    if (productCache != null) {
                        for (ProductVariantTypeCache variant : productCache.getVariants().getTypes()) {
                            updateVariantVisibility(
                                    CartHelper.getDurationGroupVisibility(
                                            variant.getDisabledGroups(),
                                            effectiveBusinessInfo.getDurationBasePriceGroups(),
                                            effectiveBusinessInfo.getTimezoneId(),
                                            context), variant);
                        }
                    }

                }
            }
        }
    }

    /**
     * The message template is the text already in the layout's message view, formatted with the
     * bundle name. setCanceledOnTouchOutside is not changed here, unlike the single-item dialogs.
     */
    private void showRemoveBundleDialog(CartBundledItem bundle, final View dialogView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = inflater.inflate(R.layout.remove_from_cart_dialog_box,
                null);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        ImageView btnClose = (ImageView) layout
                .findViewById(R.id.removeItemDialogClose);
        TextView dialogTitle = (TextView) layout
                .findViewById(R.id.dialogTitle);
        TextView itemMessage = (TextView) layout
                .findViewById(R.id.removeItemMessage);
        Button removeItem = (Button) layout
                .findViewById(R.id.removeItemButton);
        LinearLayout loadingAreaInButton = (LinearLayout) layout
                .findViewById(R.id.progressCircleArea);
        dialogTitle.setText(bundle.getBundleName());
        itemMessage.setText(String.format(itemMessage.getText().toString(), bundle.getBundleName()));
        btnClose.setOnClickListener(v -> dismissBundleDialog(alertDialog, v));
        removeItem.setOnClickListener(v -> confirmRemoveBundle(bundle, alertDialog, v));
        alertDialog.show();
    }

    /**
     * The cast is sound because getItemViewType and onCreateViewHolder pair view type 2 with
     * bundles. The position is passed on so an edit can carry the item's list index to the detail
     * screen.
     */
    @Override
    public void onBindViewHolder(CartItemViewHolder holder, int position) {
        CartItem item = cartItems.get(position);
        if (holder instanceof CartBundleViewHolder) {
            ((CartBundleViewHolder) holder).bindBundleItem((CartBundledItem) item);
        } else {
            ((CartSingleItemViewHolder) holder).bindSingleItem((CartSingleItem) item, position);
        }
    }

    /**
     * Both view types inflate cart_item_v2; only the holder class differs, and that class decides
     * how the row is bound.
     */
    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_v2, parent, false);
            return new CartBundleViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_v2, parent, false);
            return new CartSingleItemViewHolder(itemView);
        }

    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    /**
     * Any item type other than SINGLE_ITEM maps to 2 and is treated as a bundle.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 1;
        if (cartItems.get(position).getItemType() == CartItem.CartItemType.SINGLE_ITEM) {
            viewType = 1;
        } else {
            viewType = 2; //bundle
        }
        return viewType;
    }

    /**
     * Unit price of one item: variant price plus each add-on's price times its quantity, without
     * the item quantity. Example: 3.50 with add-ons 1.00 x 2 and 0.25 x 1 gives 5.75.
     */
    private double calculateItemPrice(CartSingleItem item) {
        double basePrice = item.getVariant().getPrice();
        for (CartItemAddon addon : item.getAddons()) {
            basePrice += addon.getPrice() * addon.getQuantity();
        }
        return basePrice;
    }

    private View.OnClickListener createEditBundleListener(final View dialogView, CartBundledItem bundle) {
        return new EditBundleClickListener(this, bundle);
    }

    /**
     * Package-private so EditBundleClickListener can attach it to the note button of its own
     * dialog.
     */
    final View.OnClickListener createAddNoteListener(final View itemView, Button addItemNoteBtn) {
        return new AddNoteClickListener(this, itemView, addItemNoteBtn);
    }

    /**
     * Adds one to the parsed quantity and shows price times the new quantity as the subtotal;
     * example: price 2.50 with field 3 becomes 4 and shows 10.00 formatted. Text that is not an
     * int, such as an empty field, resets the field to 1 and the subtotal to one unit price.
     */
    final View.OnClickListener createIncrementListener(final EditText quantityEditText,
                                                       final TextView quantityTxt, final double price) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final int previousQuantity = Integer
                            .parseInt(quantityEditText.getText().toString());
                    final int updatedQuantity = previousQuantity + 1;
                    quantityEditText.setText(String.valueOf(updatedQuantity));
                    String updatedSubTotal = AppPreferences.formatDecimal(String
                            .valueOf((price * updatedQuantity)));
                    quantityTxt.setText(AppPreferences.formatCurrency(context,
                            updatedSubTotal));
                } catch (NumberFormatException e) {
                    //reset quantity
                    quantityEditText.setText(String.valueOf(1));
                    String updatedSubTotal = AppPreferences.formatDecimal(String
                            .valueOf((price * 1)));
                    quantityTxt.setText(AppPreferences.formatCurrency(context,
                            updatedSubTotal));

                }

            }
        };

    }

    /**
     * Lowers the quantity by one, stopping at 0; a field at 0 or below is left unchanged. Zero is
     * reachable on purpose, because SaveEditListener treats 0 as removal of the bundle. Text that
     * is not an int resets to 1 and one unit price.
     */
    final View.OnClickListener createDecrementListener(final EditText quantityEditText,
                                                       final TextView quantityTxt, final double price) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final int quantity = Integer
                            .parseInt(quantityEditText.getText().toString());
                    if (quantity > 0) {
                        final int updatedQuantity = quantity - 1;
                        quantityEditText.setText(String
                                .valueOf(updatedQuantity));
                        String formattedUpdateSubtotal = AppPreferences
                                .formatDecimal(String.valueOf((price * updatedQuantity)));
                        quantityTxt.setText(AppPreferences.formatCurrency(
                                context, formattedUpdateSubtotal));

                    }
                } catch (NumberFormatException e) {
                    //reset quantity
                    quantityEditText.setText(String.valueOf(1));
                    String updatedSubTotal = AppPreferences.formatDecimal(String
                            .valueOf((price * 1)));
                    quantityTxt.setText(AppPreferences.formatCurrency(context,
                            updatedSubTotal));
                }
            }
        };
    }

    /**
     * Re-binds all rows; the favourite callback uses it so each row re-checks the favourite cache.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * replacementItems must not be the same list object as cartItems: clear runs first and would
     * empty both before addAll copies anything.
     */
    public void replaceItems(List<CartItem> replacementItems) {
        this.cartItems.clear();
        this.cartItems.addAll(replacementItems);
        notifyDataSetChanged();
    }

    public class CartSingleItemViewHolder extends CartItemViewHolder {

        public CartSingleItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The edit button and a tap on the row both lead to onEditItemClicked.
         */
        private void onEditClicked(CartSingleItem item, int index, View v) {
            onEditItemClicked(item, index);
        }

        private void onDetailsClicked(CartSingleItem item, int index, View v) {
            onEditItemClicked(item, index);
        }

        /**
         * Redeemed items show the redeemed label and hide unit price, add-on details and the edit
         * button; a tap on the row does nothing. Other items show the unit price as "price x
         * quantity", or only the quantity when cart prices are disabled. Listeners are set again
         * on every bind because holders are recycled between items.
         */
        public void bindSingleItem(final CartSingleItem item, final int index) {
            boolean isPriceDisabled = BusinessHelper.OrderHeadConfigs.isCartPriceDisabled(context);
            super.bindCommonFields(item, isPriceDisabled);
            String addOnDescription = buildItemDescription(item, parentView.getResources().getString(R.string.cart_screen_addon_details_text));
            addOnDetails.setText(addOnDescription);
            // Subtotal is quantity times the unit price with add-ons; for example, 2 x 5.75 gives
            // 11.5 before formatting.
            String formattedSubtotal = AppPreferences.formatDecimal(String.valueOf((item.getQuantity() * calculateItemPrice(item))));
            subTotal.setText(AppPreferences.formatCurrency(context, formattedSubtotal));
            String itemPrice = AppPreferences.formatDecimal(String.valueOf(calculateItemPrice(item)));

            if (item.isRedeemedItem()) {
                unitPrice.setVisibility(View.GONE);
                addOnDetails.setVisibility(View.GONE);
                productName.setText(item.getProductName());
                editButton.setVisibility(View.GONE);
                removeButton.setOnClickListener(createRemoveItemListener(parentView, item));
                // Cleared so a recycled holder that last showed a normal item no longer opens the
                // editor.
                parentView.setOnClickListener(null);
                redeemedLabel.setVisibility(View.VISIBLE);
            } else {

                unitPrice.setVisibility(View.VISIBLE);
                unitPrice.setText(!isPriceDisabled ? AppPreferences.formatCurrency(context, itemPrice) + " x " + item.getQuantity() : "" + item.getQuantity());
                addOnDetails.setVisibility(View.VISIBLE);
                productName.setText(item.getProductName());
                editButton.setVisibility(View.VISIBLE);
                redeemedLabel.setVisibility(View.GONE);
                removeButton.setOnClickListener(createRemoveItemListener(parentView, item));
                editButton.setOnClickListener(v -> onEditClicked(item, index, v));
                parentView.setOnClickListener(v -> onDetailsClicked(item, index, v));
            }

            // Evaluated on every bind, so after saveFavourite and refresh the button is hidden for
            // that product.
            if (productCacheStore.getFavouriteProduct(item.getProductId()) == null //check if item is not cached
                    && !AppPreferences.getUserToken(context).isEmpty() //and if user is logged in
                    && !item.isRedeemedItem()) {
                favouriteButton.setVisibility(View.VISIBLE);
            } else {
                favouriteButton.setVisibility(View.GONE);
            }
            // The handler is attached even when the button is hidden, so it only fires once the
            // button is visible.
            favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Button and spinner are swapped while the request runs and swapped back in
                    // every outcome, before refresh re-evaluates the visibility condition.
                    favouriteButton.setVisibility(View.GONE);
                    favouriteLoading.setVisibility(View.VISIBLE);
                    final AddFavouriteTask addFavouriteTask = new AddFavouriteTask(FavouriteRequestMapper.toFavouriteRequest(item),
                            context, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object response) {
                            // A null response and an unknown response type both show the internal
                            // error; only a ConsumerFavouriteProduct is cached.
                            if (response != null) {
                                if (response instanceof ConsumerFavouriteProduct) {
                                    productCacheStore.saveFavourite(new ConsumerFavouriteProductCache((ConsumerFavouriteProduct) response));
                                    AppPreferences.showShortMessage(context.getString(R.string.product_favourite_added_success_message), (Activity) context);
                                } else if (response instanceof ErrorResponse) {
                                    ErrorResponse errorResponse = (ErrorResponse) response;
                                    AppPreferences.showErrorWithMessage((Activity) context, errorResponse.getCode());
                                } else {
                                    AppPreferences.showInternalError((Activity) context);
                                }
                            } else {
                                Log.d(TAG, "Error occurred Checkout Aync Task");
                                AppPreferences.showInternalError((Activity) context);
                            }
                            favouriteButton.setVisibility(View.VISIBLE);
                            favouriteLoading.setVisibility(View.GONE);
                            refresh();
                        }
                    });
                    addFavouriteTask.execute("");
                }
            });

        }

    }

    public class CartBundleViewHolder extends CartItemViewHolder {

        public CartBundleViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Builds one component line of a bundle. With bundle pricing it shows only quantity and
         * product name. Otherwise it adds the business currency symbol and the component's variant
         * price, for example 2x Latte ($3.00) when formatDecimal yields 3.00.
         */
        private String describeBundleItem(final CartBundledItem bundle, final CartSingleItem item) {
            String itemDescription;
            if (bundle.isUseBundlePrice()) {
                itemDescription = String.format("%dx %s",
                        item.getQuantity(), item.getProductName());

            } else {
                itemDescription = String.format("%dx %s (%s%s)",
                        item.getQuantity(), item.getProductName(),
                        businessInfo.getCurrency().getSymbol(),
                        AppPreferences.formatDecimal(String
                                .valueOf(item.getVariant().getPrice())));

            }
            return itemDescription;
        }

        private static String joinLines(String previous, String current) {
            return previous + "\n" + current;
        }

        private void setDetailsText(String text) {
            addOnDetails.setText(text);
        }

        public void bindBundleItem(final CartBundledItem bundle) {
            boolean isCartPriceDisabled = BusinessHelper.OrderHeadConfigs.isCartPriceDisabled(context);
            super.bindCommonFields(bundle, isCartPriceDisabled);
            // Component lines are joined with newlines; with no purchases reduce yields nothing
            // and the details text is not set.
            Stream.of(bundle.getPurchases())
                    .map(s -> describeBundleItem(bundle, s))
                    .reduce(CartBundleViewHolder::joinLines)
                    .ifPresent(this::setDetailsText);
            // Subtotal is bundle price times bundle quantity; component prices shown in the
            // details are for display only.
            String formattedSubtotal = AppPreferences.formatDecimal(String
                    .valueOf(bundle.getQuantity() * bundle.getPrice()));
            subTotal.setText(AppPreferences.formatCurrency(context,
                    formattedSubtotal));
            String itemPrice = AppPreferences.formatDecimal(String
                    .valueOf(bundle.getPrice()));
            if (bundle.isRedeemedItem()) {
                unitPrice.setVisibility(View.GONE);
                addOnDetails.setVisibility(View.GONE);
                productName.setText(bundle.getBundleName());
                editButton.setVisibility(View.GONE);
                // Redeemed bundles keep the remove button, which uses the same local removal as
                // any other bundle.
                removeButton.setOnClickListener(createRemoveBundleListener(parentView, bundle));
                parentView.setOnClickListener(null);
                redeemedLabel.setVisibility(View.VISIBLE);
            } else {
                unitPrice.setVisibility(View.VISIBLE);
                unitPrice.setText(!isCartPriceDisabled ? AppPreferences.formatCurrency(context, itemPrice) + " x " + bundle.getQuantity() : "" + bundle.getQuantity());
                addOnDetails.setVisibility(View.VISIBLE);
                productName.setText(bundle.getBundleName());
                editButton.setVisibility(View.VISIBLE);
                redeemedLabel.setVisibility(View.GONE);
                removeButton.setOnClickListener(createRemoveBundleListener(parentView, bundle));
                // The edit button and a tap on the row both open the bundle edit dialog.
                editButton.setOnClickListener(createEditBundleListener(parentView, bundle));
                parentView.setOnClickListener(createEditBundleListener(parentView, bundle));
            }

        }

    }

    /**
     * Looks up all views of cart_item_v2 once per holder; the subclasses bind them through these
     * package-visible fields.
     */
    public abstract class CartItemViewHolder extends RecyclerView.ViewHolder {
        TextView productName;
        TextView addOnDetails;
        TextView itemNote;
        TextView subTotal;
        TextView unitPrice;
        TextView redeemedLabel;
        ImageView productImage;
        LinearLayout removeButton;
        LinearLayout favouriteButton;
        LinearLayout favouriteLoading;
        LinearLayout editButton;
        RelativeLayout parentView;

        public CartItemViewHolder(View view) {
            super(view);
            productName = (TextView) view.findViewById(R.id.cartProductName);
            addOnDetails = (TextView) view.findViewById(R.id.cartProductAddOnDetails);
            itemNote = (TextView) view.findViewById(R.id.itemNoteDetails);
            subTotal = (TextView) view.findViewById(R.id.cartProductSubTotal);
            unitPrice = (TextView) view.findViewById(R.id.cartItemUnitPrice);
            redeemedLabel = (TextView) view.findViewById(R.id.redeemedLabel);
            productImage = (ImageView) view.findViewById(R.id.cartProductImage);
            removeButton = view.findViewById(R.id.cartItemRemove);
            favouriteButton = view.findViewById(R.id.cartItemFavourite);
            favouriteLoading = view.findViewById(R.id.favouriteLoading);
            editButton = view.findViewById(R.id.cartItemEdit);
            parentView = view.findViewById(R.id.parentView);
        }

        /**
         * Hides subTotal when cart prices are disabled; this method never makes it visible again.
         * Note and image are reset when absent, so a recycled holder does not keep another item's
         * note or picture. The group-order area is updated on each bind.
         */
        public void bindCommonFields(CartItem cartItem, boolean priceDisabled) {
            if (priceDisabled) {
                subTotal.setVisibility(View.GONE);
            }

            updateGroupOrderVisibility(parentView);

            if (cartItem.getNote() != null) {
                itemNote.setVisibility(View.VISIBLE);
                itemNote.setText(cartItem.getNote());
            } else {
                itemNote.setVisibility(View.GONE);
            }
            // Null and empty image strings both clear the drawable.
            if (cartItem.getImage() != null && !cartItem.getImage().isEmpty()) {
                ImageLoadHelper.loadImage(cartItem.getImage(), productImage);
            } else {
                productImage.setImageDrawable(null);
            }
        }
    }
}
