package io.jalrivik.basic.rest.domain;

import java.util.List;

import lombok.Data;

/**
 * A product the consumer saved as a favourite, with the chosen variant and add-ons.
 */
@Data
public class ConsumerFavouriteProduct {
    private String id;
    private String label;
    private ConsumerFavouriteProductInfo productInfo;
    private ConsumerFavouriteVariant variant;
    private List<ConsumerFavouriteAddon> addons;
}
