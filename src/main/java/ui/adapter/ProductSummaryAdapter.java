/*
 * Lists product summaries as rows with name, shortened HTML description, price and optional image,
 * and opens ProductDetailActivity for the tapped product. The price is the lowest price run
 * through the tax helper, unless a promotional price exists and its period is valid, in which case
 * the tax-adjusted promotional amount is shown. A tap passes the product, its category and the
 * row's price summary as intent extras. Products arrive later through setProducts; until then the
 * list is empty.
 */
package ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.rest.domain.ProductSummary;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CommonHelper;

import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import java.util.List;

public class ProductSummaryAdapter extends RecyclerView.Adapter<ProductSummaryAdapter.ProductViewHolder> {
    private List<ProductSummary> products;
    private Context context;
    /**
     * When false, taps on rows do nothing; it is read when the tap happens, so changing it affects
     * rows already bound.
     */
    public boolean clickable = true;
    /**
     * Holds the summary of the row bound most recently; the click extras use each row's own
     * summary instead.
     */
    private String priceSummary;
    private String categoryName;
    private String categoryId;
    String categoryDescription;

    public ProductSummaryAdapter(String categoryName, String categoryDescription, Context context, String categoryId){
        this.categoryName = categoryName;
        this.categoryDescription = categoryDescription;
        this.context = context;
        this.categoryId = categoryId;
    }

    private int getRowLayout(){
        return R.layout.product_row;
    }

    /**
     * Uses the lowest price of the product's range with the product's own tax rate and the
     * business tax-inclusive flag.
     */
    private double getLowestTaxIncludedPrice(ProductSummary product) {
        final double itemPrice = product.getPrice().getLowest();
        final boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(context);
        return CommonHelper.getTaxIncludedPrice(itemPrice, product.getTaxPercentage(), isTaxInclusive);
    }

    private double getTaxIncludedPrice(ProductSummary product, double itemPrice) {
        final boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(context);
        return CommonHelper.getTaxIncludedPrice(itemPrice, product.getTaxPercentage(), isTaxInclusive);
    }

    /**
     * priceSummary is shown only when there is no promotional price or its period does not
     * validate.
     */
    private void bindPrice(ProductSummary product, String priceSummary, TextView priceText) {
        ProductSummary.PromotionalPrice promotionalPrice = product.getPromotionalPrice();
        if (promotionalPrice != null && CommonHelper.validatePromoPeriod(promotionalPrice)) // Show promotional price
        {

            double itemPrice = promotionalPrice.getAmount();
            itemPrice = getTaxIncludedPrice(product, itemPrice);
            // Built as currency symbol plus formatted decimal, the same shape as the summary,
            // rather than through formatCurrency.
            priceText.setText(AppPreferences.getBusinessCurrencySymbol(context) + AppPreferences.formatDecimal(String.valueOf(itemPrice)));
        } else // Show summary
        {
            priceText.setText(priceSummary);
        }
    }

    /**
     * Shows a short toast and starts MainActivity as a new task, which lets the start work from a
     * non-activity context.
     */
    private void showUnavailableAndGoHome(){
        Toast.makeText(context, context.getString(R.string.realm_db_category_not_available), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Zero until setProducts supplies a list.
        return (products != null) ? products.size() : 0;
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder productViewHolder, int i) {
        ProductSummary product = products.get(i);

        // A null entry in the list makes binding itself show the toast and navigate home.
        if(product != null){
            double itemPrice = getLowestTaxIncludedPrice(product);
            String priceSummary = AppPreferences.getBusinessCurrencySymbol(context) + AppPreferences.formatDecimal(String.valueOf(itemPrice));
            productViewHolder.nameText.setText(product.getName());

            if (product.getDescription() != null && !product.getDescription().equals("")) {
                String desc = product.getDescription();
                // Example: a 100-character description becomes its first 80 characters plus "...",
                // 83 in all.
                if (desc.length() > 80) {
                    desc = desc.substring(0, 80).concat("...");
                }

                // Checks the already shortened length; over 40 characters the view gets a fixed
                // 40dp height, e.g. at density 2.0 that is (int)(80 + 0.5) = 80 pixels.
                if (desc.length() > 40) {
                    final float scale = context.getResources().getDisplayMetrics().density;
                    int pixels = (int) (40 * scale + 0.5f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, pixels);
                    productViewHolder.descriptionText.setLayoutParams(layoutParams);
                } else {
                    // The height is reset to wrap content because a recycled row may still have
                    // the fixed height from a longer description.
                    ViewGroup.LayoutParams layoutParams = productViewHolder.descriptionText.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    productViewHolder.descriptionText.setLayoutParams(layoutParams);
                }
                // The text is parsed as HTML, so the 80-character cut also counts markup
                // characters.
                productViewHolder.descriptionText.setText(Html.fromHtml(desc));
                productViewHolder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.descriptionText.setVisibility(View.GONE);
            }

            bindPrice(product, priceSummary, productViewHolder.priceText);
            this.priceSummary = priceSummary;

            // A missing or empty image hides the whole image layout rather than leaving an empty
            // frame.
            if (product.getImage() != null && !product.getImage().equals("")) {
                productViewHolder.imageLayout.setVisibility(View.VISIBLE);
                ImageLoadHelper.loadUrlImage(context, product.getImage(), productViewHolder.imageView);
            } else {
                productViewHolder.imageLayout.setVisibility(View.GONE);
            }

            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickable) {
                        if (product != null) {
                            Intent intent = new Intent(context, ProductDetailActivity.class);
                            if (product == null) {
                                notifyDataSetChanged();
                            }
                            intent.putExtra("PRODUCT_ID_INTENT", product.getProductId());
                            intent.putExtra("PRODUCT_NAME_INTENT", product.getName());
                            intent.putExtra("PRODUCT_THUMBNAIL_INTENT", product.getThumbImage());
                            intent.putExtra("CATEGORY_NAME_INTENT", categoryName);
                            intent.putExtra("CATEGORY_ID_INTENT", categoryId);
                            intent.putExtra("CATEGORY_DESCRIPTION_INTENT", categoryDescription);
                            // priceSummary here is the local captured for this row, not the field.
                            intent.putExtra("PRICE_SUMMARY_INTENT", priceSummary);
                            // The low and high values are the raw range prices, without the tax
                            // step used for display.
                            intent.putExtra("PRODUCT_SUMMARY_PRICE_LOW_INTENT", product.getPrice().getLowest());
                            intent.putExtra("PRODUCT_SUMMARY_PRICE_HIGH_INTENT", product.getPrice().getHighest());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }else{
                            showUnavailableAndGoHome();
                        }
                    }
                }
            });
        }else{
            showUnavailableAndGoHome();
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(getRowLayout(), viewGroup, false);
        return new ProductViewHolder(view);
    }

    /**
     * Stores the list as given without notifying; callers must call notifyDataSetChanged for rows
     * to appear.
     */
    public void setProducts(List<ProductSummary> products) {
        this.products = products;
    }


    /**
     * Holds the row views looked up once per inflated row.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView descriptionText;
        TextView priceText;
        ImageView imageView;
        LinearLayout imageLayout;

        public ProductViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.productName);
            descriptionText = itemView.findViewById(R.id.productDescription);
            priceText = itemView.findViewById(R.id.productPrice);
            imageView = itemView.findViewById(R.id.productImage);
            imageLayout = itemView.findViewById(R.id.image_layout);
        }
    }
}
