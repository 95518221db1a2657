package io.jalrivik.basic.rest;

import lombok.Data;

/**
 * Product grid style from the order-ahead config; styleMode is "ADV1", "ADV2", "FLAT1" or another
 * value for the default grid.
 */
@Data
public class ProductGridStyle {
    private String styleMode;
}
