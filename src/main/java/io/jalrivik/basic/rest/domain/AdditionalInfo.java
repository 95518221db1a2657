package io.jalrivik.basic.rest.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One named config entry of a store (store-front configs, order-ahead configs, add-on info). The
 * value is text; some entries hold JSON that callers parse further.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdditionalInfo {
    private String name;
    private String value;
}
