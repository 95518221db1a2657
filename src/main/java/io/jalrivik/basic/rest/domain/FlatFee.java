package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A fixed fee added to a bill.
 */
@Data
public class FlatFee {
    private String name;
    private Double amount;
}
