package io.jalrivik.basic.rest.request;

import io.jalrivik.basic.rest.domain.PromoCodeReserveLineItem;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Body that reserves a promo code for a cart. The all-arguments constructor takes the amount, the
 * code and the line items, in that order.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PromoCodeReserveRequest extends Request {
    private double amount;
    private String promoCode;
    private List<PromoCodeReserveLineItem> lineItems;
}
