package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Error body of the password recovery call.
 */
@Data
public class ForgotPasswordErrorResponse {
    private String code;
}
