package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Result of a promo code reservation: the reservation id and, for percentage codes, the reduction.
 */
@Data
public class PromoCodeReserveResponse {
    private String transactionId;
    private Double reductionPercentage;
}
