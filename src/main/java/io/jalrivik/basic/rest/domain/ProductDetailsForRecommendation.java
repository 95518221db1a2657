package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A cart product that recommendations are based on: product id and variant SKU.
 */
@Data
public class ProductDetailsForRecommendation {
    private String productId;
    private String variantId;
}
