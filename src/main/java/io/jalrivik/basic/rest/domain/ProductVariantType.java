package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A variant of a product: its name and SKU.
 */
@Data
public class ProductVariantType {
    private String name;
    private String sku;
}
