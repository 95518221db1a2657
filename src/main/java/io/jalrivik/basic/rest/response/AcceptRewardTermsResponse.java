package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Result of accepting the rewards terms: whether the customer is now enrolled.
 */
@Data
public class AcceptRewardTermsResponse {
    private boolean enrolledForRewards;
}
