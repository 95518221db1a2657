package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * The PayPal SDK's payment confirmation JSON; response.id is the PayPal payment id.
 */
@Data
public class PayPalPaymentMainResponse {
    private Response response;

    @Data
    public static class Response {
        private String id;
    }
}
