/*
 * Shows recommended products as grid cards whose layout depends on the configured product grid
 * style and the category view theme. Each card shows the product name joined with its first
 * variant's name, that variant's duration group price, rating, review count, thumbnail and
 * optional alcohol and no-image markers. A tap looks up the product's category in Realm through
 * the BusinessCacheHelper set up in the constructor, then opens ProductDetailActivity with the
 * recommended variant SKU and the previously added product, variant and add-ons. Optional views
 * are null-checked, so one holder class serves all layouts.
 */
package ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.rest.ProductGridStyle;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.rest.response.ProductResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.realm.Realm;

import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;
import app.util.AppPreferences;
import app.util.ImageLoadHelper;
import com.annimon.stream.Optional;

import java.util.List;

public class RecommendedProductAdapter extends RecyclerView.Adapter<RecommendedProductAdapter.RecommendedProductViewHolder> {
    private List<ProductResponse> products;
    private BusinessInfo businessInfo;
    private Activity activity;
    /**
     * Used only as the tag for image-loading log messages.
     */
    private static String LOG_TAG = "f8.g1";
    private boolean busy = false;
    /**
     * Opened once in the constructor and wrapped by productCache, which reads categories from it
     * when a card is tapped.
     */
    private Realm realm;
    private BusinessCacheHelper productCache;
    /**
     * When false, taps do nothing; it is read when the tap happens, not when the card was bound.
     */
    public boolean clickable = true;
    /**
     * These three values come from the constructor and are only forwarded as intent extras on a
     * tap.
     */
    private String previousProductId;
    private String previousVariantId;
    private String previousAddons;
    private String categoryId;
    private String categoryName;
    private AlertDialog dialog;

    public RecommendedProductAdapter(Activity activity, BusinessInfo businessInfo, List<ProductResponse> products, String productId, String variantId, String addons, String categoryId, String categoryName,
                                     AlertDialog dialog) {
        this.activity = activity;
        this.businessInfo = businessInfo;
        this.products = products;
        this.previousProductId = productId;
        this.previousVariantId = variantId;
        this.previousAddons = addons;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.realm = RealmProvider.openRealm(activity);
        this.productCache = new BusinessCacheHelper(realm);
        this.dialog = dialog;
    }

    /**
     * ADV1 and ADV2 style modes (case-insensitive) pick their own layouts; any other style, or no
     * style, falls back to the v3 layout when category_view_theme is "theme3", and otherwise to
     * the default grid view.
     */
    private int getLayoutResId() {
        Optional<ProductGridStyle> productGridStyle = BusinessHelper.OrderHeadConfigs.getProductGridStyle(activity);
        if (!productGridStyle.isEmpty()) {
            if (productGridStyle.get().getStyleMode().equalsIgnoreCase("ADV1")) {
                return R.layout.recommendation_product_grid_item_adv1;
            } else if(productGridStyle.get().getStyleMode().equalsIgnoreCase("ADV2")) {
                return R.layout.recommended_product_grid_adv2;
            } else if (activity.getResources().getString(R.string.category_view_theme).equals("theme3")) {
                return R.layout.recommendation_product_grid_item_v3;
            }
        } else if (activity.getResources().getString(R.string.category_view_theme).equals("theme3")) {
            return R.layout.recommendation_product_grid_item_v3;
        }

        return R.layout.recommended_product_grid_view;
    }

