package io.jalrivik.basic.rest.domain;

import java.util.List;

import lombok.Data;

/**
 * An add-on (plugin) activated for a store, with its settings.
 */
@Data
public class BusinessAddOnActivation {
    private String addOnId;
    private List<AdditionalInfo> additionalInfos;
}
