package app.util;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Lombok generates accessors, a builder and both constructors; PaymentRetryHandler2 uses the
 * no-argument one and then fills the fields through setters.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PaymentRetryAdditionalDetails {
    private String amount;
    private String transactionId;
    private String date;
    private String reqId;

    /**
     * The request id the gateway's complete call is retried with (Apriva's "reqid").
     */
    public String getRetryUrl() {
        return reqId;
    }

    /**
     * Builder names used by the checkout service: referenceId is the transaction, time the date,
     * token the request id.
     */
    public static class PaymentRetryAdditionalDetailsBuilder {

        public PaymentRetryAdditionalDetailsBuilder referenceId(String referenceId) {
            this.transactionId = referenceId;
            return this;
        }

        public PaymentRetryAdditionalDetailsBuilder time(String time) {
            this.date = time;
            return this;
        }

        public PaymentRetryAdditionalDetailsBuilder token(String token) {
            this.reqId = token;
            return this;
        }
    }
}
