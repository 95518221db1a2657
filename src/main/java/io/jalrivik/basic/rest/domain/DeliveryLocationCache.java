package io.jalrivik.basic.rest.domain;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A delivery address kept in preferences for reuse, with a tag ("LAST_DELIVERY_LOCATION" or a
 * user label) and the id of the delivery area it was in.
 */
@Data
@NoArgsConstructor
public class DeliveryLocationCache {
    private String line1;
    private String line2;
    private String city;
    private String state;
    private String zip;
    private String country;
    private String tag;
    private String deliveryLocationId;

    public DeliveryLocationCache(DeliveryLocation location, String tag, String deliveryLocationId) {
        this.line1 = location.getLine1();
        this.line2 = location.getLine2();
        this.city = location.getCity();
        this.state = location.getState();
        this.zip = location.getZip();
        this.country = location.getCountry();
        this.tag = tag;
        this.deliveryLocationId = deliveryLocationId;
    }
}
