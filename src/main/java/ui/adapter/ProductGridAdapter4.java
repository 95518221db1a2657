/*
 * Shows products in a RecyclerView grid inside an AlertDialog. The dialog owns the Realm lifetime:
 * the Realm opened in the constructor is closed when the dialog is dismissed. Each row takes its
 * name and price from the product's first variant type. The price is computed from the business's
 * duration price groups and time zone, then formatted as currency. Tapping a row looks up the
 * product's category in the Realm cache, opens ProductDetailActivity with the product, variant and
 * category, and dismisses the dialog. If no category is found, or the product entry is null, a
 * toast is shown and MainActivity is started instead.
 */
package ui.adapter;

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

import androidx.fragment.app.FragmentActivity;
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

import java.util.List;
import com.annimon.stream.Optional;

public class ProductGridAdapter4 extends RecyclerView.Adapter<ProductGridAdapter4.ProductViewHolder> {

    private static String TAG = RecommendedProductAdapter.class.getName();
    private BusinessInfo businessInfo;
    private FragmentActivity activity;
    private List<ProductResponse> products;
    private boolean loading = false;
    private Realm realm;
    private BusinessCacheHelper cache;
    /**
     * Read at click time, so setting it to false also disables rows that are already bound.
     */
    public boolean clickEnabled = true;
    /**
     * Dismissed after a detail screen is started, which also closes the Realm through the listener
     * set in the constructor.
     */
    private AlertDialog dialog;

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView productName;
        TextView productNameNoImage;
        TextView productRating;
        TextView productReviewCount;
        TextView productPrice;
        ImageView productImage;
        ImageView priceUpwardsIndicator;
        TextView productPriceNoImage;
        ImageView priceUpwardsIndicatorNoImage;
        SimpleDraweeView productSyncImage;
        LinearLayout onSaleLayout;
        LinearLayout alcoholLabel;
        RelativeLayout imageAvailableView;
        RelativeLayout imageNotAvailableView;

