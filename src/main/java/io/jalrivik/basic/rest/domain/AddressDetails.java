package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Address details of a store: its state (the store list shows and sorts stores by it) and its
 * map position.
 */
@Data
public class AddressDetails {
    private String state;
    private GeoCoordinates geoCoordinates;
}
