package io.jalrivik.basic.rest.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of the payment gateway initialisation: the amount and the URL the gateway returns to.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PgwPaymentInitRequest {
    private double amount;
    private String redirectUrl;
}
