package io.jalrivik.basic.util.helper.reorder.flow;

import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderProductItem;

/**
 * One step of the pre-checkout check of a cart item against its cached product.
 */
public interface CartReOrderFlowHandler {

  CartReOrderProductItem validate(ProductCache productCache, CartSingleItem cartItem);
}
