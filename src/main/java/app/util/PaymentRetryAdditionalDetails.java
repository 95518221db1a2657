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
}
