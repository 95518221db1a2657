/*
 * Builds a favourite-product request from a cart line item, copying the product's id, name and
 * image, the variant's sku, label and type name, and each addon's sku, label and name; the product
 * name also serves as the request label.
 */
package app.util;

import io.jalrivik.basic.rest.domain.ConsumerFavouriteAddon;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteProductInfo;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteVariant;
import io.jalrivik.basic.rest.request.ConsumerFavouriteProductRequest;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;

import java.util.ArrayList;

public class FavouriteRequestMapper {

    /**
     * The item's variant and addon list are read without checks, so both must be non-null; an
     * empty addon list gives an empty, non-null addons list.
     */
    public static ConsumerFavouriteProductRequest toFavouriteRequest(CartSingleItem cartSingleItem) {
        ConsumerFavouriteProductRequest consumerFavouriteProductRequest = new ConsumerFavouriteProductRequest();
        consumerFavouriteProductRequest.setLabel(cartSingleItem.getProductName());
        consumerFavouriteProductRequest.setProductInfo(new ConsumerFavouriteProductInfo(cartSingleItem.getProductId(), cartSingleItem.getProductName(), cartSingleItem.getImage()));
        consumerFavouriteProductRequest.setVariant(new ConsumerFavouriteVariant(cartSingleItem.getVariant().getTypeSku(), cartSingleItem.getVariant().getLabel(), cartSingleItem.getVariant().getTypeName()));
        // A fresh list is set first so the loop can append through getAddons().
        consumerFavouriteProductRequest.setAddons(new ArrayList<>());
        for (CartItemAddon cartItemAddon: cartSingleItem.getAddons()) {
            consumerFavouriteProductRequest.getAddons().add(new ConsumerFavouriteAddon(cartItemAddon.getAddonSku(),cartItemAddon.getLabel(),cartItemAddon.getName()));
        }
        return consumerFavouriteProductRequest;
    }
}
