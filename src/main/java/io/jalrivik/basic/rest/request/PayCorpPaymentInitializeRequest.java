package io.jalrivik.basic.rest.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of the PayCorp payment initialisation: the amount to charge.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PayCorpPaymentInitializeRequest {
    private double amount;
}
