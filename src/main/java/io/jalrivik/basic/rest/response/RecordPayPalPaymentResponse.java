package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Result of recording a PayPal payment; code is set when it failed.
 */
@Data
public class RecordPayPalPaymentResponse {
    private String transactionId;
    private String code;
    private Payment payment;

    /**
     * The PayPal side of the payment.
     */
    @Data
    public static class Payment {
        private String payerId;
    }
}
