/*
 * Converts a cart bundle into its checkout form by copying bundle id, quantity, line item id and
 * note, and turning each purchase into a CheckoutItem through CheckoutItem.from. Lombok's @Data
 * supplies the getters, setters, equals, hashCode and toString used here.
 */
package io.jalrivik.basic.rest.domain;

import com.annimon.stream.Stream;

import io.jalrivik.basic.util.helper.dao.CartBundledItem;

import java.util.List;

import lombok.Data;

@Data
public class CheckoutBundledItem {

	private String productBundleId;
	private String bundledLineItemId;
	private String note;
	private int quantity;
	private List<CheckoutItem> purchases;

	public static CheckoutBundledItem from(CartBundledItem cartBundledItem) {
		CheckoutBundledItem checkoutBundledItem = new CheckoutBundledItem();
		checkoutBundledItem.setProductBundleId(cartBundledItem.getBundleId());
		checkoutBundledItem.setQuantity(cartBundledItem.getQuantity());
		checkoutBundledItem.setBundledLineItemId(cartBundledItem.getBundledLineItemId());
		checkoutBundledItem.setNote(cartBundledItem.getNote());
		// One CheckoutItem is produced per cart purchase, in the cart's order, so each purchase
		// must meet what CheckoutItem.from reads from it.
		List<CheckoutItem> cartItemList = Stream.of(cartBundledItem.getPurchases())
				.map(CheckoutItem::from).toList();
		checkoutBundledItem.setPurchases(cartItemList);
		return checkoutBundledItem;
	}
}
