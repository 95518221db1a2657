package io.jalrivik.basic.rest.domain.cache;

import java.util.Map;

import lombok.Data;

/**
 * A notice shown on a product page, parsed from the product's "AlertMessage" additional info:
 * title and text per language code, and style values such as "color".
 */
@Data
public class AlertMessage {
    private Map<String, String> title;
    private Map<String, String> text;
    private Map<String, Object> style;
}
