package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Total tax of a bill.
 */
@Data
public class TaxInfo {
    private double amount;
}
