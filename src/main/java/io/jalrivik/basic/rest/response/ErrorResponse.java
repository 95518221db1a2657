package io.jalrivik.basic.rest.response;

import java.util.List;

import lombok.Data;

/**
 * Error body returned by the backend. httpStatusCode is the status as text; errorMessages carries per-item details such as stock errors.
 */
@Data
public class ErrorResponse {
    private String code;
    private String message;
    private String additionalErrorDetails;
    private String httpStatusCode;
    private List<ErrorMessage> errorMessages;
}
