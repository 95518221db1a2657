package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * One tax of a bill; amount is decimal text, rate a percentage when the tax has one.
 */
@Data
public class TaxCharge {
    private String name;
    private String amount;
    private Double rate;
    private boolean includedInPrice;
}
