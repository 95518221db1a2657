package io.jalrivik.basic.rest;

import java.util.Map;

import lombok.Data;

/**
 * A store-front config value holding one text per language code ("en", "es", ...), parsed with Gson
 * from the value of an additional-info entry.
 */
@Data
public class Message {
    private Map<String, String> text;
}
