/*
 * Binds product variants into a RecyclerView, one row per variant with its name, a computed price
 * and selected/unselected icons. Each price is the variant's duration group price from CartHelper,
 * using the business's base price groups and timezone, then passed through the tax helper with the
 * business tax-inclusive flag, and formatted as currency. Taps go to an OnVariantClickListener
 * with the row's current adapter position. The adapter does not change the selection itself, so
 * callers update it with setSelectedSku and then redraw.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.util.AppPreferences;

import java.util.List;

public class AddToCartVariantAdapter extends RecyclerView.Adapter<AddToCartVariantAdapter.VariantViewHolder> {

    Context context;
    LayoutInflater inflater;
    List<ProductVariantTypeCache> variants;
    String selectedSku;
    /**
     * One tax rate shared by all variants of the product, handed to the tax helper unchanged.
     */
    Double taxPercentage;
    /**
     * Supplies the duration base price groups and timezone used for every row's price.
     */
    BusinessInfo businessInfo;
    OnVariantClickListener listener;

    public AddToCartVariantAdapter(Context context, List<ProductVariantTypeCache> variants, String selectedSku, Double taxPercentage, BusinessInfo businessInfo) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.variants = variants;
        this.selectedSku = selectedSku;
        this.taxPercentage = taxPercentage;
        this.businessInfo = businessInfo;
    }

    /**
     * Computes variant price with duration-based pricing applied.
     * Order: basePrice → duration pricing → tax
     */
    private double computeVariantPrice(ProductVariantTypeCache variant) {
        double basePrice = variant.getPrice().getAmount();
        // Apply duration-based pricing
        double durationPrice = CartHelper.getDurationGroupPrice(
            variant, 
            businessInfo.getDurationBasePriceGroups(), 
            businessInfo.getTimezoneId(), 
            context
        );
        // Apply tax
        boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(context);
        return CommonHelper.getTaxIncludedPrice(durationPrice, taxPercentage, isTaxInclusive);
    }

    /**
     * Reads the position at tap time rather than at bind time, so it follows later inserts and
     * moves; the listener is called without a null check, so setOnVariantClickListener must run
     * before any tap.
     */
    private void onVariantClicked(VariantViewHolder holder, View v) {
        listener.onVariantClick(holder.getAdapterPosition(), holder.itemView);
    }

    @Override
    public void onBindViewHolder(VariantViewHolder holder, int position) {
        ProductVariantTypeCache variantTypeCache = variants.get(position);
        
        // When the config disables detail page prices the price view is hidden, though the price
        // is still computed and set below.
        if (BusinessHelper.OrderHeadConfigs.isProductDetailPagePriceDisabled(context)) {
            holder.priceText.setVisibility(View.GONE);
        }

        holder.nameText.setText(variantTypeCache.getName());
        
        // Use computeVariantPrice to apply duration pricing + tax
        double finalPrice = computeVariantPrice(variantTypeCache);
        // The double is turned into a string, decimal-formatted, then wrapped in the currency
        // format read from the context.
        String itemPrice = AppPreferences.formatDecimal(String.valueOf(finalPrice));
        String currencyPrice = AppPreferences.formatCurrency(context, itemPrice);
        holder.priceText.setText(currencyPrice);

        // An exact SKU match marks the chosen row; a null selectedSku matches none.
        if (variantTypeCache.getSku().equals(selectedSku)) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.unselectedIcon.setVisibility(View.GONE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.unselectedIcon.setVisibility(View.VISIBLE);
        }

        //onclick listener
        holder.itemView.setOnClickListener(v -> onVariantClicked(holder, v));
    }

    @Override
    public VariantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.add_2_cart_variant_list_item, parent, false);

        return new VariantViewHolder(itemView);
    }

    public void setOnVariantClickListener(OnVariantClickListener listener){
        this.listener = listener;
    }

    /**
     * Stores only; the caller must notify the adapter for rows to redraw.
     */
    public void setSelectedSku(String selectedSku) {
        this.selectedSku = selectedSku;
    }

    @Override
    public int getItemCount() {
        return variants.size();
    }

    public interface OnVariantClickListener {
        void onVariantClick(int position, View v);
    }

    /**
     * Caches the four row views once per inflated row so binds skip findViewById.
     */
    public static class VariantViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView priceText;
        private final ImageView selectedIcon;
        private final ImageView unselectedIcon;

        public VariantViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.variantTypeName);
            priceText = itemView.findViewById(R.id.variantTypePrice);
            selectedIcon = itemView.findViewById(R.id.variantSelected);
            unselectedIcon = itemView.findViewById(R.id.variantUnselected);
        }
    }
}
