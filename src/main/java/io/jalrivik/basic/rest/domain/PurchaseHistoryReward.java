package io.jalrivik.basic.rest.domain;

import java.util.List;

import lombok.Data;

/**
 * A reward redeemed with a purchase: the campaign and the products it gave.
 */
@Data
public class PurchaseHistoryReward {
    private Campaign campaign;
    private List<PurchaseOrderItem> purchaseEntries;

    @Data
    public static class Campaign {
        private String campaignId;
        private String campaignTitle;
    }
}
