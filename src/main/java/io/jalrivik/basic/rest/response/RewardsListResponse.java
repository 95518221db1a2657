package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.RewardsCampaign;

import java.util.List;

import lombok.Data;

/**
 * Rewards campaigns available to the customer.
 */
@Data
public class RewardsListResponse {
    private List<RewardsCampaign> rewardsList;
}
