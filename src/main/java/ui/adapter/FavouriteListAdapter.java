/*
 * Shows the user's favourite products with their variant and add-ons, and lets each row open the
 * product page, add the favourite to the cart, or remove it. Product details come from a
 * Realm-backed cache read through BusinessCacheHelper. The Realm is opened in the constructor and
 * is closed or reopened as the root view leaves or rejoins the window, and the helper is rebuilt
 * with it. Adding to the cart rebuilds a cart line from the cached product by SKU, merges it with
 * an equal line already in the cart, and logs analytics when enabled. Removing runs
 * RemoveFavouriteTask and, on success, updates the cache, the list and the empty-state views.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteAddon;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteProduct;
import io.jalrivik.basic.rest.domain.FacebookProductItem;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.rest.domain.cache.RealmString;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.realm.RealmList;
import io.realm.Realm;

import app.util.AppPreferences;
import app.util.ImageLoadHelper;
import app.util.JsonUtil;
import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.task.RemoveFavouriteTask;
import app.checkout.TaskCallback;

public class FavouriteListAdapter extends BaseAdapter {

    private static final String TAG = FavouriteListAdapter.class.getSimpleName();
    private final Context context;
    /**
     * A second inflater from the same service, used for the three dialog layouts.
     */
    private final LayoutInflater dialogInflater;
    private ArrayList<ConsumerFavouriteProduct> favourites;
    private LayoutInflater inflater;
    private Realm realm;
    /**
     * Bound to the current Realm, and replaced together with it whenever the Realm is reopened.
     */
    private BusinessCacheHelper productCacheDao;
    /**
     * Root of the screen: its attach state drives the Realm's lifetime, and updateEmptyState finds
     * the content and empty views under it.
     */
    private View rootView;
    /**
     * Assigned afresh each time a Firebase event is logged.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public FavouriteListAdapter(Context context, ArrayList<ConsumerFavouriteProduct> favourites, View rootView) {
        this.context = context;
        this.favourites = favourites;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // This Realm is closed when rootView leaves the window and reopened when it returns, and
        // every cache lookup below goes through it.
        realm = RealmProvider.openRealm(context);
        productCacheDao = new BusinessCacheHelper(realm);
        this.rootView = rootView;
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The constructor's Realm is still open on the first attach, so this check stops a
                // second one from being opened. A reopen happens only after a detach has closed
                // it.
                if (realm.isClosed()) {
                    realm = RealmProvider.openRealm(FavouriteListAdapter.this.context);
                    productCacheDao = new BusinessCacheHelper(realm);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Code that runs after this, such as the removal callback, checks isClosed before
                // touching the cache.
                realm.close();
            }
        });
        dialogInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Logs an added-to-cart event with one content entry, serialised to JSON, that holds the
     * product id, the line's quantity and the unit price from getItemPrice. The event value is
     * that unit price and is not multiplied by quantity. The currency is the business's currency
     * code, not the symbol stored on the cart line. The quantity is the line's new total, e.g. 3
     * when a line of 2 gets one more.
     */
    private void logFacebookAddToCart(ProductCache productItem, int quantity, CartSingleItem cartSingleItem, ProductSummaryCache productSummaryCache, BusinessInfo businessInfo) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        List<FacebookProductItem> items = Collections.singletonList(
                new FacebookProductItem(productItem.getProductId(), quantity, getItemPrice(cartSingleItem, productSummaryCache)));
        Bundle params = new Bundle();
        params.putString("fb_content", JsonUtil.toJson(items));
        params.putString("fb_content_type", "product_group");
        params.putString("fb_currency", businessInfo.getCurrency().getCode());
        Log.d(TAG, String.format("Logging add to cart facebook event %s", params));
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, getItemPrice(cartSingleItem, productSummaryCache), params);
    }

    /**
     * Sends Firebase's add-to-cart event with the product id and name, a fixed category string,
     * the unit price from getItemPrice, the currency code and the line's new total quantity. When
     * the variant type name equals "[base]", ignoring case, the product name is reported as the
     * variant instead.
     */
    private void logFirebaseAddToCart(ProductCache productItem, int quantity, CartSingleItem cartSingleItem, ProductSummaryCache productSummaryCache, BusinessInfo businessInfo) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle itemParam = new Bundle();
        itemParam.putString(FirebaseAnalytics.Param.ITEM_ID, productItem.getProductId());
        itemParam.putString(FirebaseAnalytics.Param.ITEM_NAME, productItem.getName());
        itemParam.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, context.getString(R.string.favourite_item_google_analytics_category));
        itemParam.putString(FirebaseAnalytics.Param.ITEM_VARIANT, cartSingleItem.getVariant().getTypeName().equalsIgnoreCase("[base]") ? productItem.getName() : cartSingleItem.getVariant().getTypeName());
        itemParam.putDouble(FirebaseAnalytics.Param.PRICE, getItemPrice(cartSingleItem, productSummaryCache));
        itemParam.putString(FirebaseAnalytics.Param.CURRENCY, businessInfo.getCurrency().getCode());
        itemParam.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
        Bundle params = new Bundle();
        params.putBundle("item", itemParam);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, itemParam);
    }

    /**
     * Builds a cart line from a favourite, taking names, prices and add-ons from the cached
     * product by SKU. If the cart already holds an identical line, its quantity goes up by one;
     * otherwise a new line is added. Analytics, the cart animation and a toast follow. False when
     * the product or its variant is no longer available.
     */
    private boolean addToCart(ConsumerFavouriteProduct consumerFavouriteProduct) {
        // Looks up the product by the favourite's id. Names, prices and add-on details come from
        // this cache, except the variant label and type name, which come from the favourite
        // itself.
        ProductCache productItem = productCacheDao.getProductCache(consumerFavouriteProduct.getProductInfo().getId());
        if (productItem == null || consumerFavouriteProduct.getVariant() == null) {
            Toast.makeText(context, R.string.product_no_longer_available, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The summary supplies the tax percentage used to adjust the variant price below.
        ProductSummaryCache productSummaryCache = productCacheDao.getProductSummaryCache(consumerFavouriteProduct.getProductInfo().getId());
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(context);
        CartSingleItem cartSingleItem = new CartSingleItem();
        cartSingleItem.setProductId(productItem.getProductId());
        cartSingleItem.setAlcoholicProduct(productItem.isAlcoholicProduct());
        cartSingleItem.setProductName(productItem.getName());
        // Only the first cached image goes on the cart line; with no images the image is an empty
        // string.
        if (productItem.getImages() != null && !productItem.getImages().isEmpty())
            cartSingleItem.setImage(toStringList(productItem.getImages()).get(0));
        else
            cartSingleItem.setImage("");
        cartSingleItem.setCurrency(businessInfo.getCurrency().getSymbol());
        CartItemVariant cartItemVariant = new CartItemVariant();
        cartItemVariant.setLabel(consumerFavouriteProduct.getVariant().getName());
        cartItemVariant.setTypeName(consumerFavouriteProduct.getVariant().getVariantTypeName());
        cartItemVariant.setTypeSku(consumerFavouriteProduct.getVariant().getId());
        // The variant price is set only when a cached variant type has the favourite's variant
        // SKU, and each match overwrites the previous one.
        for (ProductVariantTypeCache productVariantTypeCache : productItem.getVariants().getTypes()) {
            if (productVariantTypeCache.getSku().equals(consumerFavouriteProduct.getVariant().getId()))
                cartItemVariant.setPrice(productVariantTypeCache.getPrice().getAmount());
        }
        // The raw variant price is replaced by the result of getTaxIncludedPrice, using the
        // summary's tax percentage and the business's tax-inclusive flag. The cart line and the
        // tax sum below both see this adjusted value.
        double price = cartItemVariant.getPrice();
        boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(context);
        cartItemVariant.setPrice(CommonHelper.getTaxIncludedPrice(price, productSummaryCache.getTaxPercentage(), isTaxInclusive));
        cartSingleItem.setVariant(cartItemVariant);
        ArrayList<CartItemAddon> cartItemAddonList = new ArrayList<>();
        // Each favourite add-on is matched by SKU against every sub-type of every add-on group and
        // type of the cached product. On a match, the group name becomes the label, the type name
        // the name, and the sub-type supplies its own name and price. A favourite add-on with no
        // matching sub-type is left off the cart line.
        for (ConsumerFavouriteAddon consumerFavouriteAddon : consumerFavouriteProduct.getAddons()) {
            CartItemAddon cartItemAddon = new CartItemAddon();
            for (ProductAddOnCache productAddOnCacheList : productItem.getAddOns()) {
                for (ProductAddOnTypeCache productAddOnTypeCacheList : productAddOnCacheList.getTypes()) {
                    for (ProductAddOnSubTypeCache productAddOnSubTypeCache : productAddOnTypeCacheList.getSubTypes()) {
                        if (productAddOnSubTypeCache.getSku().equals(consumerFavouriteAddon.getId())) {
                            cartItemAddon.setAddonSku(productAddOnSubTypeCache.getSku());
                            cartItemAddon.setLabel(productAddOnCacheList.getName());
                            cartItemAddon.setName(productAddOnTypeCacheList.getName());
                            cartItemAddon.setSubTypeName(productAddOnSubTypeCache.getName());
                            cartItemAddon.setPrice(productAddOnSubTypeCache.getPrice().getAmount());
                            cartItemAddonList.add(cartItemAddon);
                        }
                    }
                }
            }
        }
        cartSingleItem.setAddons(cartItemAddonList);
        // The percentage here comes from the product cache, not the summary. Example: 8 percent on
        // a variant of 10.00 with one add-on of 2.50 gives 8 × 12.50 / 100 = 1.00. With a
        // percentage of zero or less, no tax is set on the line.
        if (productItem.getTaxPercentage() > 0) {
            // tax is taken on the variant price plus every add-on price
            double taxAmount = cartItemVariant.getPrice();
            for (CartItemAddon cartItemAddon : cartItemAddonList) {
                taxAmount += cartItemAddon.getPrice();
            }
            double tax = (productItem.getTaxPercentage() * taxAmount) / 100;
            cartSingleItem.setTax(tax);
        }
        int quantityResult;
        // Looks for a cart line with the same product id, variant SKU and add-on list. A match
        // means this favourite merges into that line instead of adding a duplicate.
        CartItem cartItem = CartHelper.checkAndGetItem(productItem.getProductId(), cartItemVariant.getTypeSku(), cartItemAddonList, CartHelper.getItems(context));
        if (cartItem != null) {
            // The existing note is kept and the quantity goes up by one, e.g. 2 becomes 3.
            // updateItem writes this to the stored cart, while cartSingleItem is filled in here
            // for the analytics calls below.
            int quantity = cartItem.getQuantity();
            quantity = quantity + 1;
            quantityResult = quantity;
            cartSingleItem.setQuantity(quantity);
            cartSingleItem.setNote(cartItem.getNote());
            CartHelper.updateItem(context, productItem.getProductId(), cartItemVariant.getTypeSku(), cartItemAddonList, quantity, cartItem.getNote());
        } else {
            // A new line starts at quantity 1 with an empty note.
            quantityResult = 1;
            cartSingleItem.setQuantity(1);
            cartSingleItem.setNote("");
            CartHelper.addItem(context, cartSingleItem);
        }
        // Each analytics provider is checked on its own, so either event, both or neither may be
        // sent.
        if (BusinessHelper.isGoogleAnalyticsEnabled(context)) {
            logFirebaseAddToCart(productItem, quantityResult, cartSingleItem, productSummaryCache, businessInfo);
        }
        if (BusinessHelper.isFacebookAnalyticsEnabled(context)) {
            logFacebookAddToCart(productItem, quantityResult, cartSingleItem, productSummaryCache, businessInfo);
        }
        ProductsActivity.requestCartAnimation();
        Toast.makeText(context, context.getString(R.string.product_details_item_added), Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Gives the unit price of the line: the variant price plus every add-on price, passed through
     * getTaxIncludedPrice only while the summary object is valid. Example: a variant of 10.00 with
     * add-ons of 1.50 and 0.50 gives 12.00 before that step. The variant price it starts from is
     * the value addToCart stored after its own getTaxIncludedPrice call.
     */
    private double getItemPrice(CartSingleItem cartSingleItem, ProductSummaryCache productSummaryCache) {
        double price = cartSingleItem.getVariant().getPrice();
        for (CartItemAddon cartItemAddon : cartSingleItem.getAddons())
            price += cartItemAddon.getPrice();
        boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(context);
        if (productSummaryCache.isValid()) {
            price = CommonHelper.getTaxIncludedPrice(price, productSummaryCache.getTaxPercentage(), isTaxInclusive);
        }
        return price;
    }

    /**
     * Copies each RealmString's value into a plain list, in order.
     */
    private ArrayList<String> toStringList(RealmList<RealmString> melviTroList) {
        ArrayList<String> stringList = new ArrayList<>();
        for (RealmString str : melviTroList) {
            stringList.add(str.getVal());
        }
        return stringList;
    }

    /**
     * Opens the product page only when both the product and its summary are cached. A missing
     * product shows the unavailable toast, while a missing summary does nothing. The category
     * extras come from the cached category that holds the product.
     */
    private void openProductDetail(ConsumerFavouriteProduct consumerFavouriteProduct) {
        ProductCache productCache = productCacheDao.getProductCache(consumerFavouriteProduct.getProductInfo().getId());
        if (productCache != null) {
            ProductSummaryCache productSummaryCache = productCacheDao.getProductSummaryCache(consumerFavouriteProduct.getProductInfo().getId());
            if (productSummaryCache != null) {
                // The lowest price is formatted as a decimal string here and then as currency for
                // PRICE_SUMMARY_INTENT, while the raw lowest and highest values are passed as
                // separate extras.
                String priceSummary = AppPreferences.formatDecimal(String.valueOf(productSummaryCache.getPrice().getLowest()));
                BusinessCategoryCache businessCategoryCache = productCacheDao.findCategoryByProductId(consumerFavouriteProduct.getProductInfo().getId());
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("PRODUCT_ID_INTENT", productSummaryCache.getProductId());
                intent.putExtra("PRODUCT_NAME_INTENT", productSummaryCache.getName());
                intent.putExtra("PRODUCT_THUMBNAIL_INTENT", productSummaryCache.getThumbImage());
                intent.putExtra("CATEGORY_NAME_INTENT", businessCategoryCache.getCategory().getName());
                intent.putExtra("CATEGORY_ID_INTENT", businessCategoryCache.getCategory().getId());
                intent.putExtra("CATEGORY_DESCRIPTION_INTENT", businessCategoryCache.getCategory().getDescription());
                intent.putExtra("PRICE_SUMMARY_INTENT", AppPreferences.formatCurrency(context, priceSummary));
                intent.putExtra("PRODUCT_SUMMARY_PRICE_LOW_INTENT", productSummaryCache.getPrice().getLowest());
                intent.putExtra("PRODUCT_SUMMARY_PRICE_HIGH_INTENT", productSummaryCache.getPrice().getHighest());
                // Starting an activity from a context that is not an Activity needs a new task, so
                // this flag lets the call work with any context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, R.string.product_no_longer_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount() {
        return favourites.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are reused, so every listener and every visible field is set on each bind, with the
     * position captured for the click handlers.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.consumer_favourite_list_item, parent, false);
        }
        TextView productName = convertView.findViewById(R.id.tvProductName);
        TextView productVariant = convertView.findViewById(R.id.tvVariant);
        TextView productAddOn = convertView.findViewById(R.id.tvAddOns);
        ImageView productImageView = convertView.findViewById(R.id.imgProduct);
        LinearLayout removeItemLayout = convertView.findViewById(R.id.removeItemLayout);
        LinearLayout layoutContent = convertView.findViewById(R.id.layoutContent);
        Button addToCartButton = convertView.findViewById(R.id.addToCartButton);

        // Each handler reads the favourite at the captured position when it is tapped, so it acts
        // on whatever the list holds there at that moment.
        layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProductDetail(favourites.get(position));
            }
        });
        removeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveDialog(position);
            }
        });
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddToCartDialog(position);
            }
        });

        final ConsumerFavouriteProduct favourite = favourites.get(position);
        productName.setText(favourite.getProductInfo().getName());
        // The variant line is hidden when there is no variant, or when either its name or its type
        // name equals "[base]".
        if (favourite.getVariant() != null && !favourite.getVariant().getName().equals("[base]") && !favourite.getVariant().getVariantTypeName().equals("[base]")) {
            productVariant.setVisibility(View.VISIBLE);
            productVariant.setText(String.format(context.getString(R.string.favourite_item_addon_variant_format), favourite.getVariant().getName(), favourite.getVariant().getVariantTypeName()));
        } else {
            productVariant.setVisibility(View.GONE);
        }
        // Add-ons are shown one per line: the first formatted name and type pair, then each
        // further pair appended after a newline. For example, three add-ons give three lines, and
        // maxLines is 3.
        if (favourite.getAddons() != null && !favourite.getAddons().isEmpty()) {
            productAddOn.setVisibility(View.VISIBLE);
            productAddOn.setMaxLines(favourite.getAddons().size());
            productAddOn.setText(String.format(context.getString(R.string.favourite_item_addon_variant_format), favourite.getAddons().get(0).getAddonName(), favourite.getAddons().get(0).getAddonTypeName()));
            if (favourite.getAddons().size() > 1) {
                for (int i = 1; i < favourite.getAddons().size(); i++) {
                    productAddOn.setText(String.format("%s\n%s", productAddOn.getText(),
                            String.format(context.getString(R.string.favourite_item_addon_variant_format),
                                    favourite.getAddons().get(i).getAddonName(),
                                    favourite.getAddons().get(i).getAddonTypeName())));
                }
            }
        } else {
            productAddOn.setVisibility(View.GONE);
        }
        // Clearing the drawable stops a reused row from showing the previous product's image when
        // this one has no URL.
        if (favourites.get(position).getProductInfo().getImageUrl() != null && !favourites.get(position).getProductInfo().getImageUrl().isEmpty())
            ImageLoadHelper.loadImage(favourites.get(position).getProductInfo().getImageUrl(), productImageView);
        else
            productImageView.setImageDrawable(null);
        return convertView;
    }

    /**
     * Returns the adapter's own list, so removing from it changes what the adapter draws, and
     * notifyDataSetChanged must follow.
     */
    public ArrayList<ConsumerFavouriteProduct> getFavourites() {
        return favourites;
    }

    @Override
    public ConsumerFavouriteProduct getItem(int i) {
        return favourites.get(i);
    }

    /**
     * Shows the content frame when the given list has items and the empty layout when it has none.
     * It reads the argument, not the field.
     */
    public void updateEmptyState(ArrayList<ConsumerFavouriteProduct> favourites) {
        FrameLayout favouriteContent = rootView.findViewById(R.id.favouriteContent);
        LinearLayout favouriteEmpty = rootView.findViewById(R.id.favouriteEmpty);
        if (!favourites.isEmpty()) {
            favouriteEmpty.setVisibility(View.GONE);
            favouriteContent.setVisibility(View.VISIBLE);
        } else {
            favouriteContent.setVisibility(View.GONE);
            favouriteEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the remove dialog's layout and replaces its texts and button colour for adding to the
     * cart.
     */
    public void showAddToCartDialog(int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final View favouriteDialogView = dialogInflater.inflate(R.layout.favourite_item_dialog_box, null);
        dialogBuilder.setView(favouriteDialogView);
        final AlertDialog dialog = dialogBuilder.create();
        ImageView closeImageView = favouriteDialogView.findViewById(R.id.removeItemDialogClose);
        TextView dialogTitle = favouriteDialogView.findViewById(R.id.dialogTitle);
        TextView DialogText = favouriteDialogView.findViewById(R.id.removeItemMessage);
        DialogText.setText(R.string.favourite_screen_add_cart_item_text);
        Button dialogButton = favouriteDialogView.findViewById(R.id.mainButton);
        dialogButton.setText(R.string.favourite_screen_add_cart_item_btn);
        dialogButton.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_main_color));

        dialogTitle.setText(String.format(context.getString(R.string.favourite_screen_add_cart_item_title), favourites.get(position).getProductInfo().getName()));
        // The message resource is set first so that its text can serve as the format pattern for
        // the product name. Swapping the order would format the layout's default text instead.
        DialogText.setText(String.format(DialogText.getText().toString(), favourites.get(position).getProductInfo().getName()));
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes whether or not adding succeeded; the success dialog follows
                // only when addToCart returned true.
                boolean added = addToCart(favourites.get(position));
                dialog.dismiss();
                if (added) {
                    FavouriteListAdapter.this.showAddedSuccessDialog(position);
                }
            }
        });
        dialog.show();
    }

    /**
     * Uses the layout's own title and message as format patterns filled with the product name.
     * Continue opens the cart, while close and okay just dismiss the dialog.
     */
    public void showAddedSuccessDialog(int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final View favouriteDialogView = dialogInflater.inflate(R.layout.favourite_item_add_cart_success_dialog_box, null);
        dialogBuilder.setView(favouriteDialogView);
        final AlertDialog dialog = dialogBuilder.create();
        ImageView closeImageView = favouriteDialogView.findViewById(R.id.removeItemDialogClose);
        TextView dialogTitle = favouriteDialogView.findViewById(R.id.dialogTitle);
        TextView DialogText = favouriteDialogView.findViewById(R.id.removeItemMessage);
        Button continueButton = favouriteDialogView.findViewById(R.id.mainButton);
        Button okayButton = favouriteDialogView.findViewById(R.id.okayButton);
        dialogTitle.setText(String.format(dialogTitle.getText().toString(), favourites.get(position).getProductInfo().getName()));
        DialogText.setText(String.format(DialogText.getText().toString(), favourites.get(position).getProductInfo().getName()));
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).showCartFragment();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a confirm dialog. Confirming shows the progress area and runs RemoveFavouriteTask for
     * that favourite, and the callback acts on the type of the result.
     */
    public void showRemoveDialog(int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final View favouriteDialogView = dialogInflater.inflate(R.layout.favourite_item_dialog_box, null);
        dialogBuilder.setView(favouriteDialogView);
        final AlertDialog dialog = dialogBuilder.create();
        ImageView closeImageView = favouriteDialogView.findViewById(R.id.removeItemDialogClose);
        TextView dialogTitle = favouriteDialogView.findViewById(R.id.dialogTitle);
        TextView DialogText = favouriteDialogView.findViewById(R.id.removeItemMessage);
        DialogText.setText(R.string.favourite_screen_remove_item_text);
        Button dialogButton = favouriteDialogView.findViewById(R.id.mainButton);
        final LinearLayout progressCircleArea = favouriteDialogView.findViewById(R.id.progressCircleArea);
        dialogButton.setText(R.string.favourite_screen_remove_item_btn);
        dialogTitle.setText(String.format(context.getString(R.string.favourite_screen_remove_item_title), favourites.get(position).getProductInfo().getName()));
        DialogText.setText(String.format(DialogText.getText().toString(), favourites.get(position).getProductInfo().getName()));

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressCircleArea.setVisibility(View.VISIBLE);
                RemoveFavouriteTask removeFavouriteTask = new RemoveFavouriteTask(favourites.get(position), context, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        // A ConsumerFavouriteProduct result means success, an ErrorResponse shows
                        // the error for its code, and null or any other result shows an internal
                        // error. In the failure cases the dialog stays open.
                        if (result != null) {
                            if (result instanceof ConsumerFavouriteProduct) {
                                // On success the item leaves the cache and the list.
                                // notifyDataSetChanged redraws the rows, and the empty state is
                                // rechecked because the list may now be empty.
                                // The Realm is closed once the list has left the window.
                                if (!realm.isClosed()) {
                                    productCacheDao.removeFavourite(favourites.get(position).getProductInfo().getId());
                                }
                                getFavourites().remove(favourites.get(position));
                                notifyDataSetChanged();
                                dialog.dismiss();
                                updateEmptyState(getFavourites());
                                // This message and the error messages below need the context to be
                                // an Activity.
                                AppPreferences.showShortMessage(context.getString(R.string.product_favourite_removed_success_message), (Activity) context);
                            } else if (result instanceof ErrorResponse) {
                                final ErrorResponse errorResponse = (ErrorResponse) result;
                                AppPreferences.showErrorWithMessage((Activity) context, errorResponse.getCode());
                            } else {
                                AppPreferences.showInternalError((Activity) context);
                            }
                        } else {
                            Log.d(TAG, "Error occurred Checkout Aync Task");
                            AppPreferences.showInternalError((Activity) context);
                        }
                        // The progress area is hidden after every outcome, including failures
                        // where the dialog stays open.
                        progressCircleArea.setVisibility(View.GONE);
                    }
                });
                removeFavouriteTask.execute("");
            }
        });
        dialog.show();
    }
}
