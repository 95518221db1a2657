package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Price range of a product over its variants.
 */
@Data
public class ProductSummaryPrice {
    private Currency currency;
    private double lowest;
    private double highest;
}
