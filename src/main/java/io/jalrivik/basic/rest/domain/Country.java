package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Delivery address form settings of a country (asset delivery_configurations/country_delivery_ui.json):
 * what the country calls a city, state and zip code, and whether the city is typed in.
 */
@Data
public class Country {
    private String code;
    private String name;
    private String cityAka;
    private String stateAka;
    private String zipCodeAka;
    private boolean cityEditableCountry;
}
