package io.jalrivik.basic.rest.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The product of a favourite: its id, name and image URL.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsumerFavouriteProductInfo {
    private String id;
    private String name;
    private String imageUrl;
}
