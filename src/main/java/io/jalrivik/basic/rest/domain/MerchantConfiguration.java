package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * One merchant setting of the asset merchant_configurations/merchant_settings.json.
 */
@Data
public class MerchantConfiguration {
    private String name;
    private String value;
}
