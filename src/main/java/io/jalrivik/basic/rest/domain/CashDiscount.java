/*
 * Holds a cash discount result as three floats: discounted total, discounted subtotal and
 * percentage, each set and read through plain accessors with no checks or derivation between them.
 */
package io.jalrivik.basic.rest.domain;

public class CashDiscount {

	private float discountedTotalAmount;
	private float discountedSubTotalAmount;
	private float percentage;

	public float getDiscountedSubTotalAmount() {
		return discountedSubTotalAmount;
	}

	public float getDiscountedTotalAmount() {
		return discountedTotalAmount;
	}

	public float getPercentage() {
		return percentage;
	}

	public void setDiscountedSubTotalAmount(float discountedSubTotalAmount) {
		this.discountedSubTotalAmount = discountedSubTotalAmount;
	}

	public void setDiscountedTotalAmount(float discountedTotalAmount) {
		this.discountedTotalAmount = discountedTotalAmount;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}
}
