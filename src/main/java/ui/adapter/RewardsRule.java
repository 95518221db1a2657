/*
 * Holds one rewards rule as plain mutable fields: id, label, rule type, code, minimum threshold
 * and amount. Each field has a setter, and all except code have a getter.
 */
package ui.adapter;

import io.jalrivik.basic.rest.domain.RewardsCampaign;

public class RewardsRule {

    /**
     * As primitives, ruleId, threshold and amount read as zero until their setters are called.
     * ruleType, label and code read as null until set.
     */
    private long ruleId;

    private String label;

    private RewardsCampaign.RewardsRuleType ruleType;

    private String code;

    private double threshold;

    private double amount;

    public double getAmount() {
        return amount;
    }

    public double getThreshold() {
        return threshold;
    }

    public RewardsCampaign.RewardsRuleType getRuleType() {
        return ruleType;
    }

    public long getRuleId() {
        return ruleId;
    }

    public String getLabel() {
        return label;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRuleType(RewardsCampaign.RewardsRuleType ruleType) {
        this.ruleType = ruleType;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
