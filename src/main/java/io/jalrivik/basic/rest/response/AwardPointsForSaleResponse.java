package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Rewards points awarded for a paid order.
 */
@Data
public class AwardPointsForSaleResponse {
    private Boolean success;
    private int awardedPoints;
}
