/*
 * Holds one discount as a bean with Lombok-generated getters and setters; Jackson leaves any null
 * field out when serializing it.
 */
package io.jalrivik.basic.rest.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Getter
@Setter
public class SimpleDiscount {
    private String name;
    /**
     * The Float wrappers can be null and so be left out of JSON. The primitive rewardDiscount and
     * ruleId are always written, as false and 0 when unset.
     */
    private Float amount;
    private Float percentage;
    private String type;
    private boolean rewardDiscount;
    private long ruleId;
    private String thirdPartyExternalId;

    /**
     * Labels rewardDiscount as isRewardDiscount, after the name of its Lombok getter.
     */
    @Override
    public String toString() {
        return "SimpleDiscount(name=" + getName() + ", amount=" + getAmount() + ", percentage=" + getPercentage()
                + ", type=" + getType() + ", isRewardDiscount=" + isRewardDiscount() + ", ruleId=" + getRuleId()
                + ", thirdPartyExternalId=" + getThirdPartyExternalId() + ")";
    }
}
