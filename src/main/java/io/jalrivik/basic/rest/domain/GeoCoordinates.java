package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Latitude and longitude of a store, used to open a maps link to a food truck.
 */
@Data
public class GeoCoordinates {
    private Double latitude;
    private Double longitude;
}
