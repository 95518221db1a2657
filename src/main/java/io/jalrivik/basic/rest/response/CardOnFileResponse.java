package io.jalrivik.basic.rest.response;

import java.util.List;

import lombok.Data;

/**
 * The cards saved for the customer.
 */
@Data
public class CardOnFileResponse {
    private List<CardOnFileItem> cardOnFileItems;
}
