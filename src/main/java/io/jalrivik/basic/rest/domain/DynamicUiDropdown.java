package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * One option of a dynamic dropdown field.
 */
@Data
public class DynamicUiDropdown {
    private String value;
}
