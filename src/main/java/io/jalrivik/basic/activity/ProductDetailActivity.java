/*
 * Shows one product from the local Realm cache and lets the user choose a variant, add-ons,
 * quantity and note before writing the item to the cart. onCreate opens the Realm, reads the
 * product and its summary, attaches a change listener and binds the page through refreshProduct
 * and bindProduct. bindProduct calls loadVariants, which resets the two shared selection fields,
 * selectedVariant and selectedAddons, to the recommended or first visible variant and to the
 * default add-on subtypes. The add-to-cart dialog and its nested add-on, subtype and variant
 * dialogs all change those fields and then call updateUnitPrice before updateSubTotal; the
 * subtotal reads the unit price back from a hidden text view. Confirming checks each add-on
 * group's minimum, builds a CartSingleItem, logs analytics when enabled, and then either finishes
 * or fetches up-sell and cross-sell recommendations that open in follow-up dialogs.
 */
package io.jalrivik.basic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ui.adapter.AddOnAdapter;
import ui.adapter.AddOnAdapter2;
import ui.adapter.AddOnSelectAdapter;
import ui.adapter.AddToCartVariantAdapter;
import ui.adapter.ImageThumbnailAdapter;
import ui.adapter.NutritionalAdapter;
import ui.adapter.ProductGridAdapter3;
import ui.adapter.RecommendedProductAdapter;
import app.cart.addons.ProductAddOnAdapter;
import app.cart.dialog.GroupOrderMemberAdapter;
import html.HtmlTagHandler;
import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;
import recommendation.RecommendationSubType;
import recommendation.RecommendationType;
import recommendationtasks.RecommendationFetchTask;
import recommendationtasks.RecommendationTask;
import com.annimon.stream.Stream;
import com.annimon.stream.Optional;
import com.annimon.stream.Collectors;
import app.checkout.ProductDetailsAsyncTask;
import app.checkout.TaskCallback;
import app.util.AppPreferences;
import app.util.CollectionUtils;
import app.util.GridSpacingDecoration;
import app.util.ImageLoadHelper;
import app.util.JsonUtil;
import app.util.OrderConfigKey;
import app.util.OrderHeadConfigHelper;
import app.util.UniformSpacingItemDecoration;

import io.applova.clermont.app.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.domain.FacebookProductItem;
import io.jalrivik.basic.rest.domain.ProductDetailRecommendations;
import io.jalrivik.basic.rest.domain.ProductRecommendationResponse;
import io.jalrivik.basic.rest.domain.cache.AlertMessage;
import io.jalrivik.basic.rest.domain.cache.ConsumerFavouriteAddonCache;
import io.jalrivik.basic.rest.domain.cache.ConsumerFavouriteProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.rest.domain.cache.RealmString;
import io.jalrivik.basic.rest.response.ProductResponse;
import io.jalrivik.basic.util.CustomRecyclerView;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.ButtonActionHandleHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.GroupOrderHelper;
import io.jalrivik.basic.util.helper.ProductConfigs;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.basic.util.helper.dao.GroupOrderInfo;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The fields below hold state for one screen that the page, the add-to-cart dialog and the nested
 * pickers all share. Treat selectedVariant and selectedAddons as the single source of the current
 * configuration: every picker writes to them and every price display reads from them.
 */
public class ProductDetailActivity extends BaseJalrivikActivity implements ProductAddOnAdapter.AddonListener, RealmDbUpdateReceiver.RealmDbUpdateListener {

    /**
     * When a cached description contains this marker, bindProduct does not show it. It starts
     * ProductDetailsAsyncTask to load the full text and shows a loading view until then.
     */
    private static String tooLargeContentMarker = "TOO_LARGE_CONTENT";
    private static final String logTag = "ProductDetailActivity";
    private List<String> addonNames = new ArrayList<>();
    private boolean isAvailable = false;
    /**
     * Summary record for the product. It supplies the tax percentage and promotional price, and
     * its isValid check decides whether updateUnitPrice and totalPrice can produce a price at all.
     */
    ProductSummaryCache productSummary;
    private BusinessCacheHelper productRepository;
    /**
     * Price range from the intent extras, 0 when an extra is absent. bindPrice adds the "upwards"
     * wording only when both values are non-zero and differ, and priceHigh is the value sent with
     * the view events.
     */
    private double priceLow;
    private double priceHigh;
    private AppEventsLogger facebookLogger;
    /**
     * Read once in onCreate from the order-head config. When true, the page price, the dialog
     * subtotal and price box, the current-variant price and the cart total are all hidden.
     */
    private boolean priceHidden;
    ProductCache product;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Promotional amount from the summary, where 0 means none. setPromoPrice replaces it with its
     * tax-included value, and strikePromoPrice strikes the regular price only while it is
     * non-zero.
     */
    private double promoPrice = 0;
    private String promoEndDate = null;
    /**
     * Quantity the dialog opens with. It is 1 unless ITEM_QUANTITY is passed, which happens when a
     * cart line is being edited.
     */
    private int initialQuantity;
    /**
     * Set when the screen was opened from the cart. Confirming then replaces the line at
     * cartItemIndex through addItemV2 instead of adding a line, the button reads Update, and
     * onResume reopens the dialog straight away.
     */
    private boolean fromCart;
    private int cartItemIndex;
    /**
     * SKU to preselect in bindVariants. It is ignored when null, empty, not among the visible
     * variants, or not visible.
     */
    private String variantSku;
    /**
     * Cart line parsed from the CART_ITEM_DETAILS JSON. It supplies the saved note and add-ons to
     * restore when a line is edited, and it is null when the extra is absent.
     */
    private CartSingleItem cartItem;
    BusinessInfo businessInfo;
    /**
     * Store used for pricing, visibility and recommendation config. onCreate falls back to
     * businessInfo when no preferred store is set, so later code can dereference it.
     */
    private BusinessInfo preferredBusinessInfo;
    /**
     * Working add-on selection shared by every dialog. setAddons usually replaces it as a whole,
     * but updateMultiAddonQuantity edits entries and adds to the current list in place.
     */
    private List<CartItemAddon> selectedAddons;
    /**
     * Variant being configured. updateUnitPrice and totalPrice add add-on prices on top of its
     * price, and addToCart sets that price to the tax-included value before storing it in the
     * cart.
     */
    private CartItemVariant selectedVariant;
    private String productId;
    /**
     * Visible variant types only, rebuilt by loadVariants. The pos values passed by the variant
     * adapters index into this list, not into the product's full type list.
     */
    ArrayList<ProductVariantTypeCache> variantTypes;
    /**
     * Rebinds the page when the cached product changes. onCreate and refreshProduct attach it, and
     * onDestroy removes it.
     */
    private RealmChangeListener<ProductCache> productListener;
    /**
     * Product object that loadVariants reads variant types from and that the change listener is
     * attached to. refreshProduct replaces it with a fresh lookup.
     */
    private ProductCache productCache;
    private Button retryButton;
    /**
     * Adapter for the add-on group list in the add-to-cart dialog. It stays null until a product
     * with add-ons opens the dialog, which is why onComplete and the change listener check it
     * first.
     */
    private AddOnSelectAdapter addonAdapter;
    Activity activity;
    private ButtonActionHandleHelper actionHelper;
    private RecommendedProductAdapter upsellAdapter;
    private TextView viewCartText;
    private ImageView nextImage;
    private LinearLayout recommendationLoadingView;
    /**
     * Type-list adapter of the most recently opened single-select add-on dialog. onComplete
     * refreshes it when it exists.
     */
    private AddOnAdapter addonTypeAdapter;
    private String shareUrl;
    TextView priceView;
    private RecyclerView addonsRecycler;
    /**
     * Opened in onCreate and closed in onDestroy. Managed cache objects read through it can only
     * be used while it is open.
     */
    private Realm realm;
    private String currencyCode;
    /**
     * Decides in bindVariants whether variants use the flat list or the popup picker.
     */
    private OrderHeadConfigHelper featureFlags = new OrderHeadConfigHelper();
    private final Gson gson = new Gson();

    /**
     * Case-insensitive match of a selected add-on's label against a group name.
     * validateAddonSelection uses it to count a single-select group's entries.
     */
    private static boolean addonLabelMatches(ProductAddOnCache cache, CartItemAddon addon) {
        return addon.getLabel().equalsIgnoreCase(cache.getName());
    }

    private static boolean addonSkuEquals(String sku, CartItemAddon addon) {
        return addon.getAddonSku().equals(sku);
    }

    /**
     * Filter for removeUncheckedAddons. A multi-select entry stepped down to 0 stays in the list
     * until the item is confirmed.
     */
    private static boolean hasQuantity(CartItemAddon addon) {
        return addon.getQuantity() != 0;
    }

    /**
     * Matches the variant that RECOMMENDED_VARIANT_ID asks for. An absent extra never matches,
     * because String.equals(null) returns false.
     */
    private boolean isRecommendedVariant(ProductVariantTypeCache cache) {
        return cache.getSku().equals(getIntent().getStringExtra("RECOMMENDED_VARIANT_ID"));
    }

    private static boolean addonLabelEquals(String label, CartItemAddon addon) {
        return addon.getLabel().equals(label);
    }

    private static boolean addonLabelEqualsIgnoreCase(String label, CartItemAddon addon) {
        return addon.getLabel().equalsIgnoreCase(label);
    }

    private static int addonQuantityOf(CartItemAddon addon) {
        return addon.getQuantity();
    }

    /**
     * Sums the quantities of selected add-ons whose label equals the group name exactly, so case
     * matters. Example: Cheese with quantity 2 and Ham with quantity 1 give 3.
     * onAddonQuantityChanged compares this with the group's maximum and validateAddonSelection
     * compares it with the minimum.
     */
    private int addonQuantity(final String addonName) {
        return Stream.of(selectedAddons).filter(addon -> addonLabelEquals(addonName, addon))
                .map(addon -> boxedAddonQuantity(addon))
                .collect(Collectors.summingInt(Integer::intValue));
    }

    /**
     * Same sum as addonQuantity, but case-insensitive and over the list passed in.
     * validateAllAddons uses it so that single-select entries count by their stored quantity of 1.
     */
    private int addonQuantityTotal(List<CartItemAddon> cartItemAddons, final String addonName) {
        return Stream.of(cartItemAddons).filter(addon -> addonLabelEqualsIgnoreCase(addonName, addon))
                .mapToInt(addon -> addonQuantityOf(addon))
                .sum();
    }

    private static Integer boxedAddonQuantity(CartItemAddon addon) {
        return addon.getQuantity();
    }

    /**
     * Runs inside the transaction opened by setVariantVisibility, so the flag can be written to
     * the managed object.
     */
    private static void setVariantVisible(ProductVariantTypeCache cache, boolean visibility, Realm realm) {
        cache.setVisible(visibility);
    }

    private boolean isRecommendedVariantAlt(ProductVariantTypeCache cache) {
        return cache.getSku().equals(getIntent().getStringExtra("RECOMMENDED_VARIANT_ID"));
    }

    /**
     * Shows the thumbnail URL from the intent before the product is bound, so the header has an
     * image while cache data is read. bindProduct later replaces it with the first full image.
     */
    private void loadProductImage(String thumbnailUrl) {
        KenBurnsView nContactImage = activity.findViewById(R.id.productImage);
        ImageLoadHelper.loadUrlImage(activity, thumbnailUrl, nContactImage);
    }

    /**
     * Handles a tap on the "None" type. It drops every selected add-on of this group (matched by
     * label), then records the None type's first subtype with quantity 1 so that the group counts
     * as answered. The None type must have at least one subtype, because get(0) is read without a
     * check.
     */
    private void selectNoneAddon(final ProductAddOnTypeCache addOnTypeCache, final ProductAddOnCache addOnCache, final AddOnAdapter addOnAdapter) {

        List<CartItemAddon> newAddonList = new ArrayList<>();
        List<CartItemAddon> updatedAddonList = getAddons();

        for (CartItemAddon cartItemAddon : updatedAddonList) {
            if (!cartItemAddon.getLabel().equals(addOnCache.getName())) {
                newAddonList.add(cartItemAddon);
            }
        }

        final CartItemAddon newCartItemAddon = new CartItemAddon();
        newCartItemAddon.setLabel(addOnCache.getName());
        newCartItemAddon.setName(addOnTypeCache.getName());
        newCartItemAddon.setAddonSku(addOnTypeCache.getSubTypes().get(0).getSku());
        newCartItemAddon.setSubTypeName(addOnTypeCache.getSubTypes().get(0).getName());
        newCartItemAddon.setPrice(addOnTypeCache.getSubTypes().get(0).getPrice().getAmount());
        newCartItemAddon.setQuantity(1);
        newAddonList.add(newCartItemAddon);

        // Stores the rebuilt list, which no longer holds any other entry of this group.
        setAddons(newAddonList);

        // A fresh map makes None the only selection the type adapter knows for this group.
        Map<String, String> addonTypeList = new HashMap<>();
        addonTypeList.put(addOnTypeCache.getName(), addOnTypeCache.getSubTypes().get(0).getSku());
        addOnAdapter.setSelections(addonTypeList);
        addOnAdapter.notifyDataSetChanged();
    }

    /**
     * Add-to-cart button of the Theme1 layout. It rereads the product and opens the dialog.
     */
    private void onCartButtonClick(View view) {
        loadProduct();
    }

    /**
     * Deselects a type with a single subtype that is already selected. The type's entry is removed
     * both from the adapter's selection map, which is keyed by type name, and from the shared
     * add-on list.
     */
    private void toggleAddonType(ProductAddOnTypeCache addOnTypeCache, final ProductAddOnCache addOnCache, AddOnAdapter addOnAdapter, View view, Dialog _dialog, AlertDialog alertDialog, final AddOnAdapter addOnTypeAdapter, AddOnSelectAdapter addonAdapter) {
        // The only caller checks indexOfAddon first and comes here only when it returns 0 or more,
        // so get(index) is in range.
        int index = indexOfAddon(addOnTypeCache);

        CartItemAddon currentAddonItem = getAddons().get(index);
        Map<String, String> addonSelections = addOnAdapter.getSelections();

        if (addonSelections.size() >= 1) {
            addonSelections.remove(currentAddonItem.getName());
            addOnAdapter.setSelections(addonSelections);
            addOnAdapter.notifyDataSetChanged();
            getAddons().remove(index);
        } else if (addOnCache.getMaxSelectionsAllowed() == 1 && addonSelections.size() == 1) {
            selectAddonType(addOnTypeCache, addOnCache, view, _dialog, alertDialog, addOnTypeAdapter, addonAdapter);
        }
    }

    /**
     * Reads the product from the repository again instead of using the held object, because it may
     * have been deleted since binding. A missing or invalid product closes the screen, and so does
     * a selection that loadVariants can't build, with no dialog.
     */
    private void loadProduct() {
        ProductCache productCache = productRepository.getProductCache(productId);

        if (productCache != null && productCache.isValid()) {
            // Rebinding resets selectedVariant and selectedAddons, so choices made in an earlier
            // dialog are discarded each time the dialog opens.
            bindProduct(productCache);
            if (!isFinishing()) {
                showAddToCartDialog(productCache);
            }
        } else {
            showProductUnavailable();
        }
    }

