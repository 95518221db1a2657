/*
 * Binds a category's product summaries into grid cells and opens the product detail screen when a
 * cell is tapped. Each new cell's layout comes from the configured grid style and the theme
 * string. Binding fills name, rating, review count and a tax-adjusted lowest price, replaces the
 * shown price with a valid promotional one, and appends " & Upwards" when highest and lowest
 * prices differ. Several views exist only in some layouts and are null-checked. The tap handler
 * passes product and category details and the row's price summary as intent extras. setSummaries
 * must run before rows show, and it does not notify.
 */
package ui.adapter;

import android.content.Context;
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
import io.jalrivik.basic.rest.domain.ProductSummary;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CommonHelper;

import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import java.util.List;

import com.annimon.stream.Optional;

public class ProductGridAdapter2 extends RecyclerView.Adapter<ProductGridAdapter2.ProductViewHolder> {

    /**
     * Tag for the Log.d calls that report each image URL being loaded.
     */
    private static String TAG = "f8.e1";

    private List<ProductSummary> summaries;
    private Context context;
    private String categoryName;
    private String categoryId;

    /**
     * Read at tap time, so setting it false disables taps on rows that are already bound.
     */
    public boolean clickEnabled = true;
    String categoryDescription;
    /**
     * Overwritten by every bind, so it holds only the most recently bound row's summary; the tap
     * handler uses its own per-row copy instead.
     */
    private String priceSummary;

    /**
     * The category name, description and id are copied unchanged into every detail intent this
     * adapter starts.
     */
    public ProductGridAdapter2(String categoryName, String categoryDescription, Context context, String categoryId1) {
        this.categoryName = categoryName;
        this.categoryDescription = categoryDescription;
        this.context = context;
        this.categoryId = categoryId1;
    }

    /**
     * Non-static so the constructor can read the adapter's context for the pricing setting.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView nameNoImage;
        TextView rating;
        TextView reviewCount;
        TextView price;
        TextView priceNoImage;
        ImageView image;
        ImageView upwardsIndicator;
        ImageView upwardsIndicatorNoImage;
        SimpleDraweeView syncImage;
        RelativeLayout syncImageForeground;
        LinearLayout onSaleLayout;
        LinearLayout alcoholLabel;
        RelativeLayout imageNotAvailableView;
        RelativeLayout imageAvailableView;

        public ProductViewHolder(View itemView) {
            super(itemView);

            // normal item
            name = itemView.findViewById(R.id.productName);
            nameNoImage = itemView.findViewById(R.id.productNameNoImage);

            rating = itemView.findViewById(R.id.productRating);
            reviewCount = itemView.findViewById(R.id.productReviewCount);

            price = itemView.findViewById(R.id.productPrice);
            // normal item (no image)
            priceNoImage = itemView.findViewById(R.id.productPriceNoImage);

            upwardsIndicator = itemView.findViewById(R.id.priceUpwardsIndicator);
            // When list pricing is disabled, the price and indicator views are hidden once at
            // creation; binding still sets their text but never makes the price visible again.
            if(BusinessHelper.OrderHeadConfigs.isProductListPagePricingDisabled(context))
            {
                price.setVisibility(View.GONE);
                upwardsIndicator.setVisibility(View.GONE);
                if (priceNoImage != null) {
                    priceNoImage.setVisibility(View.GONE);
                }
                // Looked up locally because the upwardsIndicatorNoImage field is only assigned
                // further down.
                View indicatorNoImage = itemView.findViewById(R.id.priceUpwardsIndicatorNoImage);
                if (indicatorNoImage != null) {
                    indicatorNoImage.setVisibility(View.GONE);
                }
            }

            image = itemView.findViewById(R.id.productImage);
            upwardsIndicatorNoImage = itemView.findViewById(R.id.priceUpwardsIndicatorNoImage);

            //image placeholder
            syncImage = itemView.findViewById(R.id.productSyncImage);
            onSaleLayout = (LinearLayout) itemView.findViewById(R.id.onSalelayout);

            // special
            alcoholLabel = itemView.findViewById(R.id.productAlcoholLabel);
            imageNotAvailableView = itemView.findViewById(R.id.imageNotAvailableView);
            imageAvailableView = itemView.findViewById(R.id.imageAvailableView);
            syncImageForeground = itemView.findViewById(R.id.productSyncImageForegroundLayer);


        }
    }

    /**
     * Style mode "ADV1" or "ADV2" (any case) picks its own layout. If isEmpty() holds or any other mode
     * is set, the category_view_theme string decides: "theme3" gives the v3 layout, anything else
     * the plain one.
     */
    private int getGridLayoutId() {
        Optional<ProductGridStyle> productGridStyleOptional = BusinessHelper.OrderHeadConfigs.getProductGridStyle(context);

        if (productGridStyleOptional.isEmpty()) {
            return context.getResources().getString(R.string.category_view_theme).equals("theme3") ?
                    R.layout.product_grid_item_v3 : R.layout.product_grid_item;
        }else{

            if(productGridStyleOptional.get().getStyleMode().equalsIgnoreCase("ADV1")){
                return R.layout.product_grid_item_adv1;
            }

            if(productGridStyleOptional.get().getStyleMode().equalsIgnoreCase("ADV2")){
                return R.layout.product_grid_item_adv2;
            }

            // default
            return context.getResources().getString(R.string.category_view_theme).equals("theme3") ?
                    R.layout.product_grid_item_v3 : R.layout.product_grid_item;
        }
    }

