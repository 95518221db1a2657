package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A legal link of the store, for example name "Refund.Policy.Link" with the URL as value.
 */
@Data
public class LegalConfig {
    private String name;
    private String value;
}
