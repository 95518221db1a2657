package io.jalrivik.basic.rest.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A currency: ISO code and display symbol.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Currency {
    private String code;
    private String symbol;
}
