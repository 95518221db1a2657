package io.jalrivik.basic.rest.domain;

import java.util.List;

import lombok.Data;

/**
 * Store-front settings: named config entries and whether product prices are shown with tax.
 */
@Data
public class StoreFrontConfigurations {
    private List<AdditionalInfo> configs;
    private boolean showTaxInclusiveProductPrices;
}
