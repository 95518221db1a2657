package io.jalrivik.basic.rest;

import java.io.IOException;

/**
 * The services host could not be reached.
 */
public class ConnectionRefusedException extends IOException {

    public ConnectionRefusedException(String message) {
        super(message);
    }

    public ConnectionRefusedException(String message, Throwable cause) {
        super(message, cause);
    }
}
