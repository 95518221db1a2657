package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * The rewards points the customer has.
 */
@Data
public class CustomerPointsResponse {
    private int availablePoints;
}
