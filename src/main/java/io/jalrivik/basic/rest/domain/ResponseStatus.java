package io.jalrivik.basic.rest.domain;

public enum ResponseStatus {
    SUCCESS, INCORRECT_PIN
}
