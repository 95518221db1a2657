package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * One detailed error inside an ErrorResponse. For a stock error the correlation id is the product id and the variant SKU joined by "|".
 */
@Data
public class ErrorMessage {
    private ErrorMessageType type;
    private String correlationId;

    /**
     * Kinds of detailed error.
     */
    public enum ErrorMessageType {
        PRODUCT_STOCK_INSUFFICIENT
    }
}
