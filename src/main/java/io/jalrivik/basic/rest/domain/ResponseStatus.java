package io.jalrivik.basic.rest.domain;

/**
 * Names sent to and read from the backend as text (ResponseStatus.X.name()).
 */
public enum ResponseStatus {
    SUCCESS, INCORRECT_PIN
}
