package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Result of a payment gateway initialisation (Apriva and the acme-pgw gateway): the page to open.
 */
@Data
public class AprivaInitResponse {
    private String paymentUrl;
}
