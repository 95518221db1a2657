package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Result of a PayCorp payment initialisation: the payment page to open.
 */
@Data
public class PayCorpPaymentInitializeResponse {
    private String paymentUrl;
}
