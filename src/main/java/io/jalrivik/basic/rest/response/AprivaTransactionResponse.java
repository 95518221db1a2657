package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Transaction data the Apriva payment page hands back to the app.
 */
@Data
public class AprivaTransactionResponse {
    private TransactionRequestData transactionRequestData;

    /**
     * Identifies the transaction request on the Apriva side.
     */
    @Data
    public static class TransactionRequestData {
        private String uniqueIdentifier;
    }
}
