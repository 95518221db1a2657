/*
 * Fills a product grid shown inside the given dialog. onCreateViewHolder inflates a layout chosen
 * from the configured grid style or the category theme, and the holder looks up views, some of
 * which exist only in certain layouts and are null-checked. onBindViewHolder writes the name, the
 * price of the first variant, the rating, the review count, the thumbnail, the alcohol label and
 * the image availability state, and sets a click listener. A click finds the product's category in
 * a Realm-backed cache opened in the constructor and closed when the dialog is dismissed, then
 * opens ProductDetailActivity with product, variant, previous-item and category extras. A missing
 * product or category shows a toast and opens MainActivity instead.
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

import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;
import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import com.annimon.stream.Optional;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.rest.ProductGridStyle;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.response.ProductResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.realm.Realm;

import java.util.List;

public class ProductGridAdapter3 extends RecyclerView.Adapter<ProductGridAdapter3.ProductViewHolder>  {
    /**
     * Reads the outer activity field while it is being built, so the constructor must set activity
     * before any holder is created.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView productNameView;
        TextView productNameNoImageView;
        TextView ratingView;
        TextView reviewCountView;

        TextView priceView;
        TextView priceNoImageView;
        ImageView priceUpIndicatorView;

        ImageView productImageView;

        ImageView priceUpIndicatorNoImageView;

        SimpleDraweeView productSyncImageView;
        LinearLayout onSaleLayoutView;
        LinearLayout alcoholLabelView;

        RelativeLayout imageNotAvailableView;
        RelativeLayout imageAvailableView;

        public ProductViewHolder(View itemView) {
            super(itemView);

            productNameView = (TextView)itemView.findViewById(R.id.productName);

            productNameNoImageView = (TextView)itemView.findViewById(R.id.productNameNoImage);
            ratingView = (TextView)itemView.findViewById(R.id.productRating);
            reviewCountView = (TextView)itemView.findViewById(R.id.productReviewCount);

            priceView = (TextView)itemView.findViewById(R.id.productPrice);
            priceNoImageView = (TextView)itemView.findViewById(R.id.productPriceNoImage);
            priceUpIndicatorView = (ImageView)itemView.findViewById(R.id.priceUpwardsIndicator);

            // When list-page pricing is disabled, the price views and up-arrow indicators are
            // hidden once here. Binds still write price text but never change this visibility, so
            // it stays hidden for the holder's life.
            if(BusinessHelper.OrderHeadConfigs.isProductListPagePricingDisabled(activity)) {
                priceView.setVisibility(View.GONE);
                priceUpIndicatorView.setVisibility(View.GONE);
                // The no-image price and indicator views exist only in some layouts, hence the
                // null checks.
                if (priceNoImageView != null) {
                    priceNoImageView.setVisibility(View.GONE);
                }
                View indicatorNoImage = itemView.findViewById(R.id.priceUpwardsIndicatorNoImage);
                if (indicatorNoImage != null) {
                    indicatorNoImage.setVisibility(View.GONE);
                }
            }

            productImageView = (ImageView)itemView.findViewById(R.id.productImage);

            priceUpIndicatorNoImageView = (ImageView)itemView.findViewById(R.id.priceUpwardsIndicatorNoImage);
            productSyncImageView = (SimpleDraweeView)itemView.findViewById(R.id.productSyncImage);
            onSaleLayoutView = (LinearLayout)itemView.findViewById(R.id.onSalelayout);
            alcoholLabelView = (LinearLayout)itemView.findViewById(R.id.productAlcoholLabel);
            imageNotAvailableView = (RelativeLayout)itemView.findViewById(R.id.imageNotAvailableView);
            imageAvailableView = (RelativeLayout)itemView.findViewById(R.id.imageAvailableView);
        }
    }

    /**
     * Log tag for the image loading messages in onBindViewHolder.
     */
    private static String TAG = "f8.h1";

    private List<ProductResponse> products;
    private Activity activity;
    private AlertDialog dialog;

    private BusinessInfo businessInfo;

    /**
     * The product id, variant id and add-ons are passed on as extras on every product click.
     */
    private String previousProductId;
    private String previousVariantId;
    private String previousAddons;
    private String previousFilter;
    private String previousSort;

    private boolean dirty = false;

    private Realm realm;
    private BusinessCacheHelper categoryRepo;

    /**
     * Read by the click listener at click time, so changing it also affects rows that are already
     * bound.
     */
    public boolean clickEnabled = true;

    public ProductGridAdapter3(Activity activity, BusinessInfo businessInfo, List<ProductResponse> products, String previousProductId, String previousVariantId, String previousAddons, String previousFilter, String previousSort, AlertDialog dialog) {
        this.activity = activity;
        this.businessInfo = businessInfo;
        this.products = products;

        this.previousProductId = previousProductId;
        this.previousVariantId = previousVariantId;
        this.previousAddons = previousAddons;
        this.previousFilter = previousFilter;
        this.previousSort = previousSort;

        // Opens a Realm for this adapter; categoryRepo does its category lookups through it.
        this.realm = RealmProvider.openRealm(activity);
        this.categoryRepo = new BusinessCacheHelper(realm);

        // The dialog must not be null, because its dismiss listener is set here. Setting it
        // replaces any dismiss listener the dialog already had.
        this.dialog = dialog;
        // The Realm is kept while the dialog that shows this grid is open.
        dialog.setOnDismissListener(d -> realm.close());
    }

    // Picks the grid item layout from the configured grid style, falling back to the theme
    private int productGridLayoutId() {
        // Style "ADV1" or "ADV2", in any letter case, picks its own layout. Any other style, or no
        // style, gives the v3 layout when the theme string is "theme3", and product_grid_item
        // otherwise. For example, style "adv2" gives product_grid_item_adv2, and no style with
        // theme "theme1" gives product_grid_item.
        int id = R.layout.product_grid_item_v3;

        Optional<ProductGridStyle> productGridStyle = BusinessHelper.OrderHeadConfigs.getProductGridStyle(activity);

        if (!productGridStyle.isEmpty()) {
            if (productGridStyle.get().getStyleMode().equalsIgnoreCase("ADV1")) {
                return R.layout.product_grid_item_adv1;
            } else if (productGridStyle.get().getStyleMode().equalsIgnoreCase("ADV2")) {
                return R.layout.product_grid_item_adv2;
            } else if (activity.getResources().getString(R.string.category_view_theme).equals("theme3")) {
                return id;
            }
        } else if (activity.getResources().getString(R.string.category_view_theme).equals("theme3")) {
            return id;
        }
        return R.layout.product_grid_item;
    }

    /**
     * Shows the category-not-available toast and starts MainActivity in a new task; the current
     * activity is left running.
     */
    private void redirectToMain() {
        Toast toast = Toast.makeText(activity, activity.getString(R.string.realm_db_category_not_available),Toast.LENGTH_SHORT);
        toast.show();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null product list counts as zero rows.
        return products != null ? products.size() : 0;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // A null entry at this position leads to redirectToMain instead of binding the row.
        final ProductResponse product = products.get(position);
        if (product != null) {
            // Only the first variant type is used. A "[base]" name shows the plain product name;
            // any other gets a suffix, for example "Coffee" with variant "Large" becomes
            // "Coffee-Large". When the type list is null, the name is not set.
            if (product.getVariants().getTypes() != null && product.getVariants().getTypes().get(0) != null) {
                if (product.getVariants().getTypes().get(0).getName().equalsIgnoreCase("[base]")) {
                    holder.productNameView.setText(product.getName());
                } else {
                    holder.productNameView.setText(product.getName() + "-" + product.getVariants().getTypes().get(0).getName());
                }
            }

            if (product.getVariants().getTypes() != null && product.getVariants().getTypes().get(0) != null) {
                // The price comes from CartHelper.getDurationGroupPrice for the first variant,
                // using the business's duration base price groups and time zone, and then gets
                // decimal and currency formatting.
                holder.priceView.setText(AppPreferences.formatCurrency(activity, AppPreferences.formatDecimal(String.valueOf(CartHelper.getDurationGroupPrice(product.getVariants().getTypes().get(0), businessInfo.getDurationBasePriceGroups(), this.businessInfo.getTimezoneId(), activity)))));
            }
            // Layouts with a no-image name view show the plain product name there, with no variant
            // suffix.
            if (holder.productNameNoImageView != null) {

                holder.productNameNoImageView.setText(product.getName());
                if (product.getVariants().getTypes() != null && product.getVariants().getTypes().get(0) != null) {
                    holder.priceNoImageView.setText(AppPreferences.formatCurrency(activity, AppPreferences.formatDecimal(String.valueOf(CartHelper.getDurationGroupPrice(product.getVariants().getTypes().get(0), businessInfo.getDurationBasePriceGroups(), this.businessInfo.getTimezoneId(), activity)))));
                }
            }

            // Rating and comment count are shown as plain string conversions.
            holder.ratingView.setText(String.valueOf(product.getRating()));
            holder.reviewCountView.setText(String.valueOf(product.getComments()));

            // Only the first thumbnail URL is loaded, through Fresco, into the drawee view; with
            // no thumbnails the default drawable is shown.
            if (product.getThumbImages() != null && !product.getThumbImages().isEmpty()) {
                Log.d(TAG, "Loading Image for URL [" + product.getThumbImages() + "]");
                ImageLoadHelper.loadFrescoImage(product.getThumbImages().get(0), activity, holder.productSyncImageView);
            } else {
                holder.productSyncImageView.setImageResource(R.drawable.default_image);
                Log.d(TAG, "Invalid Image for URL [" + product.getThumbImages() + "]");
            }
                if (product.isAlcoholicProduct() && (holder.alcoholLabelView != null)) {
                    holder.alcoholLabelView.setVisibility(View.VISIBLE);
                } else {
                    holder.alcoholLabelView.setVisibility(View.GONE);
                }


                // Which image panel shows depends on the full image list, not on the thumbnails,
                // and only in layouts that contain these views.
                if (holder.imageNotAvailableView != null) {
                    //Show if no images was found
                    if (product.getImages() == null || product.getImages().isEmpty()) {
                        holder.imageAvailableView.setVisibility(View.GONE);
                        holder.imageNotAvailableView.setVisibility(View.VISIBLE);
                    } else {
                        holder.imageAvailableView.setVisibility(View.VISIBLE);
                        holder.imageNotAvailableView.setVisibility(View.GONE);
                    }
                }

                // The listener is set again on every bind so that it captures the product now in
                // this row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickEnabled) {
                            if (product != null) {

                                Intent intent = new Intent(activity, ProductDetailActivity.class);
                                if(product == null) {
                                    notifyDataSetChanged();
                                }

                                // The category comes from the Realm cache by product id; without
                                // one the user is sent to MainActivity and no detail screen opens.
                                BusinessCategoryCache businessCategoryCache = categoryRepo.findCategoryByProductId(product.getProductId());
                                if (businessCategoryCache == null) {
                                    redirectToMain();
                                    return;
                                }

                                intent.putExtra("PRODUCT_ID_INTENT", product.getProductId());
                                intent.putExtra("PRODUCT_NAME_INTENT", product.getName());

                                // The recommended variant is the SKU of the first variant type, or
                                // null when the type list is null.
                                intent.putExtra("RECOMMENDED_VARIANT_ID", product.getVariants().getTypes() != null && product.getVariants().getTypes().get(0) != null ? product.getVariants().getTypes().get(0).getSku() : null);
                                intent.putExtra("PREVIOUSLY_ADDED_PRODUCT_ID", previousProductId);
                                intent.putExtra("PREVIOUSLY_ADDED_VARIANT_ID", previousVariantId);
                                intent.putExtra("PREVIOUSLY_ADDED_ADDONS", previousAddons);

                                intent.putExtra("CATEGORY_ID_INTENT", businessCategoryCache.getCategory().getId());
                                intent.putExtra("CATEGORY_NAME_INTENT", businessCategoryCache.getCategory().getName());

                                // Needed because the intent may be started from a context outside
                                // an activity task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                activity.startActivity(intent);
                            } else {
                                redirectToMain();
                            }
                        }
                    }
                });
        } else {
            redirectToMain();
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen again for each new holder, and the view type is ignored, so every
        // row in the grid uses the same layout.
        View layout = LayoutInflater.from(parent.getContext()).inflate(productGridLayoutId(), parent, false);
        ProductViewHolder productViewHolder = new ProductViewHolder(layout);

        return productViewHolder;
    }
}
