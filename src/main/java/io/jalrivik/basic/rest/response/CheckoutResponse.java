/*
 * Plain data holder for the result of a checkout call. Each field is written through its setter
 * and read back through its getter, with no checks or derived values between them. Lists and
 * nested objects are stored as the same references that were passed in. The class also nests an
 * order-status enum.
 */
package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.ApiLink;
import io.jalrivik.basic.rest.domain.CashDiscount;
import io.jalrivik.basic.rest.domain.Currency;
import io.jalrivik.basic.rest.domain.DeliveryGatewayInfo;

import java.util.List;

public class CheckoutResponse {
    /**
     * Holds 0.0 until it is set, so a zero total cannot be told apart from a total that was never
     * filled in.
     */
    private double totalAmount;
    private String transactionId;
    private Currency currency;
    private String orderNumber;
    private String paymentMethod;
    private String collectionMethod;
    /**
     * The setter stores the caller's list reference itself, so later changes the caller makes to
     * that list show through getLinks().
     */
    private List<ApiLink> links;
    private CashDiscount cashDiscount;
    private DeliveryGatewayInfo deliveryGatewayInfo;

    public CashDiscount getCashDiscount() {
        return cashDiscount;
    }

    public String getCollectionMethod() {
        return collectionMethod;
    }

    public Currency getCurrency() {
        return currency;
    }

    public DeliveryGatewayInfo getDeliveryGatewayInfo() {
        return deliveryGatewayInfo;
    }

    public List<ApiLink> getLinks() {
        return links;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setCashDiscount(CashDiscount cashDiscount) {
        this.cashDiscount = cashDiscount;
    }

    public void setCollectionMethod(String collectionMethod) {
        this.collectionMethod = collectionMethod;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setDeliveryGatewayInfo(DeliveryGatewayInfo deliveryGatewayInfo) {
        this.deliveryGatewayInfo = deliveryGatewayInfo;
    }

    public void setLinks(List<ApiLink> links) {
        this.links = links;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Prints only links, totalAmount, transactionId and currency, and leaves out the order number,
     * payment and collection methods, discount and delivery info. Nested objects appear through
     * their own toString.
     */
    @Override
    public String toString() {
        return "CheckoutResponse{" +
                "links=" + links +
                ", totalAmount=" + totalAmount +
                ", transactionId='" + transactionId + '\'' +
                ", currency=" + currency +
                '}';
    }

    /**
     * Nested static enum, named from outside as CheckoutResponse.PurchaseOrderStatus. Its ordinals
     * follow declaration order, from PENDING at 0 to TEMPORARY at 5, so reordering the constants
     * changes ordinal() and compareTo results.
     */
    public enum PurchaseOrderStatus {
        PENDING, COMPLETED, ACCEPTED, READY, REJECTED, TEMPORARY
    }
}
