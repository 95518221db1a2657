/*
 * Binds product rows for a bundle category, showing name, image, price in the business currency,
 * and a quantity with plus and minus controls. A tap changes the row's ProductListItemData
 * quantity in place and refreshes the count text directly. It then notifies the
 * QuantityChangeListener so the cart can follow. setItems replaces the list through a DiffUtil
 * pass against the previous list, so only changed rows are rebound.
 */
package io.jalrivik.basic.activity.productbundle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.addons.ProductListDiffCallback;
import app.cart.addons.ProductListItemData;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.cache.ProductPriceCache;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.util.ImageLoadHelper;

import java.util.List;

public class BundledProductAdapter extends RecyclerView.Adapter<BundledProductAdapter.ProductViewHolder> {
    /**
     * Caches the row's child view lookups so that binding does not search the view tree again.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView productNameView;
        private ImageView productImageView;
        private LinearLayout minusButton;
        private LinearLayout plusButton;
        private TextView productPriceView;
        private TextView quantityView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            this.productNameView = itemView.findViewById(R.id.productName);
            this.productImageView = itemView.findViewById(R.id.productImage);
            this.minusButton = itemView.findViewById(R.id.minusButton);
            this.plusButton = itemView.findViewById(R.id.plusButton);
            this.productNameView = itemView.findViewById(R.id.productName);
            this.productPriceView = itemView.findViewById(R.id.productPrice);
            this.quantityView = itemView.findViewById(R.id.quantity);
        }

        /**
         * The price comes from the first variant type's amount and is shown after the currency
         * symbol with two decimals; for example, symbol "$" and amount 4.5 show "$4.50".
         * String.format here uses the default locale, so the decimal separator follows the device
         * settings.
         */
        public void bind(ProductListItemData data, BusinessInfo businessInfo, Context context) {

            ProductPriceCache productPrice = data.getProductFullDetailsCache()
                    .getProduct().getVariants().getTypes().first().getPrice();
            String price = businessInfo.getCurrency().getSymbol() + String.format("%.2f",
                    Double.valueOf(productPrice.getAmount()).floatValue());
            String imageUrl = data.getProductFullDetailsCache().getProductSummary().getImage();

            this.productNameView.setText(
                    data.getProductFullDetailsCache()
                            .getProductSummary().getName());
            this.productPriceView.setText(price);
            this.quantityView.setText(String.valueOf(data.getQuantity()));

            if (imageUrl != null && !imageUrl.isEmpty()) {
                ImageLoadHelper.loadUrlImage(context, imageUrl, this.productImageView);
            } else {
                // Holders are recycled, so the drawable is cleared. Otherwise an image loaded for
                // a previous row would cover the default background.
                this.productImageView.setImageDrawable(null);
                this.productImageView.setBackground(
                        androidx.core.content.ContextCompat.getDrawable(context, R.drawable.default_image)
                );
            }
        }
    }

    /**
     * Both callbacks fire after the row's own quantity has already been changed.
     */
    public interface QuantityChangeListener {
        void onDecrement(ProductListItemData item);
        void onIncrement(ProductListItemData item);
    }

    private List<ProductListItemData> items;
    private BusinessInfo businessInfo;
    private Context context;
    private QuantityChangeListener listener;

    public BundledProductAdapter(
            List<ProductListItemData> items,
            Context context,
            BusinessInfo businessInfo,
            QuantityChangeListener listener) {
        this.items = items;
        this.context = context;
        this.businessInfo = businessInfo;
        this.listener = listener;
    }

    /**
     * The item is updated before the listener runs, so the listener sees the new count. There is
     * no upper bound on this path.
     */
    private void onPlusClicked(
            ProductListItemData item, ProductViewHolder holder, View v) {
        item.setQuantity(item.getQuantity() + 1);
        holder.quantityView.setText(String.valueOf(item.getQuantity()));
        this.listener.onIncrement(item);
    }


    /**
     * The quantity never drops below zero. Example: 1 becomes 0 and onDecrement fires, but a
     * further tap does nothing and the listener is not called.
     */
    private void onMinusClicked(ProductListItemData item,
                                ProductViewHolder holder,
                                View v) {
        if (item.getQuantity() >= 1) {
            item.setQuantity(item.getQuantity() - 1);
            holder.quantityView.setText(String.valueOf(item.getQuantity()));
            this.listener.onDecrement(item);
        }
    }

    /**
     * Click listeners are reset on every bind, so a recycled holder acts on the item now at this
     * position, captured as l_data.
     */
    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        ProductListItemData l_data = this.items.get(position);
        holder.bind(l_data, businessInfo, context);
        holder.plusButton.setOnClickListener(v ->
                onPlusClicked(l_data, holder, v));
        holder.minusButton.setOnClickListener(v ->
                onMinusClicked(l_data, holder, v));
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater
                .inflate(R.layout.bundled_categoy_product_list_item, parent, false);

        return new ProductViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * DiffUtil needs both lists, so the old list goes to the callback before the field is
     * replaced. calculateDiff runs synchronously on the calling thread.
     */
    public void setItems(List<ProductListItemData> data) {

        final ProductListDiffCallback callback =
                new ProductListDiffCallback(this.items, data);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
        diffResult.dispatchUpdatesTo(this);
        this.items = data;
    }
}
