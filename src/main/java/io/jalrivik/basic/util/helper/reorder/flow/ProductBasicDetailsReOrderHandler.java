package io.jalrivik.basic.util.helper.reorder.flow;

import android.app.Activity;

import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.basic.util.helper.reorder.CartPriceReOrderChangedItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderChangedItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderProductItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderStatus;
import io.jalrivik.basic.util.helper.reorder.CartVariantReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartVariantTypeReOrderItem;

/**
 * First step of the pre-checkout check of a cart item against its cached product: the product
 * name, the variant and the variant's price now, then the add-ons (through
 * ProductAddonReOrderHandler). Each old/new pair keeps the cart's value as old and the catalogue's
 * as new (null when unchanged for names).
 *
 * <p>Status: REMOVED when the cart's variant SKU is no longer offered; MODIFIED when its price, or
 * an add-on's price, differs; otherwise UNMODIFIED. The current variant price is the promotional
 * price while its promotion runs, else the duration-group price that applies now (the base price
 * when none does), as the product screens show it.
 */
public class ProductBasicDetailsReOrderHandler implements CartReOrderFlowHandler {

    private final Activity activity;
    private BusinessInfo businessInfo;

    public ProductBasicDetailsReOrderHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needed for duration-group prices; without it the base price is used.
     */
    public void setBusinessInfo(BusinessInfo businessInfo) {
        this.businessInfo = businessInfo;
    }

    @Override
    public CartReOrderProductItem validate(ProductCache productCache, CartSingleItem cartItem) {
        CartReOrderProductItem item = new CartReOrderProductItem();
        item.setStatus(CartReOrderStatus.UNMODIFIED);
        item.setProductId(cartItem.getProductId());
        item.setImage(cartItem.getImage() != null ? cartItem.getImage() : productCache.getImage());

        String cartName = cartItem.getProductName();
        String cacheName = productCache.getName();
        item.setName(new CartReOrderChangedItem(cartName, changedOrNull(cartName, cacheName)));

        CartItemVariant cartVariant = cartItem.getVariant();
        CartVariantReOrderItem variants = new CartVariantReOrderItem();
        CartVariantTypeReOrderItem type = new CartVariantTypeReOrderItem();
        String cartLabel = cartVariant != null ? cartVariant.getLabel() : null;
        String cacheLabel = productCache.getVariants() != null ? productCache.getVariants().getName() : null;
        variants.setName(new CartReOrderChangedItem(cartLabel, changedOrNull(cartLabel, cacheLabel)));

        ProductVariantTypeCache variantType = findVariantType(productCache, cartVariant);
        double cartPrice = cartVariant != null ? cartVariant.getPrice() : 0d;
        if (variantType == null) {
            item.setStatus(CartReOrderStatus.REMOVED);
            type.setName(new CartReOrderChangedItem(cartVariant != null ? cartVariant.getTypeName() : null, null));
            type.setSku(new CartReOrderChangedItem(cartVariant != null ? cartVariant.getTypeSku() : null, null));
            type.setPrice(new CartPriceReOrderChangedItem(String.valueOf(cartPrice), String.valueOf(cartPrice)));
            variants.setTypes(type);
            item.setVariants(variants);
            return item;
        }

        String cartTypeName = cartVariant.getTypeName();
        type.setName(new CartReOrderChangedItem(cartTypeName, changedOrNull(cartTypeName, variantType.getName())));
        type.setSku(new CartReOrderChangedItem(cartVariant.getTypeSku(), variantType.getSku()));
        double currentPrice = currentPrice(variantType);
        type.setPrice(new CartPriceReOrderChangedItem(String.valueOf(cartPrice), String.valueOf(currentPrice)));
        if (Double.compare(cartPrice, currentPrice) != 0) {
            item.setStatus(CartReOrderStatus.MODIFIED);
        }
        variants.setTypes(type);
        item.setVariants(variants);

        if (cartItem.getAddons() != null && productCache.getAddOns() != null) {
            ProductAddonReOrderHandler addonHandler = new ProductAddonReOrderHandler();
            addonHandler.setCartReOrderItem(item);
            addonHandler.validate(productCache, cartItem);
        }
        return item;
    }

    private static String changedOrNull(String old, String updated) {
        if (updated == null || updated.equals(old)) {
            return null;
        }
        return updated;
    }

    /**
     * The cached variant type with the cart's type SKU (ignoring case), or null.
     */
    private static ProductVariantTypeCache findVariantType(ProductCache productCache, CartItemVariant cartVariant) {
        if (cartVariant == null || cartVariant.getTypeSku() == null
                || productCache.getVariants() == null || productCache.getVariants().getTypes() == null) {
            return null;
        }
        for (ProductVariantTypeCache variantType : productCache.getVariants().getTypes()) {
            if (cartVariant.getTypeSku().equalsIgnoreCase(variantType.getSku())) {
                return variantType;
            }
        }
        return null;
    }

    private double currentPrice(ProductVariantTypeCache variantType) {
        if (variantType.getPromotionalPrice() != null && CommonHelper.validatePromoPeriod(variantType.getPromotionalPrice())) {
            return variantType.getPromotionalPrice().getAmount();
        }
        if (businessInfo != null) {
            return CartHelper.getDurationGroupPrice(variantType, businessInfo.getDurationBasePriceGroups(),
                    businessInfo.getTimezoneId(), activity);
        }
        return variantType.getPrice().getAmount();
    }
}
