package io.jalrivik.basic.rest.request;

import io.jalrivik.basic.rest.domain.ConsumerFavouriteAddon;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteProductInfo;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteVariant;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body that saves a cart line as a favourite: a label, the product, its variant and add-ons.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ConsumerFavouriteProductRequest extends Request {
    private String label;
    private ConsumerFavouriteProductInfo productInfo;
    private ConsumerFavouriteVariant variant;
    private List<ConsumerFavouriteAddon> addons;
}
