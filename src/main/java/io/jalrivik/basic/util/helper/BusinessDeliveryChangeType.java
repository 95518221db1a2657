package io.jalrivik.basic.util.helper;

/**
 * Which part of a delivery address the user changed; name() is passed to the delivery-area
 * lookup, which re-resolves the area from the state or from the city / zip code.
 */
public enum BusinessDeliveryChangeType {
    CHANGE_STATE, CHANGE_CITY, CHANGE_ZIP
}
