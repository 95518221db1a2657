package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Result of the password recovery call; message is "Success" when the link was sent.
 */
@Data
public class ForgotPasswordResponse {
    private String message;
}
