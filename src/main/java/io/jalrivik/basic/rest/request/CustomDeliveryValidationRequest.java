/*
 * Address to check, posted as a JSON object whose keys are the field names below, each a plain
 * string.
 */
package io.jalrivik.basic.rest.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body of the delivery address check (checkLocation).
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class CustomDeliveryValidationRequest extends Request {
    private String line1;
    private String line2;
    private String city;
    private String state;
    private String zip;
    private String country;
}
