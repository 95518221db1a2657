package io.jalrivik.basic.rest.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body of the Apriva payment initialisation: the amount to charge.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class AprivaPaymentInitRequest extends Request {
    private double amount;
}
