/*
 * Data holder, through Lombok, for one rewards rule; rewardsRuleType says whether
 * discountRuleData.amount is taken as a fixed amount or as a percentage.
 */
package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A rewards rule the customer can redeem with points.
 */
@Data
public class RewardsCampaign {
    /**
     * Boxed Long, so it stays null when the backend leaves the id out.
     */
    private Long ruleId;
    private String ruleName;
    private int points;
    private double minimumOrderAmount;
    private String disclaimerText;
    private String externalThirdPartyId;
    private RewardsRuleType rewardsRuleType;
    private DiscountRuleData discountRuleData;

    public enum RewardsRuleType { AMOUNT_BASED_DISCOUNT_RULE, PERCENTAGE_BASED_DISCOUNT_RULE }

    @Data
    public static class DiscountRuleData {
        private double amount;
    }
}