    /**
     * Runs the summary's lowest price through the tax helper with the business's tax-inclusive
     * flag and the product's tax percentage.
     */
    private double getLowestTaxedPrice(ProductSummary summary) {
        double price = summary.getPrice().getLowest();
        boolean taxInclusive = BusinessHelper.isBusinessTaxInclusive(context);
        return CommonHelper.getTaxIncludedPrice(price, summary.getTaxPercentage(), taxInclusive);
    }

    /**
     * Same tax calculation as for the lowest price, but for any amount; used for promotional
     * prices.
     */
    private double getTaxedPrice(ProductSummary summary, double amount) {
        boolean taxInclusive = BusinessHelper.isBusinessTaxInclusive(context);
        return CommonHelper.getTaxIncludedPrice(amount, summary.getTaxPercentage(), taxInclusive);
    }

    private void updatePromoVisibility(ProductSummary summary, ProductViewHolder productView) {
        ProductSummary.PromotionalPrice promotionalPrice = summary.getPromotionalPrice();
        // A promotion counts only when it exists and validatePromoPeriod accepts it; the same test
        // decides the price text in setPriceText.
        if (promotionalPrice != null && CommonHelper.validatePromoPeriod(promotionalPrice)) {
            productView.onSaleLayout.setVisibility(View.VISIBLE);
        } else {
            productView.onSaleLayout.setVisibility(View.GONE);
        }
    }

    private void setPriceText(ProductSummary summary, String price, TextView priceView) {
        ProductSummary.PromotionalPrice promotionalPrice = summary.getPromotionalPrice();
        // The promoted text is built here from the taxed promo amount. Reassigning the parameter
        // is local, so the caller's string, which also becomes the price summary sent with the
        // intent, keeps the regular lowest price.
        if (promotionalPrice != null && CommonHelper.validatePromoPeriod(promotionalPrice)) {
            double promoPrice = promotionalPrice.getAmount();
            double taxFixedPrice = getTaxedPrice(summary, promoPrice);
            price = AppPreferences.getBusinessCurrencySymbol(context) + AppPreferences.formatDecimal(String.valueOf(taxFixedPrice));
            priceView.setText(price);
        } else {
            priceView.setText(price);
        }
    }

