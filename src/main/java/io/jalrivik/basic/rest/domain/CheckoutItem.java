package io.jalrivik.basic.rest.domain;

import stream.ListStream;
import stream.StreamCollectors;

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

	/**
	 * The cart item must have a variant, because getTypeSku is called on it directly. Every add-on
	 * needs a non-null name for the "None" check.
	 */
	public static CheckoutItem from(CartSingleItem cartItem) {
		CheckoutItem checkoutItem = new CheckoutItem();
		checkoutItem.setProductId(cartItem.getProductId());
		checkoutItem.setQuantity(cartItem.getQuantity());
		checkoutItem.setVariantId(cartItem.getVariant().getTypeSku());
		checkoutItem.setNote(cartItem.getNote());
		// Placeholder "None" add-ons are not sent to checkout
		List<String> addOnSubTypeIds = ListStream.of(cartItem.getAddons())
				.filter(addOn -> !addOn.getName().equals("None"))
				.map(CartItemAddon::getAddonSku)
				.collect(StreamCollectors.toList());
		checkoutItem.setAddOnSubTypeIds(addOnSubTypeIds);
		checkoutItem.setLineItemId(cartItem.getLineItemId());
		return checkoutItem;
	}

}
