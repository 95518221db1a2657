/*
 * Compares a cart item's saved add-ons with the current cached product add-ons and records the
 * outcome on a shared reorder item. validate walks every cart add-on and builds a reorder entry
 * for every cached add-on group. Each entry holds one type entry per cached type, containing only
 * the subtypes whose SKU matches that cart add-on. Matched subtypes carry old and new name and
 * price pairs, and a price difference marks the shared item MODIFIED. setCartReOrderItem must be
 * called before validate, since both helpers write into that field.
 */
package io.jalrivik.basic.util.helper.reorder.flow;

import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonSubTypesReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonTypeReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartPriceReOrderChangedItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderChangedItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderProductItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderStatus;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class ProductAddonReOrderHandler implements CartReOrderFlowHandler {

    /**
     * Result object shared by the helpers; validate returns this same instance after replacing its
     * add-on list.
     */
    private CartReOrderProductItem cartReOrderItem;

    /**
     * The name pair holds (cart name, cached name) when they differ and (cart name, null) when
     * they are equal; the price pair always holds both values as strings. Example: a cart price of
     * 1.5 and a cached price of 2.0 give ("1.5", "2.0") and set the status to MODIFIED.
     */
    private CartAddonSubTypesReOrderItem changeAddonSubTypeChanged(ProductAddOnSubTypeCache productAddOnSubTypeCache, CartItemAddon cartAddon) {
        CartAddonSubTypesReOrderItem cartAddonSubTypesReOrderItem=new CartAddonSubTypesReOrderItem();
        String subTypeName = productAddOnSubTypeCache.getName();
        String currentItem=cartAddon.getSubTypeName();
        if(!subTypeName.equals(currentItem)){
            CartReOrderChangedItem cartNameReOrderItem=new CartReOrderChangedItem(currentItem,subTypeName);
            cartAddonSubTypesReOrderItem.setName(cartNameReOrderItem);
        }else{
            CartReOrderChangedItem cartNameReOrderItem=new CartReOrderChangedItem(currentItem,null);
            cartAddonSubTypesReOrderItem.setName(cartNameReOrderItem);
        }
        double subTypePrice = productAddOnSubTypeCache.getPrice().getAmount();
        double price = cartAddon.getPrice();
        // Exact double comparison, so any difference, however small, counts as a price change.
        if(price!=subTypePrice){
            CartPriceReOrderChangedItem priceQuantityCartReOrderItem=new CartPriceReOrderChangedItem(String.valueOf(price),String.valueOf(subTypePrice));
            cartAddonSubTypesReOrderItem.setPrice(priceQuantityCartReOrderItem);
            cartReOrderItem.setStatus(CartReOrderStatus.MODIFIED);
        }else{
            CartPriceReOrderChangedItem priceQuantityCartReOrderItem=new CartPriceReOrderChangedItem(String.valueOf(price),String.valueOf(subTypePrice));
            cartAddonSubTypesReOrderItem.setPrice(priceQuantityCartReOrderItem);
        }
        return cartAddonSubTypesReOrderItem;
    }

    /**
     * Returns one entry per cached add-on group whether or not anything matched; types with no
     * matching SKU still appear, with an empty subtype list.
     */
    private List<CartAddonReOrderItem> matchSubAddon(RealmList<ProductAddOnCache> addOnCaches,CartItemAddon cartItemAddon){
        List<CartAddonReOrderItem> cartAddonReOrderItems=new ArrayList<>();
        for(ProductAddOnCache productAddOnCache:addOnCaches){
            CartAddonReOrderItem cartAddonReOrderItem=new CartAddonReOrderItem();
            List<CartAddonTypeReOrderItem> cartAddonTypeReOrderItems=new ArrayList<>();
            for(ProductAddOnTypeCache productAddOnTypeCache:productAddOnCache.getTypes()) {
                CartAddonTypeReOrderItem cartAddonTypeReOrderItem = new CartAddonTypeReOrderItem();
                // The type entry is named with the cart add-on's label, not the cached type's
                // name, and carries no new name.
                CartReOrderChangedItem cartNameReOrderItem=new CartReOrderChangedItem(cartItemAddon.getLabel(),null);
                cartAddonTypeReOrderItem.setName(cartNameReOrderItem);
                List<CartAddonSubTypesReOrderItem> cartAddonSubTypesReOrderItems=new ArrayList<>();
                for(ProductAddOnSubTypeCache productAddOnSubTypeCache:productAddOnTypeCache.getSubTypes()){
                    if(productAddOnSubTypeCache.getSku().equals(cartItemAddon.getAddonSku())){
                        CartAddonSubTypesReOrderItem cartAddonSubTypesReOrderItem=changeAddonSubTypeChanged(productAddOnSubTypeCache,cartItemAddon);
                        // Both sides of the SKU pair are the same, since entries are only created
                        // on an SKU match.
                        CartReOrderChangedItem skuCartReOrderItem=new CartReOrderChangedItem(productAddOnSubTypeCache.getSku(),productAddOnSubTypeCache.getSku());
                        cartAddonSubTypesReOrderItem.setSku(skuCartReOrderItem);
                        cartAddonSubTypesReOrderItems.add(cartAddonSubTypesReOrderItem);
                    }
                }
                cartAddonTypeReOrderItem.setSubtypes(cartAddonSubTypesReOrderItems);
                cartAddonTypeReOrderItems.add(cartAddonTypeReOrderItem);
            }
            cartAddonReOrderItem.setTypes(cartAddonTypeReOrderItems);
            cartAddonReOrderItems.add(cartAddonReOrderItem);
        }

        return cartAddonReOrderItems;
    }

    /**
     * Each cart add-on is matched against all cached groups and the results are concatenated, so 2
     * cart add-ons and 3 cached groups give 6 entries; a cart item with no add-ons yields an empty
     * list.
     */
    private void updateProductAddonReorderChanges(ProductCache productCache,CartSingleItem cartSingleItem){
        RealmList<ProductAddOnCache> addOns = productCache.getAddOns();
        List<CartAddonReOrderItem> itemAddons=new ArrayList<>();
        for (CartItemAddon cartItemAddon:cartSingleItem.getAddons()){
            List<CartAddonReOrderItem> cartAddonReOrderItems=matchSubAddon(addOns,cartItemAddon);
            itemAddons.addAll(cartAddonReOrderItems);
        }
        // Replaces any add-on list already present on the shared item.
        cartReOrderItem.setAddons(itemAddons);

    }

    /**
     * Returns the shared item set earlier, now updated, rather than a new object; this handler
     * only ever raises the status to MODIFIED and never resets it.
     */
    @Override
    public CartReOrderProductItem validate(ProductCache productCache, CartSingleItem cartItem) {
        updateProductAddonReorderChanges(productCache,cartItem);
        return cartReOrderItem;
    }


    public void setCartReOrderItem(CartReOrderProductItem cartReOrderItem) {
        this.cartReOrderItem = cartReOrderItem;

    }
}
