package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Rewards points an order will earn once it is paid.
 */
@Data
public class DraftPointsForSaleResponse {
    private Boolean success;
    private int awardedPoints;
}
