package io.jalrivik.basic.rest.domain;

/**
 * Names sent to and read from the backend as text (CollectionMethod.X.name()).
 */
public enum CollectionMethod {
    PICK_UP, DELIVER, DINE_IN
}
