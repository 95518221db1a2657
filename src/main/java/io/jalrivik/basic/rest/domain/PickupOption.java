package io.jalrivik.basic.rest.domain;

/**
 * Names sent to and read from the backend as text (PickupOption.X.name()).
 */
public enum PickupOption {
    NONE, IN_STORE_TO_GO, IN_STORE_DINE_IN, CURBSIDE, DRIVE_THROUGH
}
