package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Link to the page where the customer manages saved cards.
 */
@Data
public class CofManagementLinkResponse {
    private String manageUrl;
}
