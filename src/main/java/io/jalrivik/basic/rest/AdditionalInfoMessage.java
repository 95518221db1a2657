package io.jalrivik.basic.rest;

import lombok.Data;

/**
 * A checkout-success message from the store-front config: a title and a text, each in English.
 */
@Data
public class AdditionalInfoMessage {
    private Message1 title;
    private Message1 text;

    @Data
    public static class Message1 {
        private String en;
    }
}
