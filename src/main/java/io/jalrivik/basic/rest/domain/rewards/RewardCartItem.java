package io.jalrivik.basic.rest.domain.rewards;

import io.jalrivik.basic.util.helper.dao.CartSingleItem;

import lombok.Data;

/**
 * A reward product the customer picked while redeeming a stamp card.
 */
@Data
public class RewardCartItem {
    private String rewardItemId;
    private int groupId;
    private int count;
    private CartSingleItem cartItem;
}