    /**
     * Logs the added-to-cart event with totalPrice() as its value, which is the tax-adjusted price
     * of one unit with the current add-ons. The quantity only appears inside the fb_content JSON.
     */
    private void logFacebookAddToCart(ProductCache productCache, int quantity) {

        // One-element list, because the event parameter expects a JSON array of products.
        List<FacebookProductItem> productList = Collections.singletonList(new FacebookProductItem(productId, quantity, totalPrice()));

        Bundle logParams = new Bundle();
        logParams.putString("fb_content", JsonUtil.toJson(productList));
        logParams.putString("fb_content_type", "product_group");
        logParams.putString("fb_currency", getBusinessInfo().getCurrency().getCode());

        Log.d(logTag, String.format("Logging add to cart facebook event %s", logParams));

        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, totalPrice(), logParams);
    }

    /**
     * Opens a nested dialog listing the subtypes of one add-on type. The current SKU for the type
     * is preselected by taking the first selected add-on whose name equals the type name, and it
     * stays empty when there is none. Tapping a subtype either replaces this type's entry with it
     * or, if its SKU is already selected, removes it. The type list, the group list and the main
     * dialog totals are then refreshed.
     */
    private void showAddonSubTypeDialog(final ProductAddOnCache addOnCache, final ProductAddOnTypeCache addonType, View view, final Dialog mainDialog, AlertDialog alertDialog, AddOnAdapter addOnTypeAdapter,
                                        AddOnSelectAdapter addonAdapter) {

        String addonSku = "";

        List<CartItemAddon> currentCartAddons = getAddons();

        for (CartItemAddon cartItemAddon : currentCartAddons) {
            if (addonType.getName().equals(cartItemAddon.getName())) {
                addonSku = cartItemAddon.getAddonSku();
                break;
            }
        }

        //Initializing alert dialog for sub items
        AlertDialog.Builder subTypeAlertDialogBuilder = new AlertDialog.Builder(activity);
        final View subTypeView = activity.getLayoutInflater().inflate(R.layout.add_2_cart_addon_subtypes_dialog_box, null);
        subTypeAlertDialogBuilder.setView(subTypeView);
        final AlertDialog subTypeAlertDialog = subTypeAlertDialogBuilder.create();
        Resources resources = subTypeView.getResources();

        //params for sub item dialog
        TextView dialogTittle = subTypeView.findViewById(R.id.dialogTitle);
        ImageView closeIcon = subTypeView.findViewById(R.id.add2CartDialogClose);
        ListView subTypeList = subTypeView.findViewById(R.id.addOnSubTypesList);
        Button btnDone = subTypeView.findViewById(R.id.dialogBoxDoneBtn);

        final AddOnAdapter2 addOnSubTypeAdapter = new AddOnAdapter2(activity, addonType.getSubTypes(), addonSku);

        dialogTittle.setText(String.format(resources.getString(R.string.product_screen_add2cart_type_choose_prefix), addonType.getName()));

        // Close and Done behave the same. Each tap has already changed the selection, so both only
        // redraw the type list and dismiss.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOnTypeAdapter.notifyDataSetChanged();
                subTypeAlertDialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOnTypeAdapter.notifyDataSetChanged();
                subTypeAlertDialog.dismiss();
            }
        });

        subTypeList.setAdapter(addOnSubTypeAdapter);

        subTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            private boolean addonSkuMatches(ProductAddOnSubTypeCache subTypeCache, CartItemAddon addon) {
                return addon.getAddonSku().equalsIgnoreCase(subTypeCache.getSku());
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                final ProductAddOnSubTypeCache subTypeCache = addonType.getSubTypes().get(position);
                List<CartItemAddon> newCartList = getAddons();

                // Case-insensitive SKU match against every selected add-on, across all groups.
                List<CartItemAddon> item = Stream.of(newCartList).filter(addon -> addonSkuMatches(subTypeCache, addon)).toList();

                // Not yet selected: the last entry with this group label and type name is removed
                // and the new subtype is added, so one type holds at most one subtype. Example:
                // with Size/Medium selected, tapping Large removes Medium and adds Large with
                // quantity 1.
                if (item.isEmpty()) {
                    int itemPositionIndex = -1;
                    for (int i = 0; i < newCartList.size(); i++) {
                        if (newCartList.get(i).getLabel().equals(addOnCache.getName()) && newCartList.get(i).getName().equals(addonType.getName())) {
                            itemPositionIndex = i;
                        }
                    }

                    if (itemPositionIndex >= 0) {
                        newCartList.remove(itemPositionIndex);
                    }

                    CartItemAddon newCartItemAddon = new CartItemAddon();
                    newCartItemAddon.setLabel(addOnCache.getName());
                    newCartItemAddon.setAddonSku(subTypeCache.getSku());
                    newCartItemAddon.setName(addonType.getName());
                    newCartItemAddon.setSubTypeName(subTypeCache.getName());
                    newCartItemAddon.setPrice(subTypeCache.getPrice().getAmount());
                    newCartItemAddon.setQuantity(1);
                    newCartList.add(newCartItemAddon);

                    setAddons(newCartList);
                    addOnSubTypeAdapter.setSelectedSku(subTypeCache.getSku());
                } else {

                    // Tapping the subtype that is already selected clears this type's selection
                    // and its highlight.
                    addOnSubTypeAdapter.setSelectedSku("");

                    newCartList.removeAll(item);
                    setAddons(newCartList);
                }

                // updateAddonAdapter also drops this group's "None" entry and rebuilds the type
                // adapter's selection map from the list.
                updateAddonAdapter(addOnCache, addOnTypeAdapter, newCartList);

                addonAdapter.notifyDataSetChanged();
                addOnSubTypeAdapter.notifyDataSetChanged();
                // The main dialog's unit price and subtotal change with every tap, not only when
                // the picker is closed.
                refreshDialogTotals(mainDialog);
            }
        });
        subTypeAlertDialog.show();
    }

    /**
     * Logs add_to_cart with the unit price from totalPrice and the quantity that was added. A
     * variant type named "[base]", compared case-insensitively, is reported under the product
     * name. This method requires selectedVariant to be set, which loadVariants ensures.
     */
    private void logGoogleAddToCart(ProductCache productCache, int quantity) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productCache.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, getIntent().getStringExtra("CATEGORY_NAME_INTENT"));
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, selectedVariant.getTypeName().equalsIgnoreCase("[base]") ? productCache.getName() : selectedVariant.getTypeName());
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, totalPrice());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, getBusinessInfo().getCurrency().getCode());
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);

        Bundle params = new Bundle();
        params.putBundle("item", bundle);

        // The item bundle itself is sent as the event parameters.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    /**
     * Opens the picker for an add-on group with more than one type. A multi-selectable group gets
     * a ProductAddOnAdapter recycler with quantity steppers, with this activity passed in as
     * listener. Other groups get an AddOnAdapter list where a tap selects a type, deselects it, or
     * opens the subtype dialog. Close and Done dismiss only once validateAddonSelection accepts
     * the group's minimum.
     */
    private void showAddonDialog(final ProductAddOnCache addOnCache, String currency, View currentView, final Dialog mainDialog, AddOnSelectAdapter addonAdapter) {
        Log.d(logTag, String.format("Selected addon [%s]", addOnCache.toString()));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.add_2_cart_addon_dialog_box, null);
        alertDialogBuilder.setView(view);

        final AlertDialog addonDialog = alertDialogBuilder.create();

        Resources resources = view.getResources();
        Map<String, String> selectedAddOn = new HashMap<>();

        // Map of type name to SKU for this group's current entries, given to the type adapter as
        // its starting selections.
        for (CartItemAddon cartItemAddon : getAddons()) {
            if (cartItemAddon.getLabel().equals(addOnCache.getName())) {
                selectedAddOn.put(cartItemAddon.getName(), cartItemAddon.getAddonSku());
            }
        }

        TextView dialogTittle = view.findViewById(R.id.dialogTitle);

        ImageView closeIcon = view.findViewById(R.id.add2CartDialogClose);

        Button btnDone = view.findViewById(R.id.dialogBoxDoneBtn);

        ListView addonList = view.findViewById(R.id.addOnList);

        TextView minimumItemTextView = view.findViewById(R.id.minimumItemTextView);

        LinearLayout minimumItemWrapper = view.findViewById(R.id.minimumItemWrapper);
        dialogTittle.setText(String.format(resources.getString(R.string.product_screen_add2cart_type_choose_prefix), addOnCache.getName()));

        // The minimum hint is shown only for groups that require at least one choice.
        if (addOnCache.getMinSelectionsRequired() >= 1) {
            minimumItemWrapper.setVisibility(View.VISIBLE);
            minimumItemTextView.setText(String.format("Please select minimum %s item(s) from below", addOnCache.getMinSelectionsRequired()));
        } else {
            minimumItemWrapper.setVisibility(View.GONE);
        }

        // A single-choice group (maximum of 1 or less, not multi-selectable) has no Done button.
        // When the maximum is 1, selectAddonType closes the dialog itself after a pick.
        if (addOnCache.getMaxSelectionsAllowed() <= 1 && !addOnCache.isMultiSelectable()) {
            btnDone.setVisibility(View.GONE);
        } else {
            btnDone.setVisibility(View.VISIBLE);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateAddonSelection(getAddons(), addOnCache)) {
                        addonDialog.dismiss();
                    }
                }
            });
        }

        // Closing is blocked while the group is below its minimum, so a required group cannot be
        // left empty through this dialog.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateAddonSelection(getAddons(), addOnCache)) {
                    addonDialog.dismiss();
                }
            }
        });

        if (addOnCache.isMultiSelectable()) {
            addonsRecycler = view.findViewById(R.id.addOns);
            // The adapter is given the selectedAddons list object itself, so the in-place quantity
            // changes made by updateMultiAddonQuantity show up in it.
            ProductAddOnAdapter addOnAdapter = new ProductAddOnAdapter(addOnCache,
                    activity,
                    ProductDetailActivity.this,
                    selectedAddons,
                    addonAdapter,
                    mainDialog);

            addonsRecycler.setAdapter(addOnAdapter);
            addonsRecycler.setLayoutManager(new LinearLayoutManager(this));
            addonsRecycler.setVisibility(View.VISIBLE);
            addonList.setVisibility(View.GONE);
        } else {
            // Kept in a field so onComplete can refresh it and the item listener below can read
            // its selections.
            addonTypeAdapter = new AddOnAdapter(activity, addOnCache.getTypes(), selectedAddOn);
            addonTypeAdapter.setAddOnCache(addOnCache);
            addonList.setAdapter(addonTypeAdapter);

            addonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    final ProductAddOnTypeCache productAddOnTypeCache = addOnCache.getTypes().get(position);

                    // Order of cases: "None" clears the group; a selected type with one subtype is
                    // deselected; a selected type with several subtypes, any pick in a
                    // single-choice group, or a pick while the group is below its maximum goes to
                    // selectAddonType; anything else shows the limit message. Example: maximum 2
                    // with two types selected, tapping a third type shows "Only 2 Type(s)".
                    if (productAddOnTypeCache.getName().equals("None")) {
                        selectNoneAddon(productAddOnTypeCache, addOnCache, addonTypeAdapter);
                    } else if (indexOfAddon(productAddOnTypeCache) >= 0 && productAddOnTypeCache.getSubTypes().size() == 1) {
                        toggleAddonType(productAddOnTypeCache, addOnCache, addonTypeAdapter, currentView, mainDialog, addonDialog, addonTypeAdapter, addonAdapter);
                    } else if ((indexOfAddon(productAddOnTypeCache) >= 0 &&
                            productAddOnTypeCache.getSubTypes().size() > 1) || (addOnCache.getMaxSelectionsAllowed() == 1) || (addonTypeAdapter.getSelections().size() < addOnCache.getMaxSelectionsAllowed())) {
                        selectAddonType(productAddOnTypeCache, addOnCache, currentView, mainDialog, addonDialog, addonTypeAdapter, addonAdapter);
                    } else {
                        AppPreferences.showShortMessage(String.format("Only %s Type(s) of %s Can Be Selected", addOnCache.getMaxSelectionsAllowed(), addOnCache.getName()), activity);
                    }

                    // The group row and the main totals are refreshed after every tap, whichever
                    // case ran.
                    addonAdapter.notifyDataSetChanged();
                    refreshDialogTotals(mainDialog);
                }
            });
        }

        if (addOnCache.isMultiSelectable()) {
            Button btnDone2 = view.findViewById(R.id.dialogBoxDoneBtn);
            btnDone2.setVisibility(View.VISIBLE);
        }

        addonDialog.show();
    }

    /**
     * Adds the user's saved favourite in one tap. The variant comes from the favourite and its
     * price from the matching variant type of the current product, and each favourite add-on is
     * found by searching every group, type and subtype for its SKU. If the cart already has a line
     * with the same product, variant and add-ons, its quantity grows by one and its note is kept;
     * otherwise a new line with quantity 1 is added. Analytics are logged with quantity 1, and the
     * dialog and screen close.
     */
    private void addFavouriteToCart(ConsumerFavouriteProductCache favouriteProductCache, AlertDialog favouriteDialog) {
        CartSingleItem cartSingleItem = new CartSingleItem();

        cartSingleItem.setProductId(product.getProductId());
        cartSingleItem.setAlcoholicProduct(product.isAlcoholicProduct());
        cartSingleItem.setProductName(product.getName());
        if (product.getImages() != null && !product.getImages().isEmpty()) {
            // The first full image, if any, becomes the cart thumbnail; otherwise the image is an
            // empty string.
            cartSingleItem.setImage(toStringList(product.getImages()).get(0));
        } else {
            cartSingleItem.setImage("");
        }
        cartSingleItem.setCurrency(businessInfo.getCurrency().getSymbol());

        CartItemVariant newCartItemVariant = new CartItemVariant();
        newCartItemVariant.setLabel(favouriteProductCache.getVariant().getName());
        newCartItemVariant.setTypeName(favouriteProductCache.getVariant().getVariantTypeName());
        newCartItemVariant.setTypeSku(favouriteProductCache.getVariant().getId());

        // No price is set on the variant when no variant type of the product has the favourite's
        // SKU.
        for (ProductVariantTypeCache variantTypeCache : product.getVariants().getTypes()) {
            if (variantTypeCache.getSku().equals(favouriteProductCache.getVariant().getId())) {
                newCartItemVariant.setPrice(variantTypeCache.getPrice().getAmount());
            }
        }
        double unitPrice = newCartItemVariant.getPrice();
        boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(this);

        // Only the variant price is tax-adjusted here. Add-on prices are stored as they come from
        // the product.
        newCartItemVariant.setPrice(CommonHelper.getTaxIncludedPrice(unitPrice,
                productSummary.getTaxPercentage(),
                isTaxInclusive));

        cartSingleItem.setVariant(newCartItemVariant);
        List<CartItemAddon> cartAddonList = new ArrayList<>();

        // Favourite add-ons whose SKU no longer matches any subtype of the product are left out of
        // the item.
        for (ConsumerFavouriteAddonCache favouriteAddonCache : favouriteProductCache.getAddons()) {
            CartItemAddon cartItemAddon = new CartItemAddon();
            for (ProductAddOnCache productAddOnCache : product.getAddOns()) {
                for (ProductAddOnTypeCache productAddOnTypeCache : productAddOnCache.getTypes()) {
                    for (ProductAddOnSubTypeCache productAddOnSubTypeCache : productAddOnTypeCache.getSubTypes()) {
                        if (productAddOnSubTypeCache.getSku().equals(favouriteAddonCache.getId())) {
                            cartItemAddon.setAddonSku(productAddOnSubTypeCache.getSku());
                            cartItemAddon.setLabel(productAddOnCache.getName());
                            cartItemAddon.setName(productAddOnTypeCache.getName());
                            cartItemAddon.setSubTypeName(productAddOnSubTypeCache.getName());
                            cartItemAddon.setPrice(productAddOnSubTypeCache.getPrice().getAmount());
                            cartItemAddon.setQuantity(1);
                            cartAddonList.add(cartItemAddon);
                        }
                    }
                }
            }
        }
        cartSingleItem.setAddons(cartAddonList);

        // Tax amount = percentage × (variant price + each add-on price × quantity) / 100. Example:
        // 10% on a 5.00 variant with one 1.50 add-on gives 0.65. When the product's percentage is
        // 0 the item's tax is not set.
        if (product.getTaxPercentage() > 0) {
            double itemPrice = newCartItemVariant.getPrice();

            for (CartItemAddon itemAddon : cartAddonList) {
                itemPrice += itemAddon.getPrice() * itemAddon.getQuantity();
            }
            cartSingleItem.setTax((product.getTaxPercentage() * itemPrice) / 100);
        }

        // Looks for an existing line with the same product, variant SKU and add-ons, so the same
        // configuration is merged into one line instead of being added twice.
        CartItem newItem = CartHelper.checkAndGetItem(product.getProductId(), newCartItemVariant.getTypeSku(), cartAddonList, CartHelper.getItems(this));

        int quantity = 1;

        if (newItem != null) {
            quantity = newItem.getQuantity() + 1;
            cartSingleItem.setQuantity(quantity);
            cartSingleItem.setNote(newItem.getNote());
            CartHelper.updateItem(this, product.getProductId(), newCartItemVariant.getTypeSku(), cartAddonList, quantity, newItem.getNote());
        } else {
            cartSingleItem.setQuantity(quantity);
            cartSingleItem.setNote("");
            CartHelper.addItem(this, cartSingleItem);
        }

        // Updates the shared selection so that totalPrice, used by the Facebook logger, reflects
        // the favourite that was added.
        setVariant(newCartItemVariant);
        setAddons(cartAddonList);

        if (BusinessHelper.isGoogleAnalyticsEnabled(activity)) {
            logGoogleAddToCart(product, 1);
        }

        if (BusinessHelper.isFacebookAnalyticsEnabled(activity)) {
            logFacebookAddToCart(product, 1);
        }

        // Starts the cart animation that the products screen shows, then finishes this screen.
        ProductsActivity.requestCartAnimation();
        Toast.makeText(getApplicationContext(), activity.getString(R.string.product_details_item_added), Toast.LENGTH_SHORT).show();
        favouriteDialog.dismiss();

        activity.finish();
    }

    /**
     * Converts dp to pixels with the system display density, cutting off the fraction. Example: 1
     * dp at density 2.75 gives 2 px.
     */
    private int dp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Fills the product page from a cache object. It stores the object, rebuilds the selection
     * through loadVariants, then sets price, floating button, alcohol area, description,
     * nutrition, rating, comments, name and image gallery. It runs from refreshProduct, from the
     * Realm listener on every change and before each add-to-cart dialog, so anything it sets is
     * reset each time.
     */
    private void bindProduct(final ProductCache product) {
        setProduct(product);
        // Must come before bindPrice, which loops over the variantTypes list that loadVariants
        // builds.
        loadVariants();

        final RecyclerView imageThumbnailRecyclerView = activity.findViewById(R.id.productThumbnailRecyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        LinearLayout contentItemsArea = activity.findViewById(R.id.productContentItemsArea);
        LinearLayout productContent = activity.findViewById(R.id.productContent);
        LinearLayout imageThumbnailLayout = activity.findViewById(R.id.imageThumbnailLayout);
        TextView descriptionTextView = activity.findViewById(R.id.productDescription);
        LinearLayout nutritionInfoDescriptionLayout = activity.findViewById(R.id.nutritionInfoDescriptionLayout);
        TextView nutritionInfoDescription = activity.findViewById(R.id.nutritionInfoDescription);

        ListView nutritionElementList = activity.findViewById(R.id.nutritionElementList);
        LinearLayout nutritionView = activity.findViewById(R.id.nutritionInfoView);

        LinearLayout descriptionView = activity.findViewById(R.id.descriptionView);
        LinearLayout descriptionLoadingView = activity.findViewById(R.id.productDescriptionLoadingView);

        TextView ratingTextView = activity.findViewById(R.id.productRating);
        TextView commentTextView = activity.findViewById(R.id.productComments);
        TextView nameTextView = activity.findViewById(R.id.productName);
        ImageView priceIcon = activity.findViewById(R.id.priceIcon);

        if (priceHidden) {
            priceIcon.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
        }

        activity.getLayoutInflater();

        bindPrice(priceView, product);

        setupFloatingAction(product);

        // Alcoholic products show the extra content area; others hide it.
        if (product.isAlcoholicProduct()) {
            contentItemsArea.setVisibility(View.VISIBLE);
        } else {
            contentItemsArea.setVisibility(View.GONE);
        }

        if (product.getDescription() != null) {
            // A description marked as too large is fetched in the background. The loading view
            // stays visible until the task fills the text view.
            if (product.getDescription().contains(tooLargeContentMarker)) {
                descriptionLoadingView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.GONE);
                new ProductDetailsAsyncTask(activity, product.getProductId(), descriptionLoadingView, descriptionView, descriptionTextView, productRepository)
                        .execute("");
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionLoadingView.setVisibility(View.GONE);
                // Only the plain text of the rendered HTML is shown, trimmed, so formatting spans
                // are not kept. A description that renders to an empty string hides the section.
                Spanned htmlDescription = Html.fromHtml(product.getDescription(), null, new HtmlTagHandler());
                if (htmlDescription.toString().isEmpty()) {
                    descriptionView.setVisibility(View.GONE);
                } else {
                    descriptionTextView.setText(htmlDescription.toString().trim());
                }
            }
        } else {
            descriptionView.setVisibility(View.GONE);
            descriptionLoadingView.setVisibility(View.GONE);
        }

        // The nutrition section shows only when nutrition info exists. Within it, the description
        // and the element list each hide on their own when empty.
        if (product.getNutritionalInfo() != null) {
            nutritionView.setVisibility(View.VISIBLE);

            if (product.getNutritionalInfo().getDescription() != null && !product.getNutritionalInfo().getDescription().isEmpty()) {
                nutritionInfoDescriptionLayout.setVisibility(View.VISIBLE);
                nutritionInfoDescription.setText(product.getNutritionalInfo().getDescription());
            } else {
                nutritionInfoDescriptionLayout.setVisibility(View.GONE);
            }

            if (product.getNutritionalInfo().getNutritionalElements() != null && product.getNutritionalInfo().getNutritionalElements().size() > 0) {
                nutritionElementList.setVisibility(View.VISIBLE);
                NutritionalAdapter adapter = new NutritionalAdapter(this, product.getNutritionalInfo().getNutritionalElements());
                nutritionElementList.setAdapter(adapter);
                adapter.fitListToContent(nutritionElementList);
            } else {
                nutritionElementList.setVisibility(View.GONE);
            }
        } else {
            nutritionView.setVisibility(View.GONE);
        }

        // Rating and comment counts are shown as the raw values followed by their label strings.
        ratingTextView.setText(product.getRating() + " " + activity.getResources().getString(R.string.product_screen_rating_append));
        commentTextView.setText(product.getComments() + " " + activity.getResources().getString(R.string.product_screen_comments_append));
        nameTextView.setText(product.getName());

        imageThumbnailRecyclerView.setLayoutManager(layoutManager);
        imageThumbnailRecyclerView.setNestedScrollingEnabled(false);
        KenBurnsView nContactImage = activity.findViewById(R.id.productImage);

        if (product.getImages() != null && !product.getImages().isEmpty()) {
            Log.d("CategoryList", "Loading Image for URL [" + product.getImages().get(0) + "]");

            // The full-size and thumbnail URL lists are passed to ImageViewerActivity when the
            // header image is tapped.
            final ArrayList<String> imageUrlList = toStringList(product.getImages());
            final ArrayList<String> thumbUrlList = toStringList(product.getThumbImages());

            nContactImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ImageViewerActivity.class);
                    intent.putStringArrayListExtra("IMAGE_VIEWER_URL_INTENT", imageUrlList);
                    intent.putStringArrayListExtra("IMAGE_VIEWER_THUMB_URL_INTENT", thumbUrlList);
                    activity.startActivity(intent);
                }
            });

            // The header loads the first full image, replacing the intent thumbnail shown in
            // onCreate.
            ImageLoadHelper.loadUrlImage(this.activity, product.getImages().get(0).getVal(), nContactImage);

            if (product.getImages().size() > 0) {
                imageThumbnailLayout.setVisibility(View.VISIBLE);
                imageThumbnailRecyclerView.setAdapter(new ImageThumbnailAdapter(activity, activity, toStringList(product.getImages()), toStringList(product.getThumbImages())));
            }

        } else {
            // Without images a bundled drawable is shown, and the header gets no click handler.
            ImageLoadHelper.loadImage("drawable://2131230929", nContactImage);
            Log.d("CategoryList", "Invalid Image for URL [" + product.getImages() + "]");
        }
        productContent.setVisibility(View.VISIBLE);

        // The business can turn off the pan-and-zoom effect, in which case the header image is
        // paused.
        if (BusinessHelper.isKenBurnsViewDisabled(this)) {
            nContactImage.pause();
        }
    }

    /**
     * Shares the product link with the product's name and description as the quote; the preview
     * image comes from the linked page.
     */
    private void shareProduct() {
        final ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(product.getName() + "\n" + product.getDescription())
                .setContentUrl(Uri.parse(shareUrl))
                .build();

        ShareDialog.show(this, content);
    }

    /**
     * Handles a group with a single type: tapping the row toggles that type's first subtype.
     * Selection is found by scanning for that subtype's SKU, and the last match wins. If found,
     * the entry is removed and the row shows "+" with a zero amount; otherwise an entry with
     * quantity 1 is added and the row shows "+" with its price. The main totals are refreshed
     * either way.
     */
    private void toggleSingleAddon(ProductAddOnCache addOnCache, String symbol, View itemView, final Dialog _dialog) {

        ImageView checkedIcon = itemView.findViewById(R.id.add2CartSingleAddonChecked);
        ImageView uncheckedIcon = itemView.findViewById(R.id.add2CartSingleAddonUnchecked);
        TextView addOnPriceTextView = itemView.findViewById(R.id.add2CartCurrentAddOnPrice);

        // The list from getAddons is edited in place and then stored back through setAddons.
        List<CartItemAddon> selectedAddonList = getAddons();
        int selectedAddonIndex = -1;
        for (int i = 0; i < selectedAddonList.size(); i++) {
            if (selectedAddonList.get(i).getAddonSku().equals(addOnCache.getTypes().get(0).getSubTypes().get(0).getSku())) {
                selectedAddonIndex = i;
            }
        }

        if (selectedAddonIndex > -1) {
            checkedIcon.setVisibility(View.GONE);
            uncheckedIcon.setVisibility(View.VISIBLE);
            addOnPriceTextView.setText("+ " + AppPreferences.formatCurrency(activity, "0.00"));
            selectedAddonList.remove(selectedAddonIndex);
        } else {
            uncheckedIcon.setVisibility(View.GONE);
            checkedIcon.setVisibility(View.VISIBLE);
            String summedPriceString = AppPreferences.formatDecimal(String.valueOf(addOnCache.getTypes().get(0).getSubTypes().get(0).getPrice().getAmount()));
            addOnPriceTextView.setText("+ " + AppPreferences.formatCurrency(activity, summedPriceString));

            final CartItemAddon newCartItemAddon = new CartItemAddon();
            newCartItemAddon.setLabel(addOnCache.getName());
            newCartItemAddon.setAddonSku(addOnCache.getTypes().get(0).getSubTypes().get(0).getSku());
            newCartItemAddon.setName(addOnCache.getTypes().get(0).getName());
            newCartItemAddon.setSubTypeName(addOnCache.getTypes().get(0).getSubTypes().get(0).getName());
            newCartItemAddon.setPrice(addOnCache.getTypes().get(0).getSubTypes().get(0).getPrice().getAmount());
            newCartItemAddon.setQuantity(1);
            selectedAddonList.add(newCartItemAddon);
        }
        setAddons(selectedAddonList);
        refreshDialogTotals(_dialog);
    }

    /**
     * A type with several subtypes is passed on to the subtype dialog. Otherwise the type's only
     * subtype is recorded with quantity 1, after removing the entry it replaces. In a
     * single-choice group (maximum 1) that is any entry of the group; otherwise it is only an
     * entry of the same type. Example: Sauce with maximum 1 and Ketchup selected; picking Mayo
     * removes Ketchup, adds Mayo and closes the group dialog.
     */
    private void selectAddonType(final ProductAddOnTypeCache addonType, final ProductAddOnCache addOnCache, View view, final Dialog _dialog, AlertDialog alertDialog, AddOnAdapter addOnTypeAdapter,
                                 AddOnSelectAdapter addOnSelectAdapter) {
        if (addonType.getSubTypes().size() > 1) {
            showAddonSubTypeDialog(addOnCache, addonType, view, _dialog, alertDialog, addOnTypeAdapter, addOnSelectAdapter);
        } else {

            List<CartItemAddon> newList = getAddons();
            // Only the last matching index is removed. This relies on there being at most one
            // entry per group when the maximum is 1, or one per type otherwise.
            int removalIndex = -1;
            for (int i = 0; i < newList.size(); i++) {
                if (addOnCache.getMaxSelectionsAllowed() == 1) {
                    if (newList.get(i).getLabel().equals(addOnCache.getName())) {
                        removalIndex = i;
                    }
                } else if (newList.get(i).getLabel().equals(addOnCache.getName()) && newList.get(i).getName().equals(addonType.getName())) {
                    removalIndex = i;
                }
            }

            if (removalIndex >= 0) {
                newList.remove(removalIndex);
            }

            final CartItemAddon newCartItemAddon = new CartItemAddon();
            newCartItemAddon.setLabel(addOnCache.getName());
            newCartItemAddon.setAddonSku(addonType.getSubTypes().get(0).getSku());
            newCartItemAddon.setName(addonType.getName());
            newCartItemAddon.setSubTypeName(addonType.getSubTypes().get(0).getName());
            newCartItemAddon.setPrice(addonType.getSubTypes().get(0).getPrice().getAmount());
            newCartItemAddon.setQuantity(1);
            newCartItemAddon.setMultiSelectable(false);
            newList.add(newCartItemAddon);

            setAddons(newList);
            updateAddonAdapter(addOnCache, addOnTypeAdapter, newList);

            if (addOnCache.getMaxSelectionsAllowed() == 1) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Steps the stored quantity of a multi-select type, keyed by the SKU of its first subtype. An
     * existing entry changes in place and can reach 0 without being removed; removeUncheckedAddons
     * drops zero entries when the item is confirmed. A missing entry is created with quantity 1
     * whichever direction was asked for.
     */
    private void updateMultiAddonQuantity(final ProductAddOnTypeCache newAddonType, final ProductAddOnCache addOnCache, boolean isIncrement) {
        Optional<CartItemAddon> itemAddonOptional = findAddonBySku(newAddonType.getSubTypes().get(0).getSku());

        if (itemAddonOptional.isPresent()) {
            CartItemAddon cartItemAddon = itemAddonOptional.get();
            int quantity = cartItemAddon.getQuantity();
            cartItemAddon.setQuantity(isIncrement ? quantity + 1 : quantity - 1);
        } else {

            final CartItemAddon newCartItemAddon = new CartItemAddon();
            newCartItemAddon.setLabel(addOnCache.getName());
            newCartItemAddon.setAddonSku(newAddonType.getSubTypes().get(0).getSku());
            newCartItemAddon.setName(newAddonType.getName());
            newCartItemAddon.setSubTypeName(newAddonType.getSubTypes().get(0).getName());
            newCartItemAddon.setPrice(newAddonType.getSubTypes().get(0).getPrice().getAmount());
            newCartItemAddon.setMultiSelectable(true);
            newCartItemAddon.setQuantity(1);

            // Added to the current list object rather than through setAddons, so the multi-select
            // adapter holding that list sees the new entry.
            selectedAddons.add(newCartItemAddon);
        }
    }

    /**
     * Shows a short "not available" message and finishes. It is the common exit whenever a cache
     * object has become invalid.
     */
    final void showProductUnavailable() {
        AppPreferences.showShortMessage(activity.getString(R.string.realm_db_product_not_available), activity);
        finish();
    }

    private Optional<CartItemAddon> findAddonBySku(String addonSku) {
        return Stream.of(selectedAddons).filter(addon -> addonSkuEquals(addonSku, addon)).findFirst();
    }

    /**
     * Copies the wrapped Realm strings into a plain list in the same order, so they can be put
     * into intents and adapters. The list passed in must not be null.
     */
    private ArrayList<String> toStringList(RealmList<RealmString> urls) {
        ArrayList<String> newList = new ArrayList<>();

        for (RealmString url : urls) {
            newList.add(url.getVal());
        }

        return newList;
    }

    /**
     * executeTransaction runs and commits on the calling thread before it returns, so the new
     * visibility can be read right after.
     */
    private void setVariantVisibility(final boolean visibility, final ProductVariantTypeCache cache) {
        realm.executeTransaction(transactionRealm -> setVariantVisible(cache, visibility, transactionRealm));
    }

    /**
     * Called when the item is confirmed, just before addToCart, so zero-quantity multi-select
     * entries never reach the cart. It assigns a new list to selectedAddons.
     */
    private void removeUncheckedAddons() {
        // remove unchecked addon items from the list
        selectedAddons = Stream.of(selectedAddons).filter(addonItem -> hasQuantity(addonItem)).collect(Collectors.toList());
    }

    /**
     * Display price of one variant. The duration-group price for the store's price groups and time
     * zone is taken first, then tax is applied according to the business's tax-inclusive flag.
     * bindPrice uses it for the cheapest visible variant.
     */
    private double variantPrice(ProductCache product, ProductVariantTypeCache variantTypeCache) {
        double variantPrice = variantTypeCache.getPrice().getAmount();

        variantPrice = CartHelper.getDurationGroupPrice(variantTypeCache, preferredBusinessInfo.getDurationBasePriceGroups(), preferredBusinessInfo.getTimezoneId(), activity);

        boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(this);

        variantPrice = CommonHelper.getTaxIncludedPrice(variantPrice, product.getTaxPercentage(), isTaxInclusive);
        return variantPrice;
    }

    /**
     * Logs view_item with priceHigh from the intent as the price, so a product opened without the
     * price extras reports 0. It reads the product field, which refreshProduct has set by the time
     * onCreate calls this.
     */
    private void logViewItem(String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.getProductId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, categoryName);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, priceHigh);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, AppPreferences.getBusinessCurrencyCode(activity));

        Bundle params = new Bundle();
        params.putBundle("item", bundle);

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Unit price for analytics. It is the variant price plus each add-on's price times its
     * quantity, tax-adjusted while the summary is valid and the raw sum otherwise. Example: a
     * variant of 8.00 with add-ons 1.00×2 and 0.50×1 gives 10.50 before tax. Unlike
     * updateUnitPrice, every add-on is multiplied by its quantity here.
     */
    private double totalPrice() {
        double totalPrice = selectedVariant.getPrice();

        for (CartItemAddon itemAddon : selectedAddons) {
            totalPrice += itemAddon.getPrice() * itemAddon.getQuantity();
        }

        boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(activity);
        return (productSummary.isValid()) ? CommonHelper.getTaxIncludedPrice(totalPrice, productSummary.getTaxPercentage(), isTaxInclusive) : totalPrice;
    }

    /**
     * Shows the promotional price and its expiry while validatePromoPeriod accepts the summary's
     * promotion. promoPrice is replaced by its tax-included value, so this must run only once per
     * screen; onCreate is its one caller.
     */
    private void setPromoPrice() {
        TextView promoPriceTextView = findViewById(R.id.productPromoPrice);
        TextView promoEndDateTextView = findViewById(R.id.productPromoEndDate);
        LinearLayout expiryLayout = findViewById(R.id.productExpirayLayout);

        if (productSummary.getPromotionalPrice() != null) {
            if (CommonHelper.validatePromoPeriod(productSummary.getPromotionalPrice())) {
                if (promoPrice != 0) {
                    promoPriceTextView.setVisibility(View.VISIBLE);
                    boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(activity);

                    double taxIncludedPromoPrice = CommonHelper.getTaxIncludedPrice(promoPrice, productSummary.getTaxPercentage(), isTaxInclusive);
                    promoPrice = taxIncludedPromoPrice;

                    String formattedPriceString = AppPreferences.formatDecimal(String.valueOf(taxIncludedPromoPrice));
                    promoPriceTextView.setText(AppPreferences.formatCurrency(activity, formattedPriceString));
                } else {
                    promoPriceTextView.setVisibility(View.GONE);
                }

                if (promoEndDate != null) {
                    expiryLayout.setVisibility(View.VISIBLE);

                    // Expiry strings are read as GMT in yyyy-MM-dd'T'HH:mm:ss form, then formatted
                    // as "MMM d, yyyy h:mm a" in the device's default time zone and locale.
                    DateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    dateFormatUTC.setTimeZone(TimeZone.getTimeZone("GMT"));

                    SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy h:mm a");

                    Date validUntilDate;

                    try {
                        validUntilDate = dateFormatUTC.parse(promoEndDate);
                        String formattedEndDate = formatter.format(validUntilDate);
                        promoEndDateTextView.setText(getString(R.string.product_promo_end_date_prefix_valid_until) + " " + formattedEndDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        expiryLayout.setVisibility(View.GONE);
                    }
                } else {
                    expiryLayout.setVisibility(View.GONE);
                }
            } else {
                expiryLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the case with only cross-sell items. It shows a dialog that cannot be cancelled,
     * with a two-column grid of them, under the configured cross-sell title or the layout's
     * default label when the config is blank. Skip closes the dialog and finishes the screen. Its
     * adapter gets no product, variant or add-on context, unlike the up-sell grids.
     */
    private void showCrossSellRecommendations(List<ProductResponse> productDetailUpsellData, List<ProductResponse> productDetailCrossSellData, String variantTypeSku) {
        if (productDetailUpsellData.size() == 0 && productDetailCrossSellData.size() > 0) {
            AlertDialog.Builder addOnAlertDialog = new AlertDialog.Builder(activity);
            View popUpDialogView = getLayoutInflater().inflate(R.layout.product_recommendation_fragment, null);

            RecyclerView testView = popUpDialogView.findViewById(R.id.recommendation);
            Button skipButton = popUpDialogView.findViewById(R.id.skipRecommendation);
            skipButton.setVisibility(View.GONE);
            LinearLayout upsellingLayout = popUpDialogView.findViewById(R.id.upsellingCartLayout);
            upsellingLayout.setVisibility(View.GONE);
            RelativeLayout recommendationContainer = popUpDialogView.findViewById(R.id.recommendationContainer);
            recommendationContainer.setVisibility(View.GONE);

            upsellingLayout.setVisibility(View.VISIBLE);
            recommendationContainer.setVisibility(View.VISIBLE);
            TextView crossSellLabel = popUpDialogView.findViewById(R.id.crossSellLabel);
            crossSellLabel.setVisibility(View.VISIBLE);
            TextView upsellLabel = popUpDialogView.findViewById(R.id.upsellLabel);
            upsellLabel.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);

            // A blank or whitespace-only title config keeps the label from the layout.
            if (!BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.CROSS_SELL_CART.name(), activity).trim().equals("")) {
                crossSellLabel.setText(BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.CROSS_SELL_CART.name(), activity));
            }

            // Turns on the drawing cache at high quality for the grid.
            testView.setDrawingCacheEnabled(true);
            testView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            new Gson().toJson(selectedAddons);

            addOnAlertDialog.setView(popUpDialogView);
            addOnAlertDialog.setCancelable(false);
            AlertDialog alertDialog = addOnAlertDialog.create();

            alertDialog.setView(popUpDialogView);
            ProductGridAdapter3 upsellAdapter;
            upsellAdapter = new ProductGridAdapter3(activity, preferredBusinessInfo, productDetailCrossSellData, null, null, null,
                    getIntent().getStringExtra("CATEGORY_ID_INTENT"), getIntent().getStringExtra("CATEGORY_NAME_INTENT"), alertDialog);
            testView.setAdapter(upsellAdapter);
            testView.setLayoutManager(new GridLayoutManager(activity, 2));
            testView.addItemDecoration(new GridSpacingDecoration(2, 20, true));
            upsellAdapter.notifyDataSetChanged();
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    activity.finish();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Handles the case with only up-sell items. The grid adapter receives this product's ID, the
     * chosen variant SKU and the selected add-ons as JSON, together with the category extras and
     * the dialog so it can close it. Skip closes the dialog and finishes the screen.
     */
    private void showUpSellRecommendations(List<ProductResponse> productDetailUpsellData, List<ProductResponse> productDetailCrossSellData, String variantTypeSku) {
        if (productDetailUpsellData.size() > 0 && productDetailCrossSellData.size() == 0) {
            AlertDialog.Builder addOnAlertDialog = new AlertDialog.Builder(activity);
            View popUpDialogView2 = getLayoutInflater().inflate(R.layout.product_recommendation_fragment, null);

            RecyclerView testView1 = popUpDialogView2.findViewById(R.id.recommendation);
            Button skipButton2 = popUpDialogView2.findViewById(R.id.skipRecommendation);
            skipButton2.setVisibility(View.VISIBLE);
            LinearLayout upsellingLayout = popUpDialogView2.findViewById(R.id.upsellingCartLayout);
            RelativeLayout recommendationContainer = popUpDialogView2.findViewById(R.id.recommendationContainer);

            upsellingLayout.setVisibility(View.VISIBLE);
            recommendationContainer.setVisibility(View.VISIBLE);

            TextView crossSellLabel = popUpDialogView2.findViewById(R.id.crossSellLabel);
            crossSellLabel.setVisibility(View.GONE);
            TextView upsellLabel = popUpDialogView2.findViewById(R.id.upsellLabel);
            upsellLabel.setVisibility(View.VISIBLE);

            if (!BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.UP_SELL_CART.name(), activity).trim().equals("")) {
                upsellLabel.setText(BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.UP_SELL_CART.name(), activity));
            }

            testView1.setDrawingCacheEnabled(true);
            testView1.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            Gson gson1 = new Gson();
            // Serialised after removeUncheckedAddons has run, so only add-ons with a quantity are
            // included.
            String json1 = gson1.toJson(selectedAddons);

            addOnAlertDialog.setView(popUpDialogView2);
            addOnAlertDialog.setCancelable(false);
            final AlertDialog alertDialog = addOnAlertDialog.create();

            alertDialog.setView(popUpDialogView2);
            ProductGridAdapter3 upsellAdapter2;
            upsellAdapter2 = new ProductGridAdapter3(activity, preferredBusinessInfo, productDetailUpsellData, productId, variantTypeSku, json1,
                    getIntent().getStringExtra("CATEGORY_ID_INTENT"), getIntent().getStringExtra("CATEGORY_NAME_INTENT"), alertDialog);

            testView1.setAdapter(upsellAdapter2);

            testView1.setLayoutManager(new GridLayoutManager(activity, 2));
            testView1.addItemDecoration(new GridSpacingDecoration(2, 20, true));
            upsellAdapter2.notifyDataSetChanged();

            skipButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    activity.finish();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Handles the case with both kinds. Up-sells are shown first; Skip closes them and opens a
     * second dialog, which cannot be cancelled, with cross-sells, whose own Skip finishes the
     * screen. Because the size checks of the three show methods do not overlap, at most one of
     * them opens a dialog for a given pair of lists.
     */
    private void showUpSellAndCrossSell(List<ProductResponse> productDetailUpsellData, List<ProductResponse> productDetailCrossSellData, String variantTypeSku) {
        if (productDetailUpsellData.size() > 0 && productDetailCrossSellData.size() > 0) {
            AlertDialog.Builder addOnAlertDialog = new AlertDialog.Builder(activity);
            View popUpDialogView3 = getLayoutInflater().inflate(R.layout.product_recommendation_fragment, null);

            final RecyclerView testView2 = popUpDialogView3.findViewById(R.id.recommendation);
            final Button skipButton3 = popUpDialogView3.findViewById(R.id.skipRecommendation);
            skipButton3.setVisibility(View.VISIBLE);
            LinearLayout upsellingLayout1 = popUpDialogView3.findViewById(R.id.upsellingCartLayout);
            RelativeLayout recommendationContainer1 = popUpDialogView3.findViewById(R.id.recommendationContainer);
            upsellingLayout1.setVisibility(View.VISIBLE);
            recommendationContainer1.setVisibility(View.VISIBLE);
            TextView crossSellLabel = popUpDialogView3.findViewById(R.id.crossSellLabel);
            crossSellLabel.setVisibility(View.GONE);
            TextView upsellLabel = popUpDialogView3.findViewById(R.id.upsellLabel);
            upsellLabel.setVisibility(View.VISIBLE);

            if (!BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.UP_SELL_CART.name(), activity).trim().equals("")) {
                upsellLabel.setText(BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.UP_SELL_CART.name(), activity));
            }

            testView2.setDrawingCacheEnabled(true);
            testView2.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            Gson gson2 = new Gson();
            final String json2 = gson2.toJson(selectedAddons);

            addOnAlertDialog.setView(popUpDialogView3);
            addOnAlertDialog.setCancelable(false);
            final AlertDialog alertDialog = addOnAlertDialog.create();
            alertDialog.setView(popUpDialogView3);
            final ProductGridAdapter3 upsellAdapter3;
            upsellAdapter3 = new ProductGridAdapter3(activity, preferredBusinessInfo, productDetailUpsellData, productId, variantTypeSku, json2,
                    getIntent().getStringExtra("CATEGORY_ID_INTENT"), getIntent().getStringExtra("CATEGORY_NAME_INTENT"), alertDialog);
            testView2.setAdapter(upsellAdapter3);
            // The grid uses the dialog's context rather than the activity's.
            GridLayoutManager manager2 = new GridLayoutManager(alertDialog.getContext(), 2);
            testView2.setLayoutManager(manager2);
            testView2.addItemDecoration(new GridSpacingDecoration(2, 20, true));
            upsellAdapter3.notifyDataSetChanged();

            skipButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();

                    AlertDialog.Builder addOnAlertDialogAlt = new AlertDialog.Builder(activity);
                    View popUpDialogViewAlt = getLayoutInflater().inflate(R.layout.product_recommendation_fragment, null);

                    RecyclerView productRecommendationList = popUpDialogViewAlt.findViewById(R.id.recommendation);
                    Button skipButtonAlt = popUpDialogViewAlt.findViewById(R.id.skipRecommendation);
                    skipButtonAlt.setVisibility(View.GONE);
                    LinearLayout upsellingLayoutAlt = popUpDialogViewAlt.findViewById(R.id.upsellingCartLayout);
                    upsellingLayoutAlt.setVisibility(View.GONE);
                    RelativeLayout recommendationContainerAlt = popUpDialogViewAlt.findViewById(R.id.recommendationContainer);
                    recommendationContainerAlt.setVisibility(View.GONE);
                    upsellingLayoutAlt.setVisibility(View.VISIBLE);
                    recommendationContainerAlt.setVisibility(View.VISIBLE);
                    TextView crossSellLabelAlt = popUpDialogViewAlt.findViewById(R.id.crossSellLabel);
                    crossSellLabelAlt.setVisibility(View.VISIBLE);
                    TextView upsellLabelAlt = popUpDialogViewAlt.findViewById(R.id.upsellLabel);
                    upsellLabelAlt.setVisibility(View.GONE);
                    skipButtonAlt.setVisibility(View.VISIBLE);

                    if (!BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.CROSS_SELL_CART.name(), activity).trim().equals("")) {
                        crossSellLabelAlt.setText(BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.CROSS_SELL_CART.name(), activity));
                    }

                    productRecommendationList.setDrawingCacheEnabled(true);
                    productRecommendationList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                    upsellAdapter3.notifyDataSetChanged();

                    addOnAlertDialogAlt.setView(popUpDialogViewAlt);
                    addOnAlertDialogAlt.setCancelable(false);
                    final AlertDialog alertDialogAlt = addOnAlertDialogAlt.create();

                    ProductGridAdapter3 upsellAdapterAlt;
                    // The second grid gets the cross-sell list without product context and closes
                    // its own dialog.
                    upsellAdapterAlt = new ProductGridAdapter3(activity, preferredBusinessInfo, productDetailCrossSellData, null, null, null,
                            getIntent().getStringExtra("CATEGORY_ID_INTENT"), getIntent().getStringExtra("CATEGORY_NAME_INTENT"), alertDialogAlt);

                    productRecommendationList.setAdapter(upsellAdapterAlt);
                    GridLayoutManager managerAlt = new GridLayoutManager(activity, 2);

                    productRecommendationList.setLayoutManager(managerAlt);
                    productRecommendationList.addItemDecoration(new GridSpacingDecoration(2, 20, true));

                    skipButtonAlt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            alertDialogAlt.dismiss();
                            activity.finish();
                        }
                    });

                    alertDialogAlt.show();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Builds the main add-to-cart dialog around the shared selection: title, unit price and
     * subtotal, quantity steppers, optional note, group-order owner, variants (only when there is
     * more than one type) and the add-on group list. When opened from the cart, the button reads
     * Update, the saved note is shown, and saved add-ons whose SKUs still exist in the product
     * replace the defaults set by loadVariants. Confirming checks every group's minimum, parses
     * the quantity and writes the item.
     */
    private void showAddToCartDialog(final ProductCache productCache) {
        ProductVariantCache productVariantCache = productCache.getVariants();
        final Dialog addToCartDialog = new Dialog(activity);

        // The title feature must be requested before setContentView; Android rejects window
        // feature requests once content has been added.
        addToCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addToCartDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addToCartDialog.getWindow().setDimAmount((float) 0.4);

        addToCartDialog.setContentView(R.layout.add_2_cart_dialog_box);

        ImageView closeIcon = addToCartDialog.findViewById(R.id.add2CartDialogClose);

        TextView dialogTittle = addToCartDialog.findViewById(R.id.dialogTitle);

        LinearLayout multipleVariantLayout = addToCartDialog.findViewById(R.id.add2CartMultiVariantLayout);

        LinearLayout alcoholicWarning = addToCartDialog.findViewById(R.id.productAddAlcoholWarning);

        LinearLayout subtotalFromWrapper = addToCartDialog.findViewById(R.id.subTotalLayout);
        LinearLayout priceBox = addToCartDialog.findViewById(R.id.priceLayout);

        if (priceHidden) {
            subtotalFromWrapper.setVisibility(View.GONE);
            priceBox.setVisibility(View.GONE);
        }

        LinearLayout minusQuantity = addToCartDialog.findViewById(R.id.add2CartMinusQuantity);
        LinearLayout plusQuantity = addToCartDialog.findViewById(R.id.add2CartPlusQuantity);

        LinearLayout itemNote = addToCartDialog.findViewById(R.id.add2CartItemNoteLayout);
        final TextView addItemNoteText = addToCartDialog.findViewById(R.id.add2CartSpecialInstructions);

        Button addToCartButton = addToCartDialog.findViewById(R.id.add2CartBtn);
        Button addItemNoteButton = addToCartDialog.findViewById(R.id.add2CartAddItemNoteBtn);

        CustomRecyclerView productAddOnList = addToCartDialog.findViewById(R.id.add2CartAddonVariantList);

        final EditText quantity = addToCartDialog.findViewById(R.id.add2CartQuantity);

        dialogTittle.setText(productCache.getName());

        // Totals start from the default selection. They are computed again after cart add-ons are
        // restored and after every change.
        updateUnitPrice(addToCartDialog);
        updateSubTotal(addToCartDialog);

        String updateCartText = activity.getResources().getString(R.string.update_item_text);
        if (fromCart) {
            addToCartButton.setText(updateCartText);
        }

        quantity.setText(String.valueOf(initialQuantity));

        if (productCache.isAlcoholicProduct()) {
            // The alcohol warning uses the theme colour at 20% alpha as its background.
            int alphaColor = CommonHelper.adjustAlpha(ContextCompat.getColor(this, R.color.theme_main_color), 0.2f);
            alcoholicWarning.setBackgroundColor(alphaColor);
            alcoholicWarning.setVisibility(View.VISIBLE);
        } else {
            alcoholicWarning.setVisibility(View.GONE);
        }

        // The note area shows only when the business supports item notes and the product does not
        // disable them.
        if (isItemNoteSupported() && !isNoteDisabled()) {
            itemNote.setVisibility(View.VISIBLE);
        }

        // When editing a cart line that has a note, the note is shown and the button switches to
        // its edit label.
        if (fromCart && cartItem.getNote() != null && !cartItem.getNote().isEmpty()) {
            String newTextName = getResources().getString(R.string.product_screen_add2cart_edit_note_button);
            addItemNoteButton.setText(newTextName);
            addItemNoteText.setText(cartItem.getNote());
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCartDialog.dismiss();
            }
        });

        minusQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementQuantity(addToCartDialog);
            }
        });

        plusQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementQuantity(addToCartDialog);
            }
        });

        // Shows or hides the group-order owner section for this dialog.
        bindGroupOrder(addToCartDialog);

        // Opens a note editor prefilled with the current note unless the field still shows the
        // example placeholder. Saving empty text leaves the existing note and button label
        // unchanged.
        addItemNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder addItemNoteDialog;
                addItemNoteDialog = new AlertDialog.Builder(activity);
                View addItemNoteDialogView = getLayoutInflater().inflate(R.layout.add_item_note_dialog_box, null);
                addItemNoteDialog.setView(addItemNoteDialogView);
                final AlertDialog alertDialog3 = addItemNoteDialog.create();

                Button updateNoteButton = addItemNoteDialogView.findViewById(R.id.add2CartUpdateNoteBtn);
                ImageView closeIcon2 = addItemNoteDialogView.findViewById(R.id.add2CartItemNoteDialogClose);
                Button addItemNoteButton = addToCartDialog.findViewById(R.id.add2CartAddItemNoteBtn);
                final TextView addItemNoteText = addToCartDialog.findViewById(R.id.add2CartSpecialInstructions);
                final EditText addItemNote = addItemNoteDialogView.findViewById(R.id.add2CartItemNote);

                if (!addItemNoteText.getText().equals(getResources().getString(R.string.product_screen_add2cart_add_a_note_example))) {
                    addItemNote.setText(addItemNoteText.getText().toString());
                }

                closeIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog3.dismiss();
                    }
                });

                updateNoteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(addItemNote.getText())) {
                            addItemNoteText.setText(addItemNote.getText().toString());
                            String newTextName = getResources().getString(R.string.product_screen_add2cart_edit_note_button);
                            addItemNoteButton.setText(newTextName);
                        }
                        alertDialog3.dismiss();
                    }
                });

                alertDialog3.show();
            }
        });

        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validity is checked again on tap because the Realm object may have been deleted
                // while the dialog was open.
                if (productCache == null || !productCache.isValid()) {
                    addToCartDialog.dismiss();
                    showProductUnavailable();
                    return;
                }

                // Every add-on group must reach its minimum. The first group that fails shows a
                // toast and nothing is added.
                if (validateAllAddons(getAddons(), productCache)) {
                    try {
                        EditText quantity = addToCartDialog.findViewById(R.id.add2CartQuantity);
                        // An empty or non-numeric quantity leads to showInvalidQuantityDialog. The
                        // text watcher only rewrites a lone "0".
                        int quantityInt = Integer.parseInt(quantity.getText().toString());

                        // Zero-quantity multi-select entries are dropped before the cart item is
                        // built from getAddons.
                        removeUncheckedAddons();

                        addToCart(quantityInt);
                    } catch (NumberFormatException e) {
                        showInvalidQuantityDialog();
                    }
                }
            }

            /*
             * Adds the item to the cart after validation
             */
            private void addToCart(int quantityInt) {
                // Builds the cart item from the dialog and the shared state, writes it, refreshes
                // the cart bar and logs analytics. If recommendations are enabled, it then removes
                // the earlier line named by the PREVIOUSLY_ADDED extras and fetches
                // recommendations for the chosen variant; otherwise the screen finishes.
                CartSingleItem cartSingleItem = new CartSingleItem();
                cartSingleItem.setProductId(productId);

                cartSingleItem.setAlcoholicProduct(productCache.isAlcoholicProduct());
                cartSingleItem.setProductName(productCache.getName());
                String imageUrl = (productCache.getImages() != null && !productCache.getImages().isEmpty()) ? toStringList(productCache.getImages()).get(0) : "";
                cartSingleItem.setImage(imageUrl);
                // Read again from the field through getQuantity2; the parse in onClick has already
                // succeeded.
                cartSingleItem.setQuantity(getQuantity2(addToCartDialog));
                cartSingleItem.setCurrency(getBusinessInfo().getCurrency().getSymbol());

                // The example placeholder is not stored as a note.
                if (!getNote(addToCartDialog).equals(getResources().getString(R.string.product_screen_add2cart_add_a_note_example))) {
                    cartSingleItem.setNote(getNote(addToCartDialog));
                }

                // This is the shared selectedVariant object, so setting its tax-included price
                // below also changes what later getVariant and totalPrice calls see.
                CartItemVariant variant = getVariant();

                double price = variant.getPrice();
                boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(activity);
                double taxIncludedPrice = CommonHelper.getTaxIncludedPrice(price, productSummary.getTaxPercentage(), isTaxInclusive);

                variant.setPrice(taxIncludedPrice);
                cartSingleItem.setVariant(variant);
                cartSingleItem.setAddons(getAddons());

                // Tax amount per unit = percentage × (variant price as just adjusted + each add-on
                // price × quantity) / 100. Example: 8% on a total of 12.50 gives 1.00. It is not
                // set when the product's percentage is 0.
                if (productCache.getTaxPercentage() > 0) {
                    double taxPrice = getVariant().getPrice();

                    for (CartItemAddon itemAddon : getAddons()) {
                        taxPrice += itemAddon.getPrice() * itemAddon.getQuantity();
                    }
                    double taxItem = (productCache.getTaxPercentage() * taxPrice) / 100;
                    cartSingleItem.setTax(taxItem);
                }

                // Editing replaces the line at its cart index; a new item is appended.
                if (fromCart) {
                    CartHelper.addItemV2(activity, cartSingleItem, cartItemIndex);
                } else {
                    CartHelper.addItem(activity, cartSingleItem);
                }

                refreshCartSummary();
                activity.findViewById(R.id.productDetailRootView);

                if (BusinessHelper.isGoogleAnalyticsEnabled(activity)) {
                    logGoogleAddToCart(productCache, quantityInt);
                }

                if (BusinessHelper.isFacebookAnalyticsEnabled(activity)) {
                    logFacebookAddToCart(productCache, quantityInt);
                }

                addToCartDialog.dismiss();
                ProductsActivity.requestCartAnimation();
                Toast.makeText(getApplicationContext(), activity.getString(R.string.product_details_item_added), Toast.LENGTH_SHORT).show();

                if (BusinessHelper.isProductRecommendationEnabled(preferredBusinessInfo.getPluginSummary())) {
                    // While recommendations load, the cart bar shows a loading view in place of
                    // its text and arrow.
                    recommendationLoadingView.setVisibility(View.VISIBLE);
                    viewCartText.setVisibility(View.GONE);
                    nextImage.setVisibility(View.GONE);

                    Gson gson = new Gson();
                    gson.toJson(selectedAddons);

                    // When all three PREVIOUSLY_ADDED extras are present, the cart line they name
                    // is removed after the new item has been added, so only the new line of the
                    // two remains.
                    if (getIntent() != null && getIntent().getStringExtra("PREVIOUSLY_ADDED_PRODUCT_ID") != null &&
                            getIntent().getStringExtra("PREVIOUSLY_ADDED_ADDONS") != null &&
                            getIntent().getStringExtra("PREVIOUSLY_ADDED_VARIANT_ID") != null) {

                        // A TypeToken keeps the generic List type, so Gson builds CartItemAddon
                        // objects rather than maps.
                        Type type = new TypeToken<List<CartItemAddon>>() {
                        }.getType();
                        List<CartItemAddon> previouslyAddedAddons = gson.fromJson(getIntent().getStringExtra("PREVIOUSLY_ADDED_ADDONS"), type);
                        CartHelper.removeItem(
                                activity,
                                getIntent().getStringExtra("PREVIOUSLY_ADDED_PRODUCT_ID"),
                                getIntent().getStringExtra("PREVIOUSLY_ADDED_VARIANT_ID"),
                                previouslyAddedAddons
                        );
                    }

                    fetchRecommendations(variant.getTypeSku(), variant.getTypeName(), quantityInt);
                } else {
                    activity.finish();
                }
            }

            // Simple message dialog with its header hidden and a single OK button that dismisses
            // it.
            private void showInvalidQuantityDialog() {
                Activity mainActivity = activity;
                AlertDialog.Builder invalidQuantityDialogBuilder = new AlertDialog.Builder(mainActivity);
                View invalidQuantityView = mainActivity.getLayoutInflater().inflate(R.layout.common_message_dialog_box, null);
                invalidQuantityDialogBuilder.setView(invalidQuantityView);
                final AlertDialog invalidQuantityDialog = invalidQuantityDialogBuilder.create();

                TextView invalidQuantityMessage = invalidQuantityView.findViewById(R.id.commonDialogMessegeText);
                LinearLayout invalidQuantityDialogTittle = invalidQuantityView.findViewById(R.id.dialogBoxHeader);
                Button doneBtn = invalidQuantityView.findViewById(R.id.dialogBoxDoneBtn);
                doneBtn.setText(R.string.purchase_disabled_alert_ok_button_label);

                invalidQuantityDialogTittle.setVisibility(View.GONE);
                invalidQuantityMessage.setText(mainActivity.getApplicationContext().getString(R.string.product_screen_add2cart_invalid_quantity));

                doneBtn.setOnClickListener(view -> dismissDialog(invalidQuantityDialog, view));
                invalidQuantityDialog.show();
            }

            private void dismissDialog(final AlertDialog commonDialog, View view) {
                commonDialog.dismiss();
            }
        });


        // Counts all variant types of the product, hidden ones included. With exactly one there is
        // no picker; otherwise bindVariants picks the flat or popup layout.
        if (productVariantCache.getTypes().size() == 1) {
            multipleVariantLayout.setVisibility(View.GONE);
        } else {
            multipleVariantLayout.setVisibility(View.VISIBLE);
            bindVariants(addToCartDialog, productVariantCache);
        }

        if (productCache.getAddOns().isEmpty()) {
            productAddOnList.setVisibility(View.GONE);
        } else {
            addonAdapter =
                    new AddOnSelectAdapter(activity, productCache.getAddOns());

            productAddOnList.setVisibility(View.VISIBLE);

            // Editing a cart line keeps only saved add-ons whose SKU still matches a subtype of
            // the product. They are stored in the product's group, type and subtype order, keeping
            // their saved quantities.
            if (cartItem != null) {
                List<CartItemAddon> cartAddOnList = cartItem.getAddons();

                if (cartAddOnList != null && !cartAddOnList.isEmpty()) {

                    // Read again from the repository rather than taken from the parameter.
                    final ProductCache product = productRepository.getProductCache(productId);

                    List<CartItemAddon> newAddonList = new ArrayList<>();

                    RealmList<ProductAddOnCache> addOns = product.getAddOns();

                    if (!CollectionUtils.isEmpty(addOns)) {
                        for (final ProductAddOnCache addOn : addOns) {
                            RealmList<ProductAddOnTypeCache> addOnTypes = addOn.getTypes();

                            if (!CollectionUtils.isEmpty(addOnTypes)) {
                                for (final ProductAddOnTypeCache addOnType : addOnTypes) {
                                    RealmList<ProductAddOnSubTypeCache> addOnSubTypes = addOnType.getSubTypes();

                                    if (!CollectionUtils.isEmpty(addOnSubTypes)) {
                                        for (final ProductAddOnSubTypeCache addOnSubType : addOnSubTypes) {
                                            for (final CartItemAddon addon : cartAddOnList) {
                                                if (addon.getAddonSku().equals(addOnSubType.getSku())) {
                                                    newAddonList.add(addon);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    setAddons(newAddonList);
                    updateUnitPrice(addToCartDialog);
                    updateSubTotal(addToCartDialog);
                }
            }

            productAddOnList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            productAddOnList.setAdapter(addonAdapter);
            addonAdapter.setProductCache(productCache);

            // Add-on taps are wired only while the product object is still valid.
            if (productCache.isValid()) {
                addonAdapter.setListener(new AddOnSelectAdapter.OnAddOnClickListener() {

                    @Override
                    public void onItemClick(int pos, View currentView) {
                        onAddonClicked(productCache.getAddOns(), pos, currentView, addToCartDialog, addonAdapter);
                    }
                });
            }
        }

        // Typing a lone "0" is rewritten to "1". Other values such as "00" or an empty field are
        // left for the confirm step to handle.
        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() == 1 && s.toString().equals("0")) {
                    quantity.setText("1");
                }
            }
        });

        addToCartDialog.show();
    }

    /**
     * Routes a tap on a group row. A group with more than one type opens the group dialog, and a
     * group with one type toggles in the row. A group object that is missing or invalid closes the
     * screen.
     */
    private void onAddonClicked(List<ProductAddOnCache> productAddOnCacheList, int pos, View currentView, Dialog dialog, AddOnSelectAdapter addOnSelectAdapter) {
        final ProductAddOnCache addOnCache = productAddOnCacheList.get(pos);

        if (addOnCache == null || !addOnCache.isValid()) {
            showProductUnavailable();
            return;
        }

        if (addOnCache.getTypes().size() > 1) {
            showAddonDialog(addOnCache, getBusinessInfo().getCurrency().getSymbol(), currentView, dialog, addOnSelectAdapter);
        } else {
            toggleSingleAddon(addOnCache, getBusinessInfo().getCurrency().getSymbol(), currentView, dialog);
        }
    }

    /**
     * Runs after an item has been added. When the task finishes, the cart bar is restored and the
     * response is split into up-sell items (sub-type equal to UP_SELL, ignoring case) and
     * cross-sell items (everything else), each filtered by filterRecommendedProducts. Both lists
     * go to all three show methods, of which at most one opens a dialog. When both lists are
     * empty, or the result is not a recommendation response, the screen finishes.
     */
    private void fetchRecommendations(final String variantSku, final String variantName, final int quantityInt) {
        new RecommendationFetchTask(activity, productId, variantSku, preferredBusinessInfo, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                recommendationLoadingView.setVisibility(View.GONE);
                viewCartText.setVisibility(View.VISIBLE);
                nextImage.setVisibility(View.VISIBLE);

                if (result instanceof ProductRecommendationResponse) {
                    List<ProductResponse> productDetailUpsellData = new ArrayList<>();
                    List<ProductResponse> productDetailCrossSellData = new ArrayList<>();

                    ProductRecommendationResponse recommendationResponse = (ProductRecommendationResponse) result;
                    List<ProductDetailRecommendations> recommendation = recommendationResponse.getRecommendationResponses();

                    for (final ProductDetailRecommendations detailRecommendation : recommendation) {
                        if (detailRecommendation.getRecommendationSubTypes().equalsIgnoreCase(RecommendationSubType.UP_SELL.name())) {
                            productDetailUpsellData.addAll(filterRecommendedProducts(detailRecommendation.getRecommendedProducts()));
                        } else {
                            productDetailCrossSellData.addAll(filterRecommendedProducts(detailRecommendation.getRecommendedProducts()));
                        }
                    }

                    ProductDetailActivity.this.showUpSellRecommendations(productDetailUpsellData, productDetailCrossSellData, variantSku);
                    ProductDetailActivity.this.showCrossSellRecommendations(productDetailUpsellData, productDetailCrossSellData, variantSku);
                    ProductDetailActivity.this.showUpSellAndCrossSell(productDetailUpsellData, productDetailCrossSellData, variantSku);

                    if (productDetailUpsellData.size() == 0 && productDetailCrossSellData.size() == 0) {
                        activity.finish();
                    }
                } else {
                    activity.finish();
                }
            }

        }).execute("");
    }

    /**
     * Share dialog with three buttons. The Facebook one closes the dialog and shares the product
     * link; the other two only show a toast and close it.
     */
    private void showShareDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.social_media_share_dialog_box, null);
        alertDialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        ImageView closeIcon = dialogView.findViewById(R.id.dialogCloseBtn);

        ImageButton facebookShareButton = dialogView.findViewById(R.id.facebook_share);
        ImageButton twitterShareButton = dialogView.findViewById(R.id.twitter_share);
        ImageButton googlePlusShareButton = dialogView.findViewById(R.id.gplus_share);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        facebookShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                shareProduct();
            }
        });

        twitterShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "This Feature Not Available Yet", Toast.LENGTH_SHORT).show();
                alertDialog.dismiss();
            }
        });

        googlePlusShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "This Feature Not Available Yet", Toast.LENGTH_SHORT).show();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Strikes through and greys the regular price only while a non-zero promo is inside its valid
     * period, so the promo price from setPromoPrice reads as the current one. The flag is OR-ed
     * into the paint flags and is not cleared here.
     */
    private void strikePromoPrice() {
        if (promoPrice != 0 && CommonHelper.validatePromoPeriod(productSummary.getPromotionalPrice())) {
            priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceView.setTextColor(ContextCompat.getColor(activity, R.color.dark_grey));
        }
    }

    /**
     * Checks one group against its minimum. A multi-selectable group counts the sum of quantities
     * through addonQuantity, which reads the shared field rather than the list passed in. Other
     * groups count the entries whose label matches ignoring case. Example: minimum 2 with a
     * multi-select Cheese ×2 passes, while a single-select group with one entry fails and shows a
     * toast.
     */
    private boolean validateAddonSelection(List<CartItemAddon> cartItemAddons, final ProductAddOnCache addonCache) {
        List<CartItemAddon> selectedAddons = new ArrayList<>();

        selectedAddons = Stream.of(cartItemAddons).filter(addon -> addonLabelMatches(addonCache, addon)).toList();

        int addonSize;

        if (addonCache.isMultiSelectable()) {
            addonSize = addonQuantity(addonCache.getName());
        } else {
            addonSize = selectedAddons.size();
        }

        boolean isAddonValidated = true;

        if (addonSize < addonCache.getMinSelectionsRequired()) {
            isAddonValidated = false;
            Toast.makeText(getApplicationContext(), String.format("At least %s item(s) should be selected for %s", addonCache.getMinSelectionsRequired(), addonCache.getName()), Toast.LENGTH_LONG).show();
        }

        return isAddonValidated;
    }

    /**
     * After a pick in a single-select group, it removes this group's "None" entry, so choosing a
     * real type clears None. It then rebuilds the type adapter's selections from the group's
     * remaining entries, keyed by type name. The removal edits the list passed in.
     */
    private void updateAddonAdapter(ProductAddOnCache addonCache, AddOnAdapter addonTypeAdapter, List<CartItemAddon> cartItemAddons) {

        Map<String, String> selectedAddOn = new HashMap<>();
        int removalIndex = -1;

        for (int i = 0; i < cartItemAddons.size(); i++) {
            if (cartItemAddons.get(i).getLabel().equals(addonCache.getName()) && cartItemAddons.get(i).getName().equals("None")) {
                removalIndex = i;
            } else if (cartItemAddons.get(i).getLabel().equals(addonCache.getName())) {
                selectedAddOn.put(cartItemAddons.get(i).getName(), cartItemAddons.get(i).getAddonSku());
            }
        }

        if (removalIndex >= 0) {
            cartItemAddons.remove(removalIndex);
        }

        addonTypeAdapter.setSelections(selectedAddOn);
        addonTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Confirm-time check of every group. It sums the quantities of entries whose label matches the
     * group name ignoring case, compares that with the minimum, and stops at the first failure so
     * only one toast shows. Groups with no minimum pass, and a product without add-ons returns
     * true.
     */
    private boolean validateAllAddons(List<CartItemAddon> cartItemAddons, ProductCache productCache) {
        boolean isAddonValidated = true;

        for (ProductAddOnCache addonCache : productCache.getAddOns()) {

            int addonSize = addonQuantityTotal(cartItemAddons, addonCache.getName());

            if (addonSize < addonCache.getMinSelectionsRequired()) {
                isAddonValidated = false;
                Toast.makeText(getApplicationContext(), String.format("At least %s item(s) should be selected for %s", addonCache.getMinSelectionsRequired(), addonCache.getName()), Toast.LENGTH_LONG).show();
                break;
            }
        }

        return isAddonValidated;
    }

    /**
     * Order matters: updateSubTotal multiplies by the unit price that updateUnitPrice has just
     * written into the hidden text view.
     */
    private void refreshDialogTotals(Dialog dialog) {
        updateUnitPrice(dialog);
        updateSubTotal(dialog);
    }

    /**
     * Finds a selected entry whose name equals the type's name and whose SKU is one of the type's
     * subtypes, and returns the last such index, or -1 if there is none. The group label is not
     * checked, so same-named types in different groups can match.
     */
    private int indexOfAddon(ProductAddOnTypeCache addOnTypeCache) {
        int index = -1;

        for (int i = 0; i < getAddons().size(); i++) {
            if (getAddons().get(i).getName().equals(addOnTypeCache.getName())) {
                for (int j = 0; j < addOnTypeCache.getSubTypes().size(); j++) {
                    if (getAddons().get(i).getAddonSku().equals(addOnTypeCache.getSubTypes().get(j).getSku())) {
                        index = i;
                        break;
                    }
                }
            }
        }

        return index;
    }

    /**
     * Takes the visible variant with the lowest duration-group price (the first on ties) and shows
     * it tax-adjusted. Outside Theme1, the "upwards" wording is added when the intent's low and
     * high prices are both set and differ and more than one variant is visible. Example: low 4.00,
     * high 6.50 and three sizes show the cheapest price followed by that wording. With no visible
     * variants the text is left as it is, and the promo strike-through is applied in every case.
     */
    private void bindPrice(TextView priceView, ProductCache product) {

        ProductVariantTypeCache minVariant = null;

        for (ProductVariantTypeCache item : variantTypes) {
            if (minVariant == null || CartHelper.getDurationGroupPrice(minVariant, preferredBusinessInfo.getDurationBasePriceGroups(),
                    preferredBusinessInfo.getTimezoneId(), activity) > CartHelper.getDurationGroupPrice(item,
                    preferredBusinessInfo.getDurationBasePriceGroups(), preferredBusinessInfo.getTimezoneId(), activity)) {
                minVariant = item;
            }
        }

        String priceString;

        if (!BusinessHelper.OrderHeadConfigs.getProductDetailPageTheme(getApplicationContext()).equals("Theme1")
                && priceLow != 0 && priceHigh != 0 && priceLow != priceHigh && variantTypes.size() > 1 && minVariant != null) {
            String summedPriceString = AppPreferences.formatDecimal(String.valueOf(variantPrice(product, minVariant)));
            priceString = AppPreferences.formatCurrency(activity, summedPriceString) + " " + activity.getResources().getString(R.string.product_screen_price_upwords);
            priceView.setText(priceString);
        } else if (minVariant != null) {
            String summedPriceString = AppPreferences.formatDecimal((String.valueOf((variantPrice(product, minVariant)))));
            priceString = AppPreferences.formatCurrency(activity, summedPriceString);
            priceView.setText(priceString);
        }

        strikePromoPrice();
    }

    private boolean isItemNoteSupported() {
        return BusinessHelper.StoreFrontConfigs.isBusinessItemNoteSupported(getApplicationContext());
    }

    /**
     * Works out each variant's visibility from its disabled groups and the store's duration price
     * groups and time zone, writing each result in its own transaction. loadVariants calls this
     * first so that variantTypes reflects the result.
     */
    private void updateVariantVisibility() {

        for (ProductVariantTypeCache productVariantTypeCache : getProduct().getVariants().getTypes()) {
            setVariantVisibility(CartHelper.getDurationGroupVisibility(productVariantTypeCache.getDisabledGroups(),
                    preferredBusinessInfo.getDurationBasePriceGroups(),
                    preferredBusinessInfo.getTimezoneId(), getApplicationContext()), productVariantTypeCache);
        }
    }

    private boolean isNoteDisabled() {
        return ProductConfigs.isProductNoteDisabled(product);
    }

    /**
     * Logs the viewed-content event with priceHigh from the intent as its value and the business
     * currency code.
     */
    private void logFacebookView(String categoryName) {
        Bundle logParams = new Bundle();
        logParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        logParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, product.getProductId());
        logParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, getBusinessInfo().getCurrency().getCode());

        Log.d(logTag, String.format("Logging view facebook event %s", logParams));

        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, priceHigh, logParams);
    }

    private boolean isSelectedVariant(ProductVariantTypeCache variantTypeCache) {
        return variantTypeCache.getSku().equals(variantSku);
    }

    private boolean isSelectedVariantFlat(ProductVariantTypeCache variantTypeCache) {
        return variantTypeCache.getSku().equals(variantSku);
    }

    private boolean isRecommendedVariantFlat(ProductVariantTypeCache cache) {
        Intent intent = getIntent();

        return cache.getSku().equals(intent.getStringExtra("RECOMMENDED_VARIANT_ID"));
    }

    /**
     * Tap in the flat layout. It writes the tapped type's SKU, name and list price (not the
     * duration-group price) into the shared variant, marks the row in the adapter and recalculates
     * both totals. The label set by loadVariants is kept.
     */
    private void selectFlatVariant(AddToCartVariantAdapter variantAdapter, Dialog dialog, int pos, View thisView) {
        ProductVariantTypeCache variantTypeCache = variantTypes.get(pos);
        CartItemVariant cartItemVariant = getVariant();
        cartItemVariant.setTypeSku(variantTypeCache.getSku());
        cartItemVariant.setTypeName(variantTypeCache.getName());
        cartItemVariant.setPrice(variantTypeCache.getPrice().getAmount());

        setVariant(cartItemVariant);

        variantAdapter.setSelectedSku(variantTypeCache.getSku());
        variantAdapter.notifyDataSetChanged();
        updateUnitPrice(dialog);
        updateSubTotal(dialog);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Setup order: analytics and layout, business info, intent extras, Realm and cache reads,
     * toolbar and the theme's price view, cart bar, product binding through refreshProduct, view
     * analytics, the optional recommendation strip, and finally alert messages from the product's
     * additional info.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        facebookLogger = AppEventsLogger.newLogger(this);
        setContentView(R.layout.activity_product_detail_v2);

        activity = this;
        setBusinessInfo(BusinessHelper.getBusinessInfo(this));
        preferredBusinessInfo = BusinessHelper.getPreferredBusinessInfo(this);
        // Later pricing and recommendation code reads preferredBusinessInfo without a null check,
        // so it falls back to the default business.
        preferredBusinessInfo = (preferredBusinessInfo != null) ? preferredBusinessInfo : businessInfo;

        FacebookSdk.sdkInitialize(ProductDetailActivity.this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        // Returning true consumes every touch on the collapsing toolbar before the view's own
        // handling runs.
        collapsingToolbarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        priceHidden = BusinessHelper.OrderHeadConfigs.isProductDetailPagePriceDisabled(activity.getApplicationContext());

        Intent intent1 = getIntent();
        productId = intent1.getStringExtra("PRODUCT_ID_INTENT");
        final String productName = intent1.getStringExtra("PRODUCT_NAME_INTENT");
        final String categoryName = intent1.getStringExtra("CATEGORY_NAME_INTENT");
        intent1.getStringExtra("PRICE_SUMMARY_INTENT");
        final String thumbnailUrl = intent1.getStringExtra("PRODUCT_THUMBNAIL_INTENT");
        priceLow = intent1.getDoubleExtra("PRODUCT_SUMMARY_PRICE_LOW_INTENT", 0);
        priceHigh = intent1.getDoubleExtra("PRODUCT_SUMMARY_PRICE_HIGH_INTENT", 0);
        initialQuantity = intent1.getIntExtra("ITEM_QUANTITY", 1);
        variantSku = intent1.getStringExtra("VARIANT_SKU");
        fromCart = intent1.getBooleanExtra("FROM_CART_INTENT", false);
        cartItemIndex = intent1.getIntExtra("CART_ITEM_INDEX", 0);
        // Gson returns null for a null JSON string, so cartItem is null when the extra is absent;
        // showAddToCartDialog checks for that.
        cartItem = gson.fromJson(intent1.getStringExtra("CART_ITEM_DETAILS"), CartSingleItem.class);

        loadProductImage(thumbnailUrl);

        // The Realm stays open for the life of the screen and is closed in onDestroy.
        realm = RealmProvider.openRealm(activity);

        productRepository = new BusinessCacheHelper(realm);
        // The product must be in the cache at this point, because a listener is attached to it
        // right away.
        productCache = productRepository.getProductCache(productId);

        isAvailable = productRepository.isFavourite(productId, AppPreferences.getPreferredStore(this));
        // The summary is read without a null check; when it has a promotional price, that amount
        // and its expiry seed promoPrice and promoEndDate.
        productSummary = productRepository.getProductSummaryCache(productId);

        if (productSummary.getPromotionalPrice() != null) {
            promoPrice = productSummary.getPromotionalPrice().getAmount();
            promoEndDate = productSummary.getPromotionalPrice().getExpiryDate();
        }

        currencyCode = AppPreferences.getBusinessCurrencyCode(activity);
        actionHelper = new ButtonActionHandleHelper();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.app_bar_text_color),
                PorterDuff.Mode.SRC_ATOP);
        TextView productNameTextView = findViewById(R.id.productName);
        TextView productCategoryTextView = findViewById(R.id.productCategory);
        ImageView productCategoryIcon = findViewById(R.id.productCategoryIcon);
        setPromoPrice();

        LinearLayout addToCartLayout = findViewById(R.id.addToCartLayout);
        LinearLayout addToCartButton = findViewById(R.id.addToCartButton);
        RelativeLayout productNameAndPrice = findViewById(R.id.productNameAndPrice);
        LinearLayout productInfo = findViewById(R.id.productInfo);
        LinearLayout infoLayout = findViewById(R.id.infoLayout);
        TextView deliveryNoticeTitle = findViewById(R.id.deliveryNoticeTitleTextView);
        TextView deliveryNoticeTextView = findViewById(R.id.deliveryNoticeTextView);
        ImageView infoIcon = findViewById(R.id.infoIcon);

        final LinearLayout recommendationLayout = findViewById(R.id.recommendationView);
        final TextView recommendationTextView = findViewById(R.id.recommendationText);
        RecyclerView upsellingRecommendationViews = findViewById(R.id.upsellingProductList);

        this.recommendationLoadingView = activity.findViewById(R.id.recommendationLoading);
        this.viewCartText = activity.findViewById(R.id.viewCartText);
        this.nextImage = activity.findViewById(R.id.nextImage);

        shareUrl = getString(R.string.product_facebook_share_url);

        TextView taxView = findViewById(R.id.taxView);
        // The tax note is hidden for businesses with a tax percentage of 0.
        if (getBusinessInfo().getTaxPercentage() == 0) {
            taxView.setVisibility(View.GONE);
        }

        LinearLayout viewCartBtnArea = findViewById(R.id.viewCartBtnArea);

        // Theme1 puts the price and an inline add-to-cart bar in the header and hides the info
        // row. Other themes use the summary price view and the floating button from
        // setupFloatingAction.
        if (BusinessHelper.OrderHeadConfigs.getProductDetailPageTheme(getApplicationContext()).equals("Theme1")) {
            priceView = findViewById(R.id.productPriceAdvance);
            priceView.setVisibility(View.VISIBLE);
            productNameAndPrice.setGravity(Gravity.BOTTOM);
            addToCartLayout.setVisibility(View.VISIBLE);
            productInfo.setVisibility(View.GONE);

            addToCartButton.setOnClickListener(view -> onCartButtonClick(view));
        } else {
            priceView = findViewById(R.id.productSummaryPrice);
            priceView.setVisibility(View.VISIBLE);
            productNameAndPrice.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            addToCartLayout.setVisibility(View.GONE);
        }

        // The cart bar shows only when purchasing is allowed, and it is filled at once from the
        // stored cart.
        if (BusinessHelper.isPurchaseAllowed(getApplicationContext())) {
            viewCartBtnArea.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_main_color));
            refreshCartSummary();
        } else {
            viewCartBtnArea.setVisibility(View.GONE);
        }

        productNameTextView.setText(productName);

        if (categoryName != null) {
            productCategoryTextView.setText(categoryName);
        } else {
            productCategoryTextView.setVisibility(View.GONE);
            productCategoryIcon.setVisibility(View.GONE);
        }

        // Applied before any price is bound; bindPrice applies it again after setting the text.
        strikePromoPrice();

        retryButton = (Button) findViewById(R.id.retryBtn);
        // Retry shows the loading view and reloads the product from the cache.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View loadingView = findViewById(R.id.productLoadingView);
                loadingView.setVisibility(View.VISIBLE);
                refreshProduct(productId);
            }
        });

        // Realm calls this on the thread that registered it after each committed change. An
        // invalid object means the product was deleted, and this listener then leaves the page as
        // it is.
        productListener = new RealmChangeListener<ProductCache>() {
            @Override
            public void onChange(final ProductCache productCache) {
                if (productCache.isValid()) {
                    bindProduct(productCache);
                    if (addonAdapter != null) {
                        addonAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        productCache.addChangeListener(productListener);

        // Looks the product up again, attaches the listener to that object as well, and binds the
        // page.
        refreshProduct(productId);

        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        // Runs after refreshProduct, because logViewItem and logFacebookView read the product
        // field that bindProduct sets.
        if (BusinessHelper.isGoogleAnalyticsEnabled(activity)) {
            logViewItem(categoryName);
        }

        if (BusinessHelper.isFacebookAnalyticsEnabled(activity)) {
            logFacebookView(categoryName);
        }

        // The strip appears when any filtered recommendation exists, but its adapter receives only
        // the up-sell items, with the category extras and no product context.
        if (BusinessHelper.isProductRecommendationEnabled(preferredBusinessInfo.getPluginSummary())) {
            new RecommendationTask(activity, productId, preferredBusinessInfo, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {

                    if (result instanceof ProductRecommendationResponse) {
                        List<ProductResponse> recommendedProducts = new ArrayList<>();
                        ProductRecommendationResponse recommendationResponse = (ProductRecommendationResponse) result;
                        List<ProductDetailRecommendations> recommendation = recommendationResponse.getRecommendationResponses();

                        for (final ProductDetailRecommendations detailRecommendation : recommendation) {
                            recommendedProducts.addAll(filterRecommendedProducts(detailRecommendation.getRecommendedProducts()));
                        }

                        if (recommendedProducts.size() > 0) {
                            recommendationLayout.setVisibility(View.VISIBLE);

                            if (!BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.UP_SELL_PRODUCT_DETAILS.name(), activity).trim().equals("")) {
                                recommendationTextView.setText(BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.UP_SELL_PRODUCT_DETAILS.name(), activity));
                            }

                            List<ProductResponse> productDetailUpsellData = new ArrayList<>();

                            for (final ProductDetailRecommendations detailRecommendation : recommendation) {
                                if (detailRecommendation.getRecommendationSubTypes().equalsIgnoreCase(RecommendationSubType.UP_SELL.name())) {
                                    productDetailUpsellData.addAll(filterRecommendedProducts(detailRecommendation.getRecommendedProducts()));
                                }
                            }

                            RecyclerView testView = activity.findViewById(R.id.upsellingProductList);
                            testView.setDrawingCacheEnabled(true);
                            testView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                            upsellAdapter = new RecommendedProductAdapter(activity, preferredBusinessInfo,
                                    productDetailUpsellData,
                                    null,
                                    null,
                                    null,
                                    getIntent().getStringExtra("CATEGORY_ID_INTENT"),
                                    categoryName,
                                    null);

                            testView.setAdapter(upsellAdapter);
                            LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                            // Uniform spacing of 20 between the horizontal cards.
                            testView.addItemDecoration(new UniformSpacingItemDecoration(20));
                            testView.setLayoutManager(manager);
                        }
                    }
                }
            }).execute("");
        }

        // Each additional-info entry named AlertMessage is parsed from JSON and shown in the info
        // box, using the title and text for the app's language code.
        int additionalInfoSize = product.getAdditionalInfo().size();
        for (int i = 0; i < additionalInfoSize; i++) {
            if (product.getAdditionalInfo().get(i).getName().equals("AlertMessage")) {
                AlertMessage alertMessage = new Gson().fromJson(product.getAdditionalInfo().get(i).getDescription(), AlertMessage.class);
                deliveryNoticeTitle.setText(alertMessage.getTitle().get(AppPreferences.getLanguageCode(this)).toString());
                deliveryNoticeTextView.setText(alertMessage.getText().get(AppPreferences.getLanguageCode(this)).toString());
                infoLayout.setVisibility(View.VISIBLE);
                // An optional style colour tints both texts, the box's 1 dp border and the icon.
                // The colour must be in a form Color.parseColor accepts, such as #RRGGBB, and the
                // info layout's background must be a GradientDrawable for the stroke call.
                if (alertMessage.getStyle() != null && alertMessage.getStyle().get("color") != null) {
                    deliveryNoticeTitle.setTextColor(Color.parseColor((String) alertMessage.getStyle().get("color")));
                    deliveryNoticeTextView.setTextColor(Color.parseColor((String) alertMessage.getStyle().get("color")));

                    ((GradientDrawable) infoLayout.getBackground()).setStroke(
                            dp(1),
                            Color.parseColor((String) alertMessage.getStyle().get("color")));

                    infoIcon.setColorFilter(Color.parseColor((String) alertMessage.getStyle().get("color")));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_detail_actionbar_actions, menu);

        // The share icon is tinted with the app bar text colour.
        menu.findItem(R.id.action_product_share).getIcon().setColorFilter(ContextCompat.getColor(activity, R.color.app_bar_text_color), PorterDuff.Mode.MULTIPLY);

        // Building the menu is one more point where a deleted product closes the screen.
        if (getProduct() == null || !getProduct().isValid()) {
            showProductUnavailable();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Removes the change listener from the current product object, then closes the Realm opened in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        productCache.removeChangeListener(productListener);
        realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // The product is read again before sharing, so a deleted product closes the screen instead
        // of sharing stale data.
        if (id == R.id.action_product_share) {
            ProductCache productCache = productRepository.getProductCache(productId);

            if (productCache == null || !productCache.isValid()) {
                showProductUnavailable();
            } else {
                showShareDialog();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * loadVariants runs on every resume and resets the selection. For a cart line being edited,
     * the dialog reopens at once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (getProduct() != null && getProduct().isValid()) {
            loadVariants();
        }

        refreshCartSummary();
        // Registers this screen with the app as its current activity.
        JalrivikApp.getInstance().setCurrentActivity(this);

        if (fromCart) {
            loadProduct();
        }
    }

    /**
     * Opens the main screen on its cart tab.
     */
    public void onViewCartClick(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("MAIN_ACTIVITY_FRAG_INTENT", AppPreferences.MainFragmentType.CART.toString());
        startActivity(intent);
    }

    /**
     * Rereads the product, attaches the listener, hides the loading view and binds the page. It is
     * called from onCreate and the retry button, and it expects the product to be in the cache.
     */
    public void refreshProduct(String id) {
        productCache = productRepository.getProductCache(id);
        productCache.addChangeListener(productListener);

        View loadingView = activity.findViewById(R.id.productLoadingView);
        loadingView.setVisibility(View.GONE);

        bindProduct(productCache);
    }

    /**
     * Redraws whichever add-on adapters exist so they reflect the updated cache.
     */
    @Override
    public void onComplete() {
        if (addonAdapter != null) {
            addonAdapter.notifyDataSetChanged();
        }

        if (addonTypeAdapter != null) {
            addonTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stepper callback from the multi-select list. The displayed quantity is read from the row;
     * plus is refused once the group's total from addonQuantity has reached the maximum, while
     * minus always works down to 0. The shared entry is updated through updateMultiAddonQuantity,
     * the row text turns grey at 0 and takes the theme colour at 1, and the group list and dialog
     * totals are refreshed. Example: maximum 3 with Cheese 2 and Ham 1 selected; plus on either
     * shows the "at most 3" toast.
     */
    @Override
    public void onAddonQuantityChanged(int pos, View itemView, View currentView, final ProductAddOnCache addOnCache, AddOnSelectAdapter addOnSelectAdapter, final Dialog _dialog) {
        final ProductAddOnTypeCache newAddonType = addOnCache.getTypes().get(pos);

        TextView qnty = currentView.findViewById(R.id.multiSelectableQnt);
        // The row's quantity text must be an integer, because it is parsed without a fallback.
        int quantity = Integer.parseInt(qnty.getText().toString());

        if ((addonQuantity(addOnCache.getName()) >= addOnCache.getMaxSelectionsAllowed()) &&
                itemView.getId() != R.id.multiSelectableMinusBtn) {
            Toast.makeText(getApplicationContext(), String.format("You can select at most  %s item(s) for %s", addOnCache.getMaxSelectionsAllowed(), addOnCache.getName()), Toast.LENGTH_LONG).show();
        } else {
            if (itemView.getId() == R.id.multiSelectablePlusBtn) {
                quantity = quantity + 1;
                qnty.setText(String.valueOf(quantity));
                updateMultiAddonQuantity(newAddonType, addOnCache, true);
            } else if (itemView.getId() == R.id.multiSelectableMinusBtn) {
                if (quantity > 0) {
                    quantity = quantity - 1;
                    qnty.setText(String.valueOf(quantity));
                    updateMultiAddonQuantity(newAddonType, addOnCache, false);
                }
            }
        }

        if (quantity == 0) {
            TextView typeName = currentView.findViewById(R.id.addonTypeName);
            TextView addonTypePrice = currentView.findViewById(R.id.addonTypePrice);
            TextView qnt = currentView.findViewById(R.id.multiSelectableQnt);
            typeName.setTextColor(Color.parseColor("#808080"));
            addonTypePrice.setTextColor(Color.parseColor("#808080"));
        } else if (quantity == 1) {
            TextView typeName = currentView.findViewById(R.id.addonTypeName);
            TextView addonTypePrice = currentView.findViewById(R.id.addonTypePrice);
            typeName.setTextColor(activity.getResources().getColor(R.color.theme_main_color));
            addonTypePrice.setTextColor(activity.getResources().getColor(R.color.theme_main_color));
        }

        addOnSelectAdapter.notifyDataSetChanged();
        refreshDialogTotals(_dialog);
    }

    /**
     * Runs only for layouts other than Theme1 when purchasing is allowed. The button fades in and
     * scales from 2× to 1× over 500 ms. A tap offers the saved favourite when there is one and
     * otherwise opens the add-to-cart dialog.
     */
    public void setupFloatingAction(final ProductCache productCache) {
        if (!BusinessHelper.OrderHeadConfigs.getProductDetailPageTheme(getApplicationContext()).equals("Theme1") &&
                BusinessHelper.isPurchaseAllowed(getApplicationContext())) {
            final FloatingActionButton fab = activity.findViewById(R.id.productMainActionFab);
            fab.setVisibility(View.VISIBLE);
            fab.setAlpha(0f);
            fab.setScaleX(2f);
            fab.setScaleY(2f);
            fab.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(500);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The favourite is looked up on each tap, so a favourite saved later is picked
                    // up.
                    ConsumerFavouriteProductCache productCache = productRepository.getFavouriteProduct(productId);

                    if (productCache != null) {
                        showFavouriteDialog(productCache);
                    } else {
                        loadProduct();
                    }
                    actionHelper.handleDoubleTapButton(fab);
                }
            });
        }
    }

    /**
     * Fills the variant section of the add-to-cart dialog in one of two layouts, chosen by the
     * popup config flag. The flat layout lists every visible variant with one row marked; the
     * popup layout shows a summary row and a button that opens VariantDialogClickListener's
     * picker. A valid variantSku (present and visible) is the only case that calls setVariant; the
     * recommended and first-variant cases only change what is displayed.
     */
    public void bindVariants(final Dialog currentView, ProductVariantCache productVariantCache) {

        boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(activity);
        Resources resources = currentView.getContext().getResources();

        // Variant popup
        LinearLayout popupVariantLayout = currentView.findViewById(R.id.variantPopupLayout);

        // Variant flat
        LinearLayout flatVariantLayout = currentView.findViewById(R.id.variantFlatLayout);

        // Selected variant layout
        LinearLayout currentVariantLayout = currentView.findViewById(R.id.selectedVariantLayout);

        // Shared variant components
        final TextView add2CartCurrentVariantName = currentView.findViewById(R.id.add2CartCurrentVariantName);
        final TextView add2CartCurrentVariantSku = currentView.findViewById(R.id.add2CartCurrentVariantSku);
        final TextView add2CartCurrentVariantPrice = currentView.findViewById(R.id.add2CartCurrentVariantPrice);

        if (priceHidden) {
            add2CartCurrentVariantPrice.setVisibility(View.GONE);
        }

        Button addToCartChangeVariantButton = currentView.findViewById(R.id.add2CartChangeVariantBtn);

        // Flat is the default; the popup layout is used only when its config key is enabled for
        // the business.
        boolean isFlatVariantView = !featureFlags.isConfigEnabled(OrderConfigKey.PRODUCT_VARIANT_POPUP_ENABLED, businessInfo);

        // If the flat view is enabled
        if (isFlatVariantView) {

            final TextView add2CartFlatVariantTitle = currentView.findViewById(R.id.add2CartFlatVariantTitle);
            currentVariantLayout.setVisibility(View.GONE);
            add2CartFlatVariantTitle.setText(String.format(resources.getString(R.string.product_screen_add2cart_type_choose_prefix), productVariantCache.getName()));
            RecyclerView variantList = currentView.findViewById(R.id.variantList);

            AddToCartVariantAdapter variantAdapter;

            // The adapter's first marked row is the recommended variant when the extra names a
            // visible one, otherwise the first visible variant.
            if (getIntent() != null && getIntent().getStringExtra("RECOMMENDED_VARIANT_ID") != null) {
                List<ProductVariantTypeCache> recommendedVariant = Stream.ofNullable(variantTypes).filter(productVariantTypeCache2 -> isRecommendedVariantFlat(productVariantTypeCache2)).toList();

                if (recommendedVariant != null && !recommendedVariant.isEmpty()) {
                    variantAdapter = new AddToCartVariantAdapter(activity, variantTypes, recommendedVariant.get(0).getSku(), product.getTaxPercentage(), businessInfo);
                } else {
                    variantAdapter = new AddToCartVariantAdapter(activity, variantTypes, variantTypes.get(0).getSku(), product.getTaxPercentage(), businessInfo);
                }
            } else {
                variantAdapter = new AddToCartVariantAdapter(activity, variantTypes, variantTypes.get(0).getSku(), product.getTaxPercentage(), businessInfo);
            }

            variantList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            variantList.setAdapter(variantAdapter);

            // In the flat layout a valid variantSku overrides the marked row even when a
            // recommended variant was given. Hidden or unknown SKUs are ignored.
            if (variantSku != null && !variantSku.isEmpty()) {
                ProductVariantTypeCache selectedVariant = Stream.of(variantTypes).filter(productVariantTypeCache1 -> isSelectedVariantFlat(productVariantTypeCache1)).findFirst().orElse(null);

                if (selectedVariant != null && selectedVariant.isVisible()) {
                    variantAdapter.setSelectedSku(variantSku);

                    CartItemVariant cartItemVariant = new CartItemVariant();
                    cartItemVariant.setTypeSku(selectedVariant.getSku());
                    cartItemVariant.setTypeName(selectedVariant.getName());
                    cartItemVariant.setLabel(selectedVariant.getName());
                    cartItemVariant.setPrice(selectedVariant.getPrice().getAmount());

                    setVariant(cartItemVariant);
                    updateUnitPrice(currentView);
                    updateSubTotal(currentView);
                }
            }

            // Final copy so the lambda can refer to the adapter.
            final AddToCartVariantAdapter selectedVariantAdapter = variantAdapter;
            variantAdapter.setOnVariantClickListener((pos, thisView) -> selectFlatVariant(selectedVariantAdapter, currentView, pos, thisView));
        } else {

            flatVariantLayout.setVisibility(View.GONE);
            popupVariantLayout.setVisibility(View.VISIBLE);
            currentVariantLayout.setVisibility(View.VISIBLE);

            final TextView add2CartVariantTitle = currentView.findViewById(R.id.add2CartVariantTitle);
            add2CartVariantTitle.setText(String.format(resources.getString(R.string.product_screen_add2cart_type_choose_prefix), productVariantCache.getName()));

            // In the popup layout variantSku is only consulted when no recommendation extra is
            // present.
            if (getIntent() != null && getIntent().getStringExtra("RECOMMENDED_VARIANT_ID") != null) {
                List<ProductVariantTypeCache> recommendedVariant = Stream.ofNullable(variantTypes).filter(productVariantTypeCache -> isRecommendedVariant(productVariantTypeCache)).toList();

                if (recommendedVariant != null && !recommendedVariant.isEmpty()) {
                    add2CartCurrentVariantName.setText(recommendedVariant.get(0).getName());
                    add2CartCurrentVariantSku.setText(recommendedVariant.get(0).getSku());

                    // The recommended variant shows its duration-group price, while the fallback
                    // rows below show the list price, both tax-adjusted.
                    double price = CartHelper.getDurationGroupPrice(recommendedVariant.get(0), preferredBusinessInfo.getDurationBasePriceGroups(), preferredBusinessInfo.getTimezoneId(), activity);

                    price = CommonHelper.getTaxIncludedPrice(price, productSummary.getTaxPercentage(), isTaxInclusive);
                    add2CartCurrentVariantPrice.setText(AppPreferences.formatCurrency(activity, AppPreferences.formatDecimal(String.valueOf(price))));
                } else {
                    add2CartCurrentVariantName.setText(variantTypes.get(0).getName());
                    add2CartCurrentVariantSku.setText(variantTypes.get(0).getSku());

                    double price = variantTypes.get(0).getPrice().getAmount();

                    price = CommonHelper.getTaxIncludedPrice(price, productSummary.getTaxPercentage(), isTaxInclusive);
                    add2CartCurrentVariantPrice.setText(AppPreferences.formatCurrency(activity, AppPreferences.formatDecimal(String.valueOf(price))));
                }
            } else {
                if (variantSku != null && !variantSku.isEmpty()) {
                    ProductVariantTypeCache selectedVariant = Stream.of(variantTypes).filter(productVariantTypeCache -> isSelectedVariant(productVariantTypeCache)).findFirst().orElse(null);

                    if (selectedVariant != null && selectedVariant.isVisible()) {
                        add2CartCurrentVariantName.setText(selectedVariant.getName());
                        add2CartCurrentVariantSku.setText(selectedVariant.getSku());

                        double price = selectedVariant.getPrice().getAmount();

                        price = CommonHelper.getTaxIncludedPrice(price, productSummary.getTaxPercentage(), isTaxInclusive);
                        add2CartCurrentVariantPrice.setText(AppPreferences.formatCurrency(activity, AppPreferences.formatDecimal(String.valueOf(price))));

                        CartItemVariant cartItemVariant = new CartItemVariant();
                        cartItemVariant.setTypeSku(selectedVariant.getSku());
                        cartItemVariant.setTypeName(selectedVariant.getName());
                        cartItemVariant.setLabel(selectedVariant.getName());
                        cartItemVariant.setPrice(selectedVariant.getPrice().getAmount());

                        setVariant(cartItemVariant);
                        updateUnitPrice(currentView);
                        updateSubTotal(currentView);
                    } else {
                        add2CartCurrentVariantName.setText(variantTypes.get(0).getName());
                        add2CartCurrentVariantSku.setText(variantTypes.get(0).getSku());

                        double price = variantTypes.get(0).getPrice().getAmount();

                        price = CommonHelper.getTaxIncludedPrice(price, productSummary.getTaxPercentage(), isTaxInclusive);
                        add2CartCurrentVariantPrice.setText(AppPreferences.formatCurrency(activity, AppPreferences.formatDecimal(String.valueOf(price))));
                    }
                } else {
                    add2CartCurrentVariantName.setText(variantTypes.get(0).getName());
                    add2CartCurrentVariantSku.setText(variantTypes.get(0).getSku());

                    double price = variantTypes.get(0).getPrice().getAmount();

                    price = CommonHelper.getTaxIncludedPrice(price, productSummary.getTaxPercentage(), isTaxInclusive);
                    add2CartCurrentVariantPrice.setText(AppPreferences.formatCurrency(activity, AppPreferences.formatDecimal(String.valueOf(price))));
                }
            }

            addToCartChangeVariantButton.setOnClickListener(new VariantDialogClickListener(this, productVariantCache, add2CartCurrentVariantSku, resources, isTaxInclusive, add2CartCurrentVariantName, add2CartCurrentVariantPrice, currentView));
        }
    }

    /**
     * Offers two paths for a product the user has a favourite for: Customize opens the normal
     * add-to-cart dialog, and Add Favourite writes the saved configuration directly. The label is
     * the product name, extended with the variant name and type unless either is "[base]". It is
     * further extended with the add-on count whenever the favourite's add-on list is non-null,
     * including when it is empty.
     */
    public void showFavouriteDialog(final ConsumerFavouriteProductCache favouriteProductCache) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.add_cart_choose_dialog_box, null);
        alertDialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        ImageView closeIcon = dialogView.findViewById(R.id.removeItemDialogClose);

        LinearLayout customizeButton = dialogView.findViewById(R.id.layoutCustomize);
        LinearLayout addFavouriteButton = dialogView.findViewById(R.id.layoutAddFavourite);

        TextView itemText = dialogView.findViewById(R.id.itemText);
        itemText.setText(favouriteProductCache.getProductInfo().getName());
        if (favouriteProductCache.getVariant() != null
                && !favouriteProductCache.getVariant().getName().equals("[base]")
                && !favouriteProductCache.getVariant().getVariantTypeName().equals("[base]")) {
            itemText.setText(String.format(
                    getString(R.string.add_cart_choose_dialog_variant_format),
                    itemText.getText(),
                    favouriteProductCache.getVariant().getName(),
                    favouriteProductCache.getVariant().getVariantTypeName()
            ));
        }

        if (favouriteProductCache.getAddons() != null) {
            itemText.setText(String.format(
                    getString(R.string.add_cart_choose_dialog_addons_format),
                    itemText.getText(),
                    favouriteProductCache.getAddons().size()
            ));
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        customizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                loadProduct();
            }
        });

        addFavouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavouriteToCart(favouriteProductCache, alertDialog);
            }
        });
        alertDialog.show();
    }

    @Override
    public void onProgress() {

    }

    /**
     * Reads the dialog's quantity field and returns 1 when the text is empty or not a number.
     */
    public int getQuantity2(Dialog dialog) {
        int quantity = 1;

        try {
            quantity = Integer.parseInt(((TextView) dialog.findViewById(R.id.add2CartQuantity)).getText().toString());
        } catch (NumberFormatException ex) {
        }

        return quantity;
    }

    /**
     * Never goes below 1; for example 3 becomes 2 and 1 stays 1. The unit price does not change,
     * so only the subtotal is recomputed.
     */
    public void decrementQuantity(Dialog dialog) {

        int quantityUnits = getQuantity2(dialog);

        if (quantityUnits > 1) {
            setQuantity(dialog, --quantityUnits);
            updateSubTotal(dialog);
        }
    }

    /**
     * A field that does not parse is reset to 1 instead of being incremented.
     */
    public void incrementQuantity(Dialog dialog) {

        try {
            int quantityUnits = Integer.parseInt(((TextView) dialog.findViewById(R.id.add2CartQuantity)).getText().toString()) + 1;

            setQuantity(dialog, quantityUnits);
        } catch (NumberFormatException ex) {
            setQuantity(dialog, 1);
        }

        updateSubTotal(dialog);
    }

    /**
     * Removes, in place, recommendations that are inactive for order-ahead or hidden for the
     * store's duration groups. When the cart has items, it also removes any whose product ID and
     * first variant SKU match a cart line, ignoring case. Only each recommendation's first variant
     * is checked, and the same list object is returned.
     */
    public List<ProductResponse> filterRecommendedProducts(List<ProductResponse> productResponses) {
        List<CartSingleItem> cartItems = CartHelper.getItems(activity);
        List<ProductResponse> itemsToRemove = new ArrayList<>();

        if (cartItems.size() > 0 && productResponses.size() > 0) {
            for (final ProductResponse productResponse : productResponses) {
                for (CartSingleItem cartItem : cartItems) {
                    if ((productResponse.getProductId().equalsIgnoreCase(cartItem.getProductId()) &&
                            productResponse.getVariants().getTypes().get(0).getSku().equalsIgnoreCase(cartItem.getVariant().getTypeSku()))
                            || !productResponse.isActiveForOrderAhead()) {
                        itemsToRemove.add(productResponse);
                    }
                }

                if (!CartHelper.getDurationGroupVisibility(productResponse.getVariants().getTypes().get(0).getDisabledGroups(),
                        preferredBusinessInfo.getDurationBasePriceGroups(),
                        preferredBusinessInfo.getTimezoneId(), getApplicationContext())) {
                    itemsToRemove.add(productResponse);
                }
            }

            productResponses.removeAll(itemsToRemove);
        }

        if (cartItems.size() == 0) {
            for (final ProductResponse productResponse : productResponses) {
                if (!productResponse.isActiveForOrderAhead()) {
                    itemsToRemove.add(productResponse);
                }

                if (!CartHelper.getDurationGroupVisibility(productResponse.getVariants().getTypes().get(0).getDisabledGroups(),
                        preferredBusinessInfo.getDurationBasePriceGroups(),
                        preferredBusinessInfo.getTimezoneId(), getApplicationContext())) {
                    itemsToRemove.add(productResponse);
                }
            }

            productResponses.removeAll(itemsToRemove);
        }

        return productResponses;
    }

    /**
     * Returns a handler that shows the group order's members in a list dialog, dimmed at 0.9;
     * close and Done both just dismiss it.
     */
    public View.OnClickListener groupMembersClickListener(GroupOrderInfo groupOrderInfo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                Activity mainActivity = activity;
                View alertDialogView = mainActivity.getLayoutInflater().inflate(R.layout.add_2_cart_dialog_group_order_members_dialog_box, null);
                alertDialogBuilder.setView(alertDialogView);
                final AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.getWindow().setDimAmount((float) 0.9);

                alertDialogView.getResources();

                ImageView closeIcon = alertDialogView.findViewById(R.id.add2CartDialogClose);

                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                Button doneButton = alertDialogView.findViewById(R.id.dialogBoxDoneBtn);

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                ListView memberList = alertDialogView.findViewById(R.id.membersList);

                GroupOrderMemberAdapter adapter = new GroupOrderMemberAdapter(mainActivity, groupOrderInfo.getMembers(), alertDialogView);

                memberList.setAdapter(adapter);

                alertDialog.show();
            }
        };
    }

    public BusinessInfo getBusinessInfo() {
        return businessInfo;
    }

    public List<CartItemAddon> getAddons() {
        return selectedAddons;
    }

    public CartItemVariant getVariant() {
        return selectedVariant;
    }

    public String getNote(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.add2CartSpecialInstructions)).getText().toString();
    }

    public ProductCache getProduct() {
        return product;
    }

    public void setBusinessInfo(BusinessInfo businessInfo2) {
        businessInfo = businessInfo2;
    }

    /**
     * Stores the given list object itself; later in-place edits through getAddons change that same
     * list.
     */
    public void setAddons(List<CartItemAddon> newAddons) {
        selectedAddons = newAddons;
    }

    @Override
    public void onFailed() {
    }

    /**
     * Recomputes the cart bar from the stored cart. The item count is the sum of line quantities,
     * and the total is each line's (variant price + add-on price × quantity) × line quantity.
     * Example: one line at 5.00 with a 1.00 add-on ×2 and quantity 3 gives 21.00 and a count of 3.
     * The singular string is used only for exactly one line with quantity 1.
     */
    public void refreshCartSummary() {
        TextView cartItemCountTextView = findViewById(R.id.cartItemCountText);
        TextView cartTotalTextView = findViewById(R.id.cartTotalText);

        if (priceHidden) {
            cartTotalTextView.setVisibility(View.GONE);
        }

        ArrayList<CartSingleItem> items = CartHelper.getItems(this);
        double grandTotal = 0;
        int itemCount = 0;

        for (CartSingleItem item : items) {
            itemCount += item.getQuantity();
            double subTotal = item.getVariant().getPrice();

            for (CartItemAddon addon : item.getAddons()) {
                subTotal += addon.getPrice() * addon.getQuantity();
            }

            grandTotal += subTotal * item.getQuantity();
        }

        String cartItemString;
        if (items.size() == 1 && items.get(0).getQuantity() == 1) {
            cartItemString = getString(R.string.product_screen_item_in_cart_text);
        } else {
            cartItemString = String.format(
                    getString(R.string.product_screen_items_in_cart_text),
                    String.valueOf(itemCount)
            );
        }

        cartItemCountTextView.setText(cartItemString);
        cartTotalTextView.setText((AppPreferences.formatCurrency(activity, AppPreferences.formatDecimal(String.valueOf(grandTotal)))));
    }

    public void setVariant(CartItemVariant cartItemVariant) {
        selectedVariant = cartItemVariant;
    }

    /**
     * Resets the selection from the cache. It refreshes variant visibility, collects the visible
     * types, picks the visible variant named by RECOMMENDED_VARIANT_ID or else the first visible
     * type, and preselects every subtype flagged as default with quantity 1.
     */
    public void loadVariants() {
        updateVariantVisibility();
        try {
            variantTypes = new ArrayList<>();
            for (ProductVariantTypeCache productVariantTypeCache : productCache.getVariants().getTypes()) {
                if (productVariantTypeCache.isVisible()) {
                    variantTypes.add(productVariantTypeCache);
                }
            }

            CartItemVariant cartItemVariant = new CartItemVariant();
            cartItemVariant.setLabel(product.getVariants().getName());

            double variantPrice;

            if (getIntent() != null && getIntent().getStringExtra("RECOMMENDED_VARIANT_ID") != null) {
                List<ProductVariantTypeCache> recommendedVariant = Stream.ofNullable(variantTypes).filter(productVariantTypeCache -> isRecommendedVariantAlt(productVariantTypeCache)).toList();

                if (recommendedVariant != null && !recommendedVariant.isEmpty()) {
                    cartItemVariant.setTypeName(recommendedVariant.get(0).getName());
                    cartItemVariant.setTypeSku(recommendedVariant.get(0).getSku());

                    // While a variant's promotion is valid, its promotional amount is used.
                    // Otherwise the recommended variant takes its duration-group price, and the
                    // fallbacks below take the list price.
                    variantPrice = recommendedVariant.get(0).getPromotionalPrice() != null && CommonHelper.validatePromoPeriod(recommendedVariant.get(0).getPromotionalPrice()) ? recommendedVariant.get(0).getPromotionalPrice().getAmount() : CartHelper.getDurationGroupPrice(recommendedVariant.get(0), preferredBusinessInfo.getDurationBasePriceGroups(), preferredBusinessInfo.getTimezoneId(), activity);
                } else {
                    cartItemVariant.setTypeName(variantTypes.get(0).getName());
                    cartItemVariant.setTypeSku(variantTypes.get(0).getSku());

                    variantPrice = variantTypes.get(0).getPromotionalPrice() != null && CommonHelper.validatePromoPeriod(variantTypes.get(0).getPromotionalPrice()) ? variantTypes.get(0).getPromotionalPrice().getAmount() : variantTypes.get(0).getPrice().getAmount();
                }
            } else {
                cartItemVariant.setTypeName(variantTypes.get(0).getName());
                cartItemVariant.setTypeSku(variantTypes.get(0).getSku());
                variantPrice = variantTypes.get(0).getPromotionalPrice() != null && CommonHelper.validatePromoPeriod(variantTypes.get(0).getPromotionalPrice()) ? variantTypes.get(0).getPromotionalPrice().getAmount() : variantTypes.get(0).getPrice().getAmount();
            }

            cartItemVariant.setPrice(variantPrice);

            setVariant(cartItemVariant);

            List<CartItemAddon> addons = new ArrayList<>();
            for (ProductAddOnCache productAddOnCache : product.getAddOns()) {
                for (ProductAddOnTypeCache productAddOnTypeCache : productAddOnCache.getTypes()) {
                    // Every default subtype of every type becomes its own entry, so a type with
                    // two defaults starts with two.
                    List<ProductAddOnSubTypeCache> defaultSelections = Stream.of(productAddOnTypeCache.getSubTypes()).filter(ProductAddOnSubTypeCache::isDefaultSelection).toList();

                    if (!defaultSelections.isEmpty()) {
                        for (ProductAddOnSubTypeCache subTypeCache : defaultSelections) {

                            CartItemAddon cartItemAddon = new CartItemAddon();
                            cartItemAddon.setLabel(productAddOnCache.getName());
                            cartItemAddon.setAddonSku(subTypeCache.getSku());
                            cartItemAddon.setName(productAddOnTypeCache.getName());
                            cartItemAddon.setSubTypeName(subTypeCache.getName());
                            cartItemAddon.setPrice(subTypeCache.getPrice().getAmount());
                            cartItemAddon.setQuantity(1);
                            cartItemAddon.setMultiSelectable(productAddOnCache.isMultiSelectable());
                            addons.add(cartItemAddon);
                        }
                    }
                }
            }

            setAddons(addons);
        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * Parses the plain unit price that updateUnitPrice wrote into the hidden field, and returns 0
     * when the text is not a number.
     */
    public double getUnitPrice(Dialog dialog) {
        TextView subtotal = dialog.findViewById(R.id.add2CartUnitPriceWithoutCurrency);
        double price = 0.00;

        try {
            price = Double.valueOf(subtotal.getText().toString());
        } catch (NumberFormatException ex) {
        }

        return price;
    }

    public void setProduct(ProductCache productCache2) {
        product = productCache2;
    }

    /**
     * When group ordering is enabled and the group has members, it shows the active member as the
     * owner, with that name's first character as the avatar letter. Otherwise it hides the
     * section; the early return keeps the section visible. The active member's name must not be
     * empty for charAt(0).
     */
    public void bindGroupOrder(final Dialog currentView) {

        LinearLayout groupOrderLayout = currentView.findViewById(R.id.add2CartGroupOrderView);

        if (businessInfo.isGroupOrderingEnabled()) {
            final GroupOrderInfo groupOrderInfo = GroupOrderHelper.getGroupOrderInfo(activity);

            if (groupOrderInfo != null && !groupOrderInfo.getMembers().isEmpty()) {
                TextView itemOwnerNames = currentView.findViewById(R.id.itemOwnerNames);
                TextView itemOwnerSign = currentView.findViewById(R.id.itemOwnerSign);
                Button editGroupOrderMembers = (Button) currentView.findViewById(R.id.editGroupOrderMembersButton);

                itemOwnerNames.setText(groupOrderInfo.getActiveMember());
                itemOwnerSign.setText(String.valueOf(groupOrderInfo.getActiveMember().charAt(0)));

                editGroupOrderMembers.setOnClickListener(groupMembersClickListener(groupOrderInfo));

                return;
            }
        }

        groupOrderLayout.setVisibility(View.GONE);
    }

    public void setQuantity(Dialog dialog, int quantityUnits) {
        ((TextView) dialog.findViewById(R.id.add2CartQuantity)).setText(String.valueOf(quantityUnits));
    }

    /**
     * Subtotal = quantity × the unit price read back from the hidden field; for example 3 × 4.50 =
     * 13.50. It must run after updateUnitPrice to see a current unit price.
     */
    public void updateSubTotal(Dialog dialog) {
        int quantityUnits = this.getQuantity2(dialog);
        TextView subtotal = dialog.findViewById(R.id.add2CartSubTotal);

        double unitPrice = this.getUnitPrice(dialog);
        double finalPrice = quantityUnits * unitPrice;

        subtotal.setText(AppPreferences.formatCurrency(this, AppPreferences.formatDecimal(String.valueOf(finalPrice))));
    }

    /**
     * Unit price = variant price plus add-ons, where multi-selectable entries add price × quantity
     * and other entries add their price once, then tax-adjusted with the summary's percentage.
     * Example: variant 6.00, one single-select 1.00 and a multi-select 0.50×3 give 8.50 before
     * tax. The result is shown with currency and also stored as a plain decimal in the hidden
     * field. An invalid summary closes the screen instead.
     */
    public void updateUnitPrice(Dialog dialog) {
        double totalPrice = this.getVariant().getPrice();

        for (CartItemAddon itemAddon : this.getAddons()) {
            if (itemAddon.isMultiSelectable()) {
                totalPrice += itemAddon.getPrice() * itemAddon.getQuantity();
            } else {
                totalPrice += itemAddon.getPrice();
            }
        }

        boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(activity);

        if (productSummary.isValid()) {
            double taxInclusiveTotal = CommonHelper.getTaxIncludedPrice(totalPrice, productSummary.getTaxPercentage(), isTaxInclusive);

            TextView unitPrice = dialog.findViewById(R.id.add2CartUnitPrice);
            TextView unitPriceWithoutCurrency = dialog.findViewById(R.id.add2CartUnitPriceWithoutCurrency);

            String formattedPriceString = AppPreferences.formatDecimal(String.valueOf(taxInclusiveTotal));
            unitPrice.setText(AppPreferences.formatCurrency(activity, formattedPriceString));
            unitPriceWithoutCurrency.setText(AppPreferences.formatDecimal(String.valueOf(taxInclusiveTotal)));
        } else {
            this.showProductUnavailable();
        }
    }

    /**
     * Popup variant picker opened from bindVariants. It keeps the variantTypes list that existed
     * when it was created, so a later loadVariants that assigns a new list does not change what
     * this picker shows. Each tap writes into the shared variant and recomputes the totals; Done
     * copies the chosen SKU, name and tax-adjusted price into the summary row.
     */
    private static class VariantDialogClickListener implements View.OnClickListener {
        private final ArrayList<ProductVariantTypeCache> variantTypeCacheArrayList;
        private final boolean isTaxInclusive;
        private final Dialog currentView;
        private final TextView currentSku;
        private final TextView currentPrice;
        private final Resources resources;
        private final TextView currentName;
        /**
         * Owning activity whose shared variant, summary record and totals this picker reads and
         * updates.
         */
        private final ProductDetailActivity dialog2;
        private final ProductVariantCache productVariantCache;

        public VariantDialogClickListener(ProductDetailActivity productDetailActivity, ProductVariantCache productVariantCache, TextView add2CartCurrentVariantSku, Resources resources, boolean isTaxInclusive, TextView nameText, TextView priceText, final Dialog currentView) {
            this.dialog2 = productDetailActivity;
            this.productVariantCache = productVariantCache;
            variantTypeCacheArrayList = productDetailActivity.variantTypes;
            this.currentView = currentView;
            currentSku = add2CartCurrentVariantSku;
            this.resources = resources;
            this.currentPrice = priceText;
            this.currentName = nameText;
            this.isTaxInclusive = isTaxInclusive;
        }

        @Override
        public void onClick(View view) {
            View view1;

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.dialog2.activity);
            LayoutInflater layoutInflater = this.dialog2.getLayoutInflater();
            view1 = layoutInflater.inflate(R.layout.add_2_cart_dialog_box_variant, null);
            dialogBuilder.setView(view1);

            final AlertDialog variantDialog = dialogBuilder.create();

            variantDialog.getWindow().setDimAmount(.9f);

            ImageView closeIcon = view1.findViewById(R.id.variantDialogClose);

            TextView dialogTitle = view1.findViewById(R.id.variantDialogTittle);

            final RecyclerView variantList = view1.findViewById(R.id.variantList);

            Button doneButton = view1.findViewById(R.id.doneBtn);

            dialogTitle.setText(String.format(resources.getString(R.string.product_screen_add2cart_type_choose_prefix), this.productVariantCache.getName()));

            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    variantDialog.dismiss();
                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    variantDialog.dismiss();

                    // The summary row is refreshed from the shared variant, which taps have
                    // already changed.
                    CartItemVariant itemVariant = dialog2.getVariant();
                    double unitPrice = itemVariant.getPrice();

                    currentSku.setText(itemVariant.getTypeSku());
                    currentName.setText(itemVariant.getTypeName());

                    unitPrice = CommonHelper.getTaxIncludedPrice(unitPrice, dialog2.productSummary.getTaxPercentage(), isTaxInclusive);

                    String priceString = AppPreferences.formatDecimal(String.valueOf(unitPrice));
                    currentPrice.setText(AppPreferences.formatCurrency(dialog2.activity, priceString));
                    dialog2.updateUnitPrice(currentView);
                    dialog2.updateSubTotal(currentView);
                }
            });

            // The adapter starts with the SKU in the summary row marked.
            final AddToCartVariantAdapter variantAdapter = new AddToCartVariantAdapter(dialog2.activity, variantTypeCacheArrayList, currentSku.getText().toString(), this.dialog2.product.getTaxPercentage(), this.dialog2.businessInfo);

            variantList.setLayoutManager(new LinearLayoutManager(dialog2.activity));
            variantList.setAdapter(variantAdapter);

            // Each tap writes the list price and name into the shared variant and recalculates the
            // main dialog's totals at once.
            variantAdapter.setOnVariantClickListener((pos, itemView) -> {
                ProductVariantTypeCache variantTypeCache = variantTypeCacheArrayList.get(pos);
                CartItemVariant cartItemVariant = dialog2.getVariant();
                cartItemVariant.setTypeSku(variantTypeCache.getSku());
                cartItemVariant.setTypeName(variantTypeCache.getName());
                cartItemVariant.setLabel(variantTypeCache.getName());
                cartItemVariant.setPrice(variantTypeCache.getPrice().getAmount());

                variantAdapter.setSelectedSku(variantTypeCache.getSku());
                variantAdapter.notifyDataSetChanged();
                dialog2.setVariant(cartItemVariant);

                dialog2.updateUnitPrice(currentView);
                dialog2.updateSubTotal(currentView);
            });

            variantDialog.show();
        }
    }
}
