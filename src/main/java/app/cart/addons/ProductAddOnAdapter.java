/*
 * Lists a product's add-on types in a RecyclerView, one row per entry of cache.getTypes(). A row
 * shows the cart add-on's name, quantity and price when its SKU matches the type's first subtype.
 * Otherwise it shows the type's name, the first subtype's price and a quantity of 1 or 0, set by
 * that subtype's default selection. Rows with a quantity above zero are tinted in the theme
 * colour. Plus and minus taps change nothing here; they hand the row position, views, cache,
 * shared adapter and dialog to AddonListener.
 */
package app.cart.addons;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;

import java.util.List;

import ui.adapter.AddOnSelectAdapter;

/**
 * Adapter listing the add on types of a product with quantity controls
 */
public class ProductAddOnAdapter extends RecyclerView.Adapter<ProductAddOnAdapter.AddonViewHolder> {

    private Context context;

    /**
     * Only passed through to the listener on each tap.
     */
    private Dialog parentDialog;

    private List<CartItemAddon> addons;

    /**
     * Also only passed through to the listener.
     */
    private AddOnSelectAdapter sharedData;

    /**
     * Create reference to product add on cache
     */
    private ProductAddOnCache cache;

    /**
     * Create reference to add on listener
     */
    private AddonListener listener;

    /**
     * Constructor for the adapter
     */
    public ProductAddOnAdapter(ProductAddOnCache cache, Context context, AddonListener listener, List<CartItemAddon> addons, AddOnSelectAdapter sharedData, Dialog parentDialog) {

        this.cache = cache;

        this.context = context;

        this.listener = listener;

        this.addons = addons;

        this.sharedData = sharedData;

        this.parentDialog = parentDialog;
    }

    /**
     * Check is a particular add-on item is in cart already
     */
    private Optional<CartItemAddon> findMatchingAddon(String id) {

        // The SKU match is exact and case-sensitive; the Optional is empty when no cart add-on
        // matches.
        return Stream.of(this.addons).filter(
                x -> x.getAddonSku().equals(id)
        ).findFirst();
    }

    @Override
    public void onBindViewHolder(AddonViewHolder holder, int i) {

        ProductAddOnTypeCache addOn = this.cache.getTypes().get(i);

        // Only the first subtype's SKU is looked up, so each type needs at least one subtype, or
        // get(0) throws IndexOutOfBoundsException.
        Optional<CartItemAddon> addedAddon = this.findMatchingAddon(addOn.getSubTypes().get(0).getSku());

        double price;

        // When isPresent() is false, name, quantity and price come from the first subtype. Otherwise they
        // come from the matching cart addon.
        if (!addedAddon.isPresent()) {

            holder.nameView.setText(addOn.getName());

            if (addOn.getSubTypes().get(0).isDefaultSelection()) { holder.quantityView.setText("1"); } else { holder.quantityView.setText("0"); }

            price = addOn.getSubTypes().get(0).getPrice().getAmount();
        }
        else {

            holder.nameView.setText(addedAddon.get().getName());

            holder.quantityView.setText(String.valueOf(addedAddon.get().getQuantity()));

            price = addedAddon.get().getPrice();
        }

        // The price goes to text, through formatDecimal, then through formatCurrency for display.
        String priceString = AppPreferences.formatDecimal(String.valueOf(price));

        holder.priceView.setText(String.valueOf(AppPreferences.formatCurrency(context, priceString)));

        // The quantity is read back from the text just set. The else branch matters because a
        // recycled holder can keep the highlight from an earlier row.
        if (Integer.parseInt(holder.quantityView.getText().toString()) > 0) {

            holder.nameView.setTextColor(context.getResources().getColor(R.color.theme_main_color));

            holder.priceView.setTextColor(context.getResources().getColor(R.color.theme_main_color));
        }
        else {

            holder.nameView.setTextColor(holder.defaultNameColors);

            holder.priceView.setTextColor(holder.defaultPriceColors);
        }

    }

    @Override
    public int getItemCount() {
        // A null types list gives zero rows instead of a NullPointerException.
        return this.cache.getTypes() != null ? this.cache.getTypes().size() : 0;
    }

    @Override
    public AddonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_2_cart_multiple_addon_dialog_item, parent, false);

        return new AddonViewHolder(view, listener);
    }

    public class AddonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Create references to dialog views and elements
         */
        TextView nameView, priceView, quantityView;

        /**
         * Text colours of the name and price views as inflated
         */
        ColorStateList defaultNameColors, defaultPriceColors;

        /**
         * Store a reference to the element in memory
         */
        View itemView;

        /**
         * Create reference to add on listener
         */
        AddonListener listener;

        /**
         * Addon plus and minus increment buttons
         */
        LinearLayout minusButton, plusButton;

        /**
         * Constructor for the view holder
         */
        public AddonViewHolder(View itemView, AddonListener listener) {

            super(itemView);

            this.itemView = itemView;

            this.minusButton = (LinearLayout) itemView.findViewById(R.id.multiSelectableMinusBtn);

            this.plusButton = (LinearLayout) itemView.findViewById(R.id.multiSelectablePlusBtn);

            this.quantityView = (TextView) itemView.findViewById(R.id.multiSelectableQnt);

            this.nameView = (TextView) itemView.findViewById(R.id.addonTypeName);

            this.priceView = (TextView) itemView.findViewById(R.id.addonTypePrice);

            // Captured once at creation, before any tinting, so onBindViewHolder can restore the
            // inflated colours.
            this.defaultNameColors = this.nameView.getTextColors();

            this.defaultPriceColors = this.priceView.getTextColors();

            this.listener = listener;

            plusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was
                    // removed before the click is handled. Both buttons make the same call, so the
                    // listener tells plus from minus only by the view it receives.
                    AddonViewHolder.this.listener.onAddonQuantityChanged(getAdapterPosition(), view, itemView, cache, sharedData, parentDialog);
                }
            });

            minusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    AddonViewHolder.this.listener.onAddonQuantityChanged(getAdapterPosition(), view, itemView, cache, sharedData, parentDialog);
                }
            });
        }

        /**
         * Listen for add on quantity changes
         */
        @Override
        public void onClick(View v) {

            listener.onAddonQuantityChanged(getAdapterPosition(), v, this.itemView, cache, sharedData, parentDialog);
        }
    }

    /**
     * Declare the add on listener interface
     */
    public interface AddonListener {

        /**
         * v is the tapped button, while itemView is the root view of its row.
         */
        void onAddonQuantityChanged(int position, View v, View itemView, ProductAddOnCache cache, AddOnSelectAdapter sharedData, Dialog parentDialog);
    }
}
