package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Pick-up settings of a store.
 */
@Data
public class PickupSettings {
    private int minimumOrderPreparationTimeInMinutes;
}
