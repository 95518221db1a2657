package io.jalrivik.basic.rest.domain;

import java.util.Map;

import lombok.Data;

/**
 * The store-front message shown while purchases are disabled, one text per language code.
 */
@Data
public class PurchaseDisabledValue {
    private Map<String, String> text;
}
