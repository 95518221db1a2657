package io.jalrivik.basic.rest.domain.rewards;

import io.jalrivik.basic.rest.response.ProductDetailResponse;

import java.util.List;

import lombok.Data;

/**
 * A reward of a stamp card: count products to choose from products, grouped by groupId.
 */
@Data
public class RewardItem {
    private int groupId;
    private String caption;
    private int count;
    private List<ProductDetailResponse> products;
}
