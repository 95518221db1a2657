/*
 * Holds one purchase record as a mutable bean. Every private field has a getter and a setter that
 * read or write it directly, with no validation, copying or derived values. Amounts such as
 * subtotal, total and product discount are plain doubles stored as given, so nothing here keeps
 * them consistent with the entries, taxes or charges. The tax field is the one piece of state with
 * two names: getTax/getTaxInfo and setTax/setTaxInfo all read or write it. Collections are kept by
 * reference, so changes made through a returned list show up in this object.
 */
package io.jalrivik.basic.rest.domain;

import io.jalrivik.basic.rest.request.DeliveryInfoRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseHistory {
    private String purchaseStatus;
    private String purchaseDate;
    /**
     * Primitive doubles start at 0.0, so an amount that was never set reads the same as a real
     * zero. The same holds for totalAmount and totalProductDiscountAmount.
     */
    private double subTotalAmount;
    /**
     * Backing field for both the tax and taxInfo accessor pairs; writing through either name
     * replaces the value the other returns.
     */
    private TaxInfo tax;
    private ServiceChargeInfo serviceCharge;
    private DeliveryChargeInfo deliveryCharge;
    private double totalAmount;
    private double totalProductDiscountAmount;
    /**
     * Starts null, unlike bundledPurchaseEntries, so callers must check for null until
     * setPurchaseEntries runs.
     */
    private List<PurchaseOrderItem> purchaseEntries;
    private String msisdn;
    private String orderNumber;
    private String transactionId;
    private String additionalComments;
    private List<Long> reservedRewardsIds;
    private String paymentMethod;
    private String paymentStatus;
    private CashDiscount cashDiscount;
    private List<FlatFee> flatFees;

    private String pickupMethodSubtype;

    private DeliveryInfoRequest deliveryInfo;
    private PurchaseCollectionInfo collectionInfo;
    private String collectionMethod;

    private PurchaseHistoryPromoCode promo;
    /**
     * Declared as the concrete ArrayList type, so setRewards accepts only an ArrayList or null,
     * not any List.
     */
    private ArrayList<PurchaseHistoryReward> rewards;


    private PurchaseTippingAmount tip;
    private List<DiscountAmount> discounts;
    private List<NotificationManagementEntry> notificationManagement;


    private DiscountInfo discount;

    private List<TaxCharge> taxSummary;
    private String externalTransactionId;
    private Currency currency;

    private List<DynamicEntries> dynamicEntries;

    /**
     * Defaults to Collections.emptyList(), so a record with no bundles returns an empty list
     * instead of null. That list is immutable and add on it throws UnsupportedOperationException,
     * so a caller that wants to append must first set a mutable list.
     */
    private List<PurchaseOrderBundledItem> bundledPurchaseEntries = Collections.emptyList();


    public String getAdditionalComments() {
        return additionalComments;
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes a list set earlier changes
     * this record too.
     */
    public List<PurchaseOrderBundledItem> getBundledPurchaseEntries() {
        return bundledPurchaseEntries;
    }

    public CashDiscount getCashDiscount() {
        return cashDiscount;
    }

    public PurchaseCollectionInfo getCollectionInfo() {
        return collectionInfo;
    }

    public String getCollectionMethod() {
        return collectionMethod;
    }

    public Currency getCurrency() {
        return currency;
    }

    public DeliveryChargeInfo getDeliveryCharge() {
        return deliveryCharge;
    }

    public DeliveryInfoRequest getDeliveryInfo() {
        return deliveryInfo;
    }

    public DiscountInfo getDiscount() {
        return discount;
    }

    public List<DiscountAmount> getDiscounts() {
        return discounts;
    }

    public List<DynamicEntries> getDynamicEntries() {
        return dynamicEntries;
    }

    public String getExternalTransactionId() {
        return externalTransactionId;
    }

    public List<FlatFee> getFlatFees() {
        return flatFees;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public List<NotificationManagementEntry> getNotificationManagement() {
        return notificationManagement;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPickupMethodSubtype() {
        return pickupMethodSubtype;
    }

    public PurchaseHistoryPromoCode getPromo() {
        return promo;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public List<PurchaseOrderItem> getPurchaseEntries() {
        return purchaseEntries;
    }

    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    public List<Long> getReservedRewardsIds() {
        return reservedRewardsIds;
    }

    public ArrayList<PurchaseHistoryReward> getRewards() {
        return rewards;
    }

    public ServiceChargeInfo getServiceCharge() {
        return serviceCharge;
    }

    public double getSubTotalAmount() {
        return subTotalAmount;
    }

    public TaxInfo getTax() {
        return tax;
    }

    /**
     * Alias of getTax that reads the same field; both names return the identical object.
     */
    public TaxInfo getTaxInfo() {
        return tax;
    }

    public List<TaxCharge> getTaxSummary() {
        return taxSummary;
    }

    public PurchaseTippingAmount getTip() {
        return tip;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getTotalProductDiscountAmount() {
        return totalProductDiscountAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAdditionalComments(String additionalComments) {
        this.additionalComments = additionalComments;
    }

    /**
     * Stores the given reference as is. Passing null replaces the empty default, after which
     * getBundledPurchaseEntries returns null.
     */
    public void setBundledPurchaseEntries(List<PurchaseOrderBundledItem> bundledPurchaseEntries) {
        this.bundledPurchaseEntries = bundledPurchaseEntries;
    }

    public void setCashDiscount(CashDiscount cashDiscount) {
        this.cashDiscount = cashDiscount;
    }

    public void setCollectionInfo(PurchaseCollectionInfo collectionInfo) {
        this.collectionInfo = collectionInfo;
    }

    public void setCollectionMethod(String collectionMethod) {
        this.collectionMethod = collectionMethod;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setDeliveryCharge(DeliveryChargeInfo deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public void setDeliveryInfo(DeliveryInfoRequest deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public void setDiscount(DiscountInfo discount) {
        this.discount = discount;
    }

    public void setDiscounts(List<DiscountAmount> discounts) {
        this.discounts = discounts;
    }

    public void setDynamicEntries(List<DynamicEntries> dynamicEntries) {
        this.dynamicEntries = dynamicEntries;
    }

    public void setExternalTransactionId(String externalTransactionId) {
        this.externalTransactionId = externalTransactionId;
    }

    public void setFlatFees(List<FlatFee> flatFees) {
        this.flatFees = flatFees;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setNotificationManagement(List<NotificationManagementEntry> notificationManagement) {
        this.notificationManagement = notificationManagement;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setPickupMethodSubtype(String pickupMethodSubtype) {
        this.pickupMethodSubtype = pickupMethodSubtype;
    }

    public void setPromo(PurchaseHistoryPromoCode promo) {
        this.promo = promo;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setPurchaseEntries(List<PurchaseOrderItem> purchaseEntries) {
        this.purchaseEntries = purchaseEntries;
    }

    public void setPurchaseStatus(String purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    public void setReservedRewardsIds(List<Long> reservedRewardsIds) {
        this.reservedRewardsIds = reservedRewardsIds;
    }

    /**
     * Takes an ArrayList rather than a List, matching the field type, so a list from List.of or
     * Arrays.asList cannot be passed here without copying it into an ArrayList.
     */
    public void setRewards(ArrayList<PurchaseHistoryReward> rewards) {
        this.rewards = rewards;
    }

    public void setServiceCharge(ServiceChargeInfo serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public void setSubTotalAmount(double subTotalAmount) {
        this.subTotalAmount = subTotalAmount;
    }

    /**
     * Writes the same field as setTaxInfo, so whichever of the two setters runs last wins.
     */
    public void setTax(TaxInfo tax) {
        this.tax = tax;
    }

    /**
     * Alias of setTax. For example, setTax(a) then setTaxInfo(b) leaves both getTax and getTaxInfo
     * returning b.
     */
    public void setTaxInfo(TaxInfo tax) {
        this.tax = tax;
    }

    public void setTaxSummary(List<TaxCharge> taxSummary) {
        this.taxSummary = taxSummary;
    }

    public void setTip(PurchaseTippingAmount tip) {
        this.tip = tip;
    }

    /**
     * Stored as given; nothing here recomputes it from subtotal, tax, charges, tip or discounts,
     * so callers must keep it consistent themselves.
     */
    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalProductDiscountAmount(double totalProductDiscountAmount) {
        this.totalProductDiscountAmount = totalProductDiscountAmount;
    }

    /**
     * transactionId and externalTransactionId are separate fields; setting one leaves the other
     * unchanged.
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
