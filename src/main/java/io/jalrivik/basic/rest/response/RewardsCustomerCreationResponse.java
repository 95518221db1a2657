package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Result of enrolling the customer in rewards; errorMessage is set when it failed.
 */
@Data
public class RewardsCustomerCreationResponse {
    private boolean success;
    private String errorMessage;
}
