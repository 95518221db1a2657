package app.util;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * paymentType holds the gateway name plus the transaction id, and url holds the request id.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PaymentRetryItem {
    private String paymentType;
    private String url;
    private PaymentRetryAdditionalDetails paymentRetryAdditionalDetails;

    /**
     * The details stored with the retry (amount, transaction, time, request id).
     */
    public PaymentRetryAdditionalDetails getAdditionalDetails() {
        return paymentRetryAdditionalDetails;
    }

    public void setAdditionalDetails(PaymentRetryAdditionalDetails additionalDetails) {
        this.paymentRetryAdditionalDetails = additionalDetails;
    }

    /**
     * Builder names used by the checkout service: id is the gateway name plus the reference (the
     * payment type), token the request id kept as url.
     */
    public static class PaymentRetryItemBuilder {

        public PaymentRetryItemBuilder id(String id) {
            this.paymentType = id;
            return this;
        }

        public PaymentRetryItemBuilder token(String token) {
            this.url = token;
            return this;
        }

        public PaymentRetryItemBuilder additionalDetails(PaymentRetryAdditionalDetails additionalDetails) {
            this.paymentRetryAdditionalDetails = additionalDetails;
            return this;
        }
    }
}
