package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Promo code applied to a bill and what it took off.
 */
@Data
public class PurchaseHistoryPromoCode {
    private String promoCode;
    private double amount;
    private double percentage;
}
