package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.ProductVariantType;

import java.util.List;

import lombok.Data;

/**
 * A product offered as a reward, with its variant group.
 */
@Data
public class ProductDetailResponse {
    private String productId;
    private String name;
    private ProductVariant variants;

    /**
     * The variant group of the product: its name and types.
     */
    @Data
    public static class ProductVariant {
        private String name;
        private List<ProductVariantType> types;
    }
}
