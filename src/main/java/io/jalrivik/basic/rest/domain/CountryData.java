package io.jalrivik.basic.rest.domain;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A country of the dialling-code list (asset country_codes/country-codes.json, read with Jackson).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountryData {
    private String name;
    @JsonAlias("dial_code")
    private String dialCode;
}
