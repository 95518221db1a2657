package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Result of an access PIN check; status holds a ResponseStatus name.
 */
@Data
public class PinVerificationResponse {
    private String status;
}
