package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Result of a WorldPay (CreditCall) payment initialisation: the payment page to open.
 */
@Data
public class WorldPayInitResponse {
    private String paymentUrl;
}
