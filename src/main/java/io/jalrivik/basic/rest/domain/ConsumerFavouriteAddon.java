package io.jalrivik.basic.rest.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An add-on of a favourite product: the add-on sub-type SKU, the add-on name and its type name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsumerFavouriteAddon {
    private String id;
    private String addonName;
    private String addonTypeName;
}
