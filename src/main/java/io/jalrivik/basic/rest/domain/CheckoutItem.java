/*
 * Builds the checkout line for one cart item: it copies product id, quantity, note and line item
 * id, takes the variant's type SKU as variantId, and collects addon SKUs into addOnSubTypeIds.
 * @Data generates the setters that the static factory calls.
 */
package io.jalrivik.basic.rest.domain;

import com.annimon.stream.Stream;
import com.annimon.stream.Collectors;

import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;

import java.util.List;

import lombok.Data;

@Data
public class CheckoutItem {

	private String productId;
	private String variantId;
	private List<String> addOnSubTypeIds;
	private int quantity;
	private String lineItemId;
	private String note;

	public static CheckoutItem from(CartSingleItem cartItem) {
		CheckoutItem checkoutItem = new CheckoutItem();
		checkoutItem.setProductId(cartItem.getProductId());
		checkoutItem.setQuantity(cartItem.getQuantity());
		// getVariant() is dereferenced directly, so a cart item without a variant throws a
		// NullPointerException here.
		checkoutItem.setVariantId(cartItem.getVariant().getTypeSku());
		checkoutItem.setNote(cartItem.getNote());
		// Placeholder "None" add-ons are not sent to checkout
		List<String> addOnSubTypeIds = Stream.of(cartItem.getAddons())
				.filter(addOn -> !addOn.getName().equals("None"))
				.map(CartItemAddon::getAddonSku)
				.collect(Collectors.toList());
		// The "None" match is exact and case-sensitive: addons named None and Cheese give only the
		// Cheese SKU, while one named none is kept.
		checkoutItem.setAddOnSubTypeIds(addOnSubTypeIds);
		checkoutItem.setLineItemId(cartItem.getLineItemId());
		return checkoutItem;
	}

}