        public ProductViewHolder(View view) {
            super(view);
            productName = (TextView)view.findViewById(R.id.productName);
            productNameNoImage = (TextView)view.findViewById(R.id.productNameNoImage);
            productRating = (TextView)view.findViewById(R.id.productRating);
            productReviewCount = (TextView)view.findViewById(R.id.productReviewCount);
            productPrice = (TextView)view.findViewById(R.id.productPrice);
            productPriceNoImage = (TextView)view.findViewById(R.id.productPriceNoImage);
            priceUpwardsIndicator = (ImageView) view.findViewById(R.id.priceUpwardsIndicator);
            // Checked once per holder, so holders that already exist keep their price visibility
            // if the setting changes. The no-image price views are missing from some layouts,
            // hence the null checks.
            if (BusinessHelper.OrderHeadConfigs.isProductListPagePricingDisabled(activity)) {
                productPrice.setVisibility(View.GONE);
                priceUpwardsIndicator.setVisibility(View.GONE);
                if (productPriceNoImage != null) {
                    productPriceNoImage.setVisibility(View.GONE);
                }
                // Looked up locally because the priceUpwardsIndicatorNoImage field is only
                // assigned further down.
                View indicatorNoImage = view.findViewById(R.id.priceUpwardsIndicatorNoImage);
                if (indicatorNoImage != null) {
                    indicatorNoImage.setVisibility(View.GONE);
                }
            }
            productImage = (ImageView)view.findViewById(R.id.productImage);
            priceUpwardsIndicatorNoImage = (ImageView)view.findViewById(R.id.priceUpwardsIndicatorNoImage);
            productSyncImage = (SimpleDraweeView) view.findViewById(R.id.productSyncImage);
            onSaleLayout = (LinearLayout) view.findViewById(R.id.onSalelayout);
            alcoholLabel = (LinearLayout) view.findViewById(R.id.productAlcoholLabel);

            imageNotAvailableView = (RelativeLayout) view.findViewById(R.id.imageNotAvailableView);
            imageAvailableView = (RelativeLayout) view.findViewById(R.id.imageAvailableView);

        }
    }

    /**
     * The dialog must be non-null, since its dismiss listener is attached here.
     */
    public ProductGridAdapter4(FragmentActivity activity,
                               BusinessInfo businessInfo,
                               List<ProductResponse> products,
                               AlertDialog dialog) {
        this.activity = activity;
        this.businessInfo = businessInfo;
        this.products = products;
        this.realm = RealmProvider.openRealm(activity);
        this.cache = new BusinessCacheHelper(realm);
        this.dialog = dialog;
        // The Realm is kept while the dialog that shows this grid is open.
        dialog.setOnDismissListener(d -> realm.close());
    }

    private int getItemLayout() {

        // When isEmpty() is true the theme string alone picks the layout. Otherwise the style mode is
        // checked first and the theme string second.
        Optional<ProductGridStyle> productGridStyle = BusinessHelper.OrderHeadConfigs.getProductGridStyle(activity);
        if (productGridStyle.isEmpty()) {
            if(this.activity.getResources().getString(R.string.category_view_theme).equals("theme3")) {
                return R.layout.product_grid_item_v3;
            }
            return R.layout.product_grid_item;
        }
        String styleMode = productGridStyle.get().getStyleMode();

        // Style-mode matching ignores case, so "adv2" also picks the ADV2 layout. Any other mode
        // falls back to the theme check, for example "theme3" gives the v3 layout.
        if (styleMode.equalsIgnoreCase("ADV1")) {
            return R.layout.product_grid_item_adv1;
        }

        if (styleMode.equalsIgnoreCase("ADV2")) {
            return R.layout.product_grid_item_adv2;
        }

        if(this.activity.getResources().getString(R.string.category_view_theme).equals("theme3")) {
            return R.layout.product_grid_item_v3;
        }
        return R.layout.product_grid_item;
    }

    /**
     * Shows the not-available toast and starts MainActivity in a new task. This activity and the
     * dialog are left as they are.
     */
    private void showUnavailableAndExit() {
        Toast.makeText(activity,
                activity.getString(R.string.realm_db_category_not_available),
                Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {

        ProductResponse product = products.get(position);

        if (product != null) {
            // getVariants() itself must be non-null. Only the list of types inside it is checked
            // for null or empty.
            boolean hasTypes = product.getVariants().getTypes() != null && !product.getVariants().getTypes().isEmpty();
            // A first type named "[base]" in any case keeps the plain name. Any other first type
            // is appended, so "Tea" with type "Large" shows "Tea-Large".
            if (hasTypes && product.getVariants().getTypes().get(0) != null
                    && product.getVariants().getTypes().get(0).getName().equalsIgnoreCase("[base]")) {
                holder.productName.setText(product.getName());
            }
            else if(hasTypes && product.getVariants().getTypes().get(0) != null){
                holder.productName.setText(product.getName()+"-"+product.getVariants().getTypes().get(0).getName());
            }
            if (hasTypes) {
                // The raw price is formatted to decimals and then to currency. A product without
                // types shows an empty price.
                String productDurationGroupPrice = String.valueOf(
                        CartHelper.getDurationGroupPrice(
                                product.getVariants().getTypes().get(0),
                                businessInfo.getDurationBasePriceGroups(),
                                businessInfo.getTimezoneId(),
                                activity));
                holder.productPrice.setText(AppPreferences.formatCurrency(activity, String.valueOf(AppPreferences.formatDecimal(productDurationGroupPrice))));
            } else {
                holder.productPrice.setText("");
            }

            // Only layouts that have a no-image name view get the separate no-image name and
            // price.
            if (holder.productNameNoImage != null) {
                holder.productNameNoImage.setText(product.getName());
                if (hasTypes) {
                    String noImageDurationGroupPrice = String.valueOf(
                            CartHelper.getDurationGroupPrice(
                                    product.getVariants().getTypes().get(0),
                                    businessInfo.getDurationBasePriceGroups(),
                                    businessInfo.getTimezoneId(),
                                    activity));
                    holder.productPriceNoImage.setText(AppPreferences.formatCurrency(activity, String.valueOf(AppPreferences.formatDecimal(noImageDurationGroupPrice))));
                } else {
                    holder.productPriceNoImage.setText("");
                }
            }

            holder.productRating.setText(String.valueOf(product.getRating()));
            holder.productReviewCount.setText(String.valueOf(product.getComments()));
            // The first thumbnail URL is loaded through Fresco. With no thumbnails, the default
            // drawable is shown.
            if(product.getThumbImages() != null && !product.getThumbImages().isEmpty()) {
                Log.d(TAG, "Loading Image for URL [" + product.getThumbImages() + "]");
                ImageLoadHelper.loadFrescoImage(product.getThumbImages().get(0), activity, holder.productSyncImage);
            } else {
                holder.productSyncImage.setImageResource(R.drawable.default_image);
                Log.d(TAG, "Invalid Image for URL [" + product.getThumbImages() + "]");
            }

            if(product.isAlcoholicProduct() && holder.alcoholLabel != null) {
                holder.alcoholLabel.setVisibility(View.VISIBLE);
            } else {
                holder.alcoholLabel.setVisibility(View.GONE);
            }

            // Which container is shown depends on the full image list, not on the thumbnails used
            // above.
            if (holder.imageNotAvailableView != null) {
                //Hide that view if image not available
                if (product.getImages() != null && !product.getImages().isEmpty()) {
                    holder.imageAvailableView.setVisibility(View.VISIBLE);
                    holder.imageNotAvailableView.setVisibility(View.GONE);
                } else {
                    holder.imageAvailableView.setVisibility(View.GONE);
                    holder.imageNotAvailableView.setVisibility(View.VISIBLE);
                }
            }
            // A new listener is set on every bind, and it captures this product and hasTypes. A
            // recycled holder therefore always opens the product it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickEnabled) {
                        if (product != null) {
                            Intent intent = new Intent(activity, ProductDetailActivity.class);
                            if ( product == null)
                                notifyDataSetChanged();
                            intent.putExtra("PRODUCT_ID_INTENT", product.getProductId());
                            intent.putExtra("PRODUCT_NAME_INTENT", product.getName());
                            // The SKU of the first variant type, or a null extra when the product
                            // has no types.
                            intent.putExtra("RECOMMENDED_VARIANT_ID", hasTypes ? product.getVariants().getTypes().get(0).getSku() : null);
                            // Looks the category up in the Realm cache. This works only while the
                            // dialog is open, since dismissing it closes the Realm.
                            BusinessCategoryCache businessCategoryCache = cache.findCategoryByProductId(product.getProductId());
                            if (businessCategoryCache == null) {
                                showUnavailableAndExit();
                                return;
                            }
                            intent.putExtra("CATEGORY_NAME_INTENT", businessCategoryCache.getCategory().getName());
                            intent.putExtra("CATEGORY_ID_INTENT", businessCategoryCache.getCategory().getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            // Dismissing comes after startActivity, and it also closes the Realm
                            // through the dismiss listener.
                            dialog.dismiss();
                        } else {
                            showUnavailableAndExit();
                        }
                    }
                }
            });
        } else {
            showUnavailableAndExit();
        }

    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the layout root's XML params without
        // adding the view twice.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getItemLayout(), parent, false);
        return new ProductViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null product list counts as zero rows.
        return (products != null) ? products.size() : 0;
    }
}
