/*
 * Lombok-generated pair of quantity and product details, compared by ProductListDiffCallback.
 */
package app.cart.addons;

import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;

import lombok.Data;

@Data
public class ProductListItemData {

    private int quantity;

    private ProductFullDetailsCache productFullDetailsCache;
}
