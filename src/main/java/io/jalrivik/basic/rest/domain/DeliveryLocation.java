package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A delivery address as entered at checkout; country and state are codes or names depending on
 * the store's delivery range.
 */
@Data
public class DeliveryLocation {
    private String line1;
    private String line2;
    private String city;
    private String state;
    private String zip;
    private String country;
}
