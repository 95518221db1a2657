package io.jalrivik.basic.rest.response;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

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

    /**
     * The error body parsed, or null when it is empty or not JSON.
     */
    public static ErrorResponse fromBody(String body) {
        try {
            return new Gson().fromJson(body, ErrorResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
