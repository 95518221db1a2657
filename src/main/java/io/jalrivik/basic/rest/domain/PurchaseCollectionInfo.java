package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Who collects a pick-up order and when it is asked for.
 */
@Data
public class PurchaseCollectionInfo {
    private String collectorName;
    private String requestedCollectionTime;
}
