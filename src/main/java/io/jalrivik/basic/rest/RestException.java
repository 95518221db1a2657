package io.jalrivik.basic.rest;

import java.io.IOException;

/**
 * A REST call that failed on the server side.
 */
public class RestException extends IOException {

    public RestException(String message) {
        super(message);
    }

    public RestException(String message, Throwable cause) {
        super(message, cause);
    }
}
