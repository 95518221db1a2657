package io.jalrivik.basic.rest.domain;

/**
 * Names sent to and read from the backend as text (DeliverySupportedAreaType.X.name()).
 */
public enum DeliverySupportedAreaType {
    WORLD_WIDE, COUNTRY_WIDE, STATE_SPECIFIC, CITY_SPECIFIC, ZIPCODE_SPECIFIC, RADIUS_BASED, POLYGON_BASED
}
