package io.jalrivik.basic.rest.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body that links a past purchase to a rewards customer so its points are added later.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetUserRewardsLaterRequest {
    private String customerId;
}
