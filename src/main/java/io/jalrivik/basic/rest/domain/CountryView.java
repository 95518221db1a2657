package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A country of the delivery country list (asset delivery_configurations/countries.json).
 */
@Data
public class CountryView {
    private String code;
    private String name;
    private boolean cityEditableCountry;
}
