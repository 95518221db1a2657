package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * A card saved for the customer, as listed by the card-on-file call.
 */
@Data
public class CardOnFileItem {
    private String cardId;
    private String maskedCardNumber;
    private String expirationDate;
    private String processor;
    private String processorLogoUrl;
    private String gatewayProviderId;
}
