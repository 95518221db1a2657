package io.jalrivik.basic.rest.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The variant of a favourite: the variant type SKU, the variant name and the variant type name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsumerFavouriteVariant {
    private String id;
    private String name;
    private String variantTypeName;
}
