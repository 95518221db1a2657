package io.jalrivik.basic.rest.domain;

import java.util.Map;

import lombok.Data;

/**
 * A delivery provider of the store, with its settings as name/value pairs.
 */
@Data
public class DeliveryProvider {
    private String id;
    private Map<String, String> additionalInfo;
}