    private void showUnavailableAndGoHome() {
        // Shows a short toast and starts MainActivity; FLAG_ACTIVITY_NEW_TASK is needed when the
        // context is not an Activity.
        Toast.makeText(context, context.getString(R.string.realm_db_category_not_available), Toast.LENGTH_SHORT).show();
        Intent goHome = new Intent(context, MainActivity.class);
        goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(goHome);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so nothing binds until setSummaries supplies data and the
        // caller notifies.
        return summaries != null ? summaries.size() : 0;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder productView, int adapterPosition) {
        ProductSummary summary = summaries.get(adapterPosition);
        // A null entry binds nothing and instead shows the unavailable toast and returns to the
        // main screen.
        if (summary != null) {
            //Show on-sale layout if valid promotional price
            updatePromoVisibility(summary, productView);

            //Truncated price summary
            double tax_fixed_price = getLowestTaxedPrice(summary);
            String taxFixedPrice =
                    AppPreferences.getBusinessCurrencySymbol(context) + AppPreferences.formatDecimal(String.valueOf(tax_fixed_price));

            productView.name.setText(summary.getName());
            //Optional view, not present in every layout
            if (productView.nameNoImage != null) {
                productView.nameNoImage.setText(summary.getName());
            }
            //Rating
            productView.rating.setText(String.valueOf(summary.getRatings()));
            //Review Count
            productView.reviewCount.setText(String.valueOf(summary.getComments()));

            //Price range summary
            setPriceText(summary, taxFixedPrice, productView.price);
            if (productView.priceNoImage != null) {
                setPriceText(summary, taxFixedPrice, productView.priceNoImage);
            }

            // Exact double comparison: lowest 5 and highest 5 hides the indicator and adds no
            // suffix, while lowest 5 and highest 8 shows it and appends " & Upwards".
            if (summary.getPrice().getHighest() == summary.getPrice().getLowest()) {
                //Remove price indicator if no price range for item
                productView.upwardsIndicator.setVisibility(View.GONE);
                if (productView.upwardsIndicatorNoImage != null) {
                    productView.upwardsIndicatorNoImage.setVisibility(View.GONE);
                }

            } else {

                if(!BusinessHelper.OrderHeadConfigs.isProductListPagePricingDisabled(context)){
                    productView.upwardsIndicator.setVisibility(View.VISIBLE);
                    if (productView.upwardsIndicatorNoImage != null) {
                        productView.upwardsIndicatorNoImage.setVisibility(View.VISIBLE);
                    }

                }else{

                    productView.upwardsIndicator.setVisibility(View.GONE);
                    if (productView.upwardsIndicatorNoImage != null) {
                        productView.upwardsIndicatorNoImage.setVisibility(View.GONE);
                    }



                }
                // Appended even when list pricing is disabled, so the summary sent with the intent
                // still carries the suffix.
                taxFixedPrice += " & Upwards";

            }
            this.priceSummary = taxFixedPrice;
            // Final per-row copy captured by the click listener, so each cell sends its own
            // summary rather than the shared field.
            final String rowPriceSummary = taxFixedPrice;
            //hide overlay when an image is loading
            final String imgUrl = summary.getThumbImage();

            // With a URL, the placeholder overlay is hidden and Fresco loads the thumbnail;
            // without one, a boolean resource decides the overlay and a gradient placeholder
            // drawable is set.
            if (imgUrl != null) {
                Log.d(TAG, "Loading Image for URL [" + imgUrl + "]");
                if (productView.syncImageForeground != null) {
                    productView.syncImageForeground.setVisibility(View.GONE);
                }
                ImageLoadHelper.loadFrescoImage(imgUrl, context, productView.syncImage);
            } else {
                boolean foregroundVisible = context.getResources().getBoolean(
                        R.bool.product_list_image_placeholder_overlay_visibility);
                if (productView.syncImageForeground != null) {
                    if (foregroundVisible) {
                        productView.syncImageForeground.setVisibility(View.VISIBLE);
                    } else {
                        productView.syncImageForeground.setVisibility(View.GONE);
                    }
                }
                productView.syncImage.setImageResource(R.drawable.no_image_placeholder_gradient);
                Log.d(TAG, "Invalid Image for URL [" + summary.getThumbImage() + "]");
            }

            //show the alcohol label for alcoholic products
            if (summary.isAlcoholicProduct() && productView.alcoholLabel != null) {
                productView.alcoholLabel.setVisibility(View.VISIBLE);
            } else {
                productView.alcoholLabel.setVisibility(View.GONE);
            }

            // if no image
            if(productView.imageNotAvailableView != null){
                // Decides by getImage rather than the thumbnail URL; layouts with
                // imageNotAvailableView are expected to have imageAvailableView too.
                if(summary.getImage() != null){
                    productView.imageAvailableView.setVisibility(View.VISIBLE);
                    productView.imageNotAvailableView.setVisibility(View.GONE);

                }else{
                    productView.imageAvailableView.setVisibility(View.GONE);
                    productView.imageNotAvailableView.setVisibility(View.VISIBLE);
                }
            }

            productView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while clickEnabled is false.
                    if (clickEnabled) {
                        if (summary != null) {
                            Intent intent = new Intent(context, ProductDetailActivity.class);
                            if (summary == null) {
                                notifyDataSetChanged();
                            }
                            // The low and high prices go as doubles, the price summary as the
                            // display string built during binding.
                            intent.putExtra("PRODUCT_ID_INTENT", summary.getProductId());
                            intent.putExtra("PRODUCT_NAME_INTENT", summary.getName());
                            intent.putExtra("PRODUCT_THUMBNAIL_INTENT", summary.getThumbImage());
                            intent.putExtra("CATEGORY_NAME_INTENT", categoryName);
                            intent.putExtra("CATEGORY_ID_INTENT",categoryId);
                            intent.putExtra("CATEGORY_DESCRIPTION_INTENT", categoryDescription);
                            intent.putExtra("PRICE_SUMMARY_INTENT", rowPriceSummary);
                            intent.putExtra("PRODUCT_SUMMARY_PRICE_LOW_INTENT", summary.getPrice().getLowest());
                            intent.putExtra("PRODUCT_SUMMARY_PRICE_HIGH_INTENT", summary.getPrice().getHighest());

                            // The adapter's context may not be an Activity, so the detail screen
                            // starts with FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            context.startActivity(intent);
                        } else {
                            showUnavailableAndGoHome();
                        }
                    }
                }
            });
        } else {
            showUnavailableAndGoHome();
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the layout's root layout_ attributes are not applied from
        // a parent.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getGridLayoutId(), null);
        return new ProductViewHolder(v);
    }

    /**
     * Only replaces the reference; the caller must notify the adapter for rows to refresh.
     */
    public void setSummaries(List<ProductSummary> summaries) {
        this.summaries = summaries;
    }
}
