package io.jalrivik.basic.rest.domain;

import io.jalrivik.basic.rest.response.ProductResponse;

import java.util.List;

import lombok.Data;

/**
 * Products recommended for the cart before checkout.
 */
@Data
public class ProductRecommendationSummaryAtCheckout {
    private List<ProductResponse> productList;
}
