package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Whether the customer has accepted the latest terms.
 */
@Data
public class ConsumerTermsResponse {
    private boolean updatedToLatest;
}
