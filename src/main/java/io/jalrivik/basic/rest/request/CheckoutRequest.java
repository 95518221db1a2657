package io.jalrivik.basic.rest.request;

import io.jalrivik.basic.rest.domain.AppClient;
import io.jalrivik.basic.rest.domain.CheckoutBundledItem;
import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.PurchaseCollectionInfo;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Body of both the bill quote (checkBill) and the order itself. collectionMethod holds a
 * CollectionMethod name; deliveryInfo is set for delivery orders and collectionInfo for the
 * others.
 */
@Data
public class CheckoutRequest {
    private String externalTransactionId;
    private List<CheckoutItem> purchases;
    private List<CheckoutBundledItem> bundledPurchases;
    private String additionalComments;
    private String collectionMethod;
    private String paymentMethod;
    private String pickupMethodSubtype;
    private AppClient client;
    private String promoReservationId;
    private float tipAmount;
    private List<RedeemableRewards> redeemableRewards;
    private DeliveryInfoRequest deliveryInfo;
    private PurchaseCollectionInfo collectionInfo;
    private List<String> stampCardReservationIds;
    private Map<String, String> dynamicFields;

    /**
     * Ways an order reaches the customer.
     */
    public enum CollectionMethod {
        PICK_UP, DELIVER, DINE_IN
    }
}
