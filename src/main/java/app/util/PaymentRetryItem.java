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
}
