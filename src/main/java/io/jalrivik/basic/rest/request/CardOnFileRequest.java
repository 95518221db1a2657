package io.jalrivik.basic.rest.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body of a payment with a saved card: the id of the card on file.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class CardOnFileRequest extends Request {
    private String cardId;
}