    private void showUnavailableAndGoHome() {
        Toast.makeText(activity, activity.getString(R.string.realm_db_category_not_available), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Zero when no list was given.
        return (products != null) ? products.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecommendedProductViewHolder productViewHolder, int i) {
        ProductResponse product = products.get(i);

        if (product != null) {
            // True only when the variant type list exists, is non-empty and its first entry is
            // non-null; only that first variant feeds the name, the price and the SKU extra.
            final boolean hasVariant = (product.getVariants().getTypes() != null) && !product.getVariants().getTypes().isEmpty() && (product.getVariants().getTypes().get(0) != null);
            //set first variant name
            if (hasVariant) {

                // A first variant named "[base]" (case-insensitive) shows the plain product name;
                // otherwise product and variant names are joined by "-", e.g. "Latte-Large".
                if ((product.getVariants().getTypes().get(0).getName()).equalsIgnoreCase("[base]")) {
                    productViewHolder.nameText.setText(product.getName());
                } else {
                    productViewHolder.nameText.setText(product.getName() + "-" + product.getVariants().getTypes().get(0).getName());
                }
            }

            if (hasVariant) {
                // The first variant's duration group price from CartHelper, using the business's
                // base price groups and timezone, is decimal-formatted then currency-formatted; no
                // tax helper is called here.
                productViewHolder.priceText.setText(AppPreferences.formatCurrency(activity, String.valueOf(AppPreferences.formatDecimal(String.valueOf(CartHelper.getDurationGroupPrice(product.getVariants().getTypes().get(0), businessInfo.getDurationBasePriceGroups(), businessInfo.getTimezoneId(), activity))))));
            }

            // Only layouts that define the no-image name view get this name and price.
            if(productViewHolder.nameNoImageText != null) {
                productViewHolder.nameNoImageText.setText(product.getName());
                if (hasVariant) {
                    productViewHolder.priceNoImageText.setText(AppPreferences.formatCurrency(activity, String.valueOf(AppPreferences.formatDecimal(String.valueOf(CartHelper.getDurationGroupPrice(product.getVariants().getTypes().get(0), businessInfo.getDurationBasePriceGroups(), businessInfo.getTimezoneId(), activity))))));
                }
            }

            // Rating and comment count are shown through String.valueOf with no further
            // formatting.
            productViewHolder.ratingText.setText(String.valueOf(product.getRating()));
            productViewHolder.reviewCountText.setText(String.valueOf(product.getComments()));

            // Only the first thumbnail URL is loaded, through Fresco; a null or empty list shows
            // the default drawable instead.
            if (product.getThumbImages() != null && !product.getThumbImages().isEmpty()) {
                Log.d(LOG_TAG, "Loading Image for URL [" + product.getThumbImages() + "]");
                ImageLoadHelper.loadFrescoImage(product.getThumbImages().get(0), activity, productViewHolder.syncImageView);
            } else {
                productViewHolder.syncImageView.setImageResource(R.drawable.default_image);
                Log.d(LOG_TAG, "Invalid Image for URL [" + product.getThumbImages() + "]");
            }

            if(product.isAlcoholicProduct() && productViewHolder.alcoholLabel != null ) {
                productViewHolder.alcoholLabel.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.alcoholLabel.setVisibility(View.GONE);
            }

            // Layouts without the availability views skip this; availability follows the full
            // images list, not the thumbnails.
            if(productViewHolder.imageNotAvailableView != null) {
                if (product.getImages() != null && !product.getImages().isEmpty()) {
                    productViewHolder.imageAvailableView.setVisibility(View.VISIBLE);
                    productViewHolder.imageNotAvailableView.setVisibility(View.GONE);
                } else {
                    productViewHolder.imageAvailableView.setVisibility(View.GONE);
                    productViewHolder.imageNotAvailableView.setVisibility(View.VISIBLE);
                }
            }

            // Each bind attaches a new listener that captures this card's product and hasVariant
            // value.
            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickable) {
                        if (product != null) {
                            Intent intent = new Intent(activity, ProductDetailActivity.class);

                            if (product == null) {
                                notifyDataSetChanged();
                            }

                            // The category is looked up in Realm at click time; a missing one
                            // sends the user home. Its id and name are sent instead of the
                            // constructor's categoryId and categoryName.
                            BusinessCategoryCache category = productCache.findCategoryByProductId(product.getProductId());
                            if (category == null) {
                                showUnavailableAndGoHome();
                                return;
                            }

                            intent.putExtra("PRODUCT_ID_INTENT", product.getProductId());
                            intent.putExtra("PRODUCT_NAME_INTENT", product.getName());

                            //Pass intent if product is recommended
                            intent.putExtra("RECOMMENDED_VARIANT_ID", hasVariant ? product.getVariants().getTypes().get(0).getSku() : null);
                            intent.putExtra("PREVIOUSLY_ADDED_PRODUCT_ID", previousProductId);
                            intent.putExtra("PREVIOUSLY_ADDED_VARIANT_ID", previousVariantId);
                            intent.putExtra("PREVIOUSLY_ADDED_ADDONS", previousAddons);
                            intent.putExtra("CATEGORY_ID_INTENT", category.getCategory().getId());
                            intent.putExtra("CATEGORY_NAME_INTENT", category.getCategory().getName());

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);

                        } else {
                            showUnavailableAndGoHome();
                        }
                    }
                }
            });
        } else {
            // A null list entry triggers the toast and navigation home during binding.
            showUnavailableAndGoHome();
        }
    }

    @Override
    public RecommendedProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout is chosen when a holder is created, so holders made earlier keep the layout
        // they were inflated with.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutResId(), null);
        return new RecommendedProductViewHolder(view);
    }


    /**
     * Fields stay null when the inflated layout has no view with that id.
     */
    public class RecommendedProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView nameNoImageText;
        TextView ratingText;
        TextView reviewCountText;
        TextView priceText;
        TextView priceNoImageText;
        ImageView priceIndicator;
        ImageView imageView;
        ImageView priceIndicatorNoImage;
        SimpleDraweeView syncImageView;
        LinearLayout onSaleLayout;
        LinearLayout alcoholLabel;
        RelativeLayout imageNotAvailableView;
        RelativeLayout imageAvailableView;

        public RecommendedProductViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.recommendedproductName);
            nameNoImageText = itemView.findViewById(R.id.productNameNoImage);
            ratingText = itemView.findViewById(R.id.productRating);
            reviewCountText = itemView.findViewById(R.id.productReviewCount);
            priceText = itemView.findViewById(R.id.productPrice);
            priceNoImageText = itemView.findViewById(R.id.productPriceNoImage);
            priceIndicator = itemView.findViewById(R.id.priceUpwardsIndicator);
            // The pricing config is read once per holder at creation; priceText and priceIndicator
            // are used without null checks, while the no-image price views are null-checked.
            if (BusinessHelper.OrderHeadConfigs.isProductListPagePricingDisabled(activity)) {
                priceText.setVisibility(View.GONE);
                priceIndicator.setVisibility(View.GONE);
                if (priceNoImageText != null) {
                    priceNoImageText.setVisibility(View.GONE);
                }
                View indicatorNoImage = itemView.findViewById(R.id.priceUpwardsIndicatorNoImage);
                if (indicatorNoImage != null) {
                    indicatorNoImage.setVisibility(View.GONE);
                }
            }
            imageView = itemView.findViewById(R.id.productImage);
            priceIndicatorNoImage = itemView.findViewById(R.id.priceUpwardsIndicatorNoImage);
            syncImageView = itemView.findViewById(R.id.productSyncImage);
            onSaleLayout = itemView.findViewById(R.id.onSalelayout);
            alcoholLabel = itemView.findViewById(R.id.productAlcoholLabel);
            imageNotAvailableView = itemView.findViewById(R.id.imageNotAvailableView);
            imageAvailableView = itemView.findViewById(R.id.imageAvailableView);
        }
    }
}
