package app.rewards.adapter;

import io.jalrivik.basic.rest.domain.rewards.RewardCartItem;

/**
 * Receives the reward product (with its variant) picked in RewardProductAdapter. Each pick replaces
 * the one before.
 */
public interface RewardProductSelectedListener {
    void onRewardProductSelected(RewardCartItem cartItem);
}
