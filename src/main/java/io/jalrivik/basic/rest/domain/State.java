package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A state of a country (asset delivery_configurations/states/{country}.json).
 */
@Data
public class State {
    private String code;
    private String state;
}
