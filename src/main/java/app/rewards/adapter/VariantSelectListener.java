package app.rewards.adapter;

import io.jalrivik.basic.util.helper.dao.CartItemVariant;

/**
 * Receives the variant tapped in VariantSelectorAdapter, already written into the shared
 * CartItemVariant.
 */
public interface VariantSelectListener {
    void onVariantSelected(CartItemVariant variant);
}
