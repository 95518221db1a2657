package io.jalrivik.basic.rest.request;

import lombok.Data;

/**
 * A rewards campaign the customer redeems with an order: the rule id and the rewards provider's
 * external id.
 */
@Data
public class RedeemableRewards {
    private Long rewardsId;
    private String thirdPartyExternalId;
}
