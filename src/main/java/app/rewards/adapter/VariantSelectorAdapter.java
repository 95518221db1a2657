/*
 * Lists product variant types by name, and tapping a row records that variant's sku and name on a
 * cart item variant and reports it to a listener. Every row writes into the one CartItemVariant
 * given at construction, so the listener receives the same object each time, holding the last
 * tapped choice.
 */
package app.rewards.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.ProductVariantType;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;

import java.util.List;

public class VariantSelectorAdapter extends RecyclerView.Adapter<VariantSelectorAdapter.VariantViewHolder> {
    private List<ProductVariantType> variants;
    private VariantSelectListener listener;

    /**
     * Shared and changed in place by row clicks instead of being copied per selection.
     */
    private CartItemVariant cartItemVariant;

    public VariantSelectorAdapter(List<ProductVariantType> variants,
                                  CartItemVariant cartItemVariant,
                                  VariantSelectListener listener) {
        this.variants = variants;
        this.cartItemVariant = cartItemVariant;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(VariantViewHolder holder, int position) {
        final ProductVariantType variantType = variants.get(position);

        holder.variantName.setText(variantType.getName());

        // Sets a new listener on each bind, so a recycled row always reports the variant at its
        // current position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the sku and name are overwritten before the callback, so the listener never
                // sees a mix of two variants.
                cartItemVariant.setTypeSku(variantType.getSku());
                cartItemVariant.setTypeName(variantType.getName());
                listener.onVariantSelected(cartItemVariant);
            }
        });
    }

    @Override
    public VariantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.my_rewards_redeem_selection_variant_item,
                parent,
                false);

        return new VariantViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Follows the given list directly, so an empty list shows no rows.
        return variants.size();
    }

    class VariantViewHolder extends RecyclerView.ViewHolder {
        TextView variantName;
        LinearLayout rootView;

        VariantViewHolder(View view) {
            super(view);
            variantName = view.findViewById(R.id.variantTypeName);
            rootView = view.findViewById(R.id.rootView);
        }
    }
}
