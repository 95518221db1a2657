package io.jalrivik.basic.rest.domain;

public enum DeliverySupportedAreaType {
    WORLD_WIDE, COUNTRY_WIDE, STATE_SPECIFIC, CITY_SPECIFIC, ZIPCODE_SPECIFIC, RADIUS_BASED, POLYGON_BASED
}
