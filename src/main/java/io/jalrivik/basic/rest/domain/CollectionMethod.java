package io.jalrivik.basic.rest.domain;

public enum CollectionMethod {
    PICK_UP, DELIVER, DINE_IN
}
