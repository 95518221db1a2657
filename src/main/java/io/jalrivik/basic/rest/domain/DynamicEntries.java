package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A label and value the customer filled in for a store's dynamic checkout field.
 */
@Data
public class DynamicEntries {
    private String key;
    private String value;
}
