package io.jalrivik.basic.rest.domain;

public enum PickupOption {
    NONE, IN_STORE_TO_GO, IN_STORE_DINE_IN, CURBSIDE, DRIVE_THROUGH
}
