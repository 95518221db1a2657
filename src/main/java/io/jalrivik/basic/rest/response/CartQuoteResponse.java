/*
 * Lombok data object for a priced cart: @Data gives each of the fifteen fields a getter and
 * setter, and bases equals, hashCode and toString on all of them.
 */
package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.CashDiscount;
import io.jalrivik.basic.rest.domain.DeliveryChargeInfo;
import io.jalrivik.basic.rest.domain.DiscountAmount;
import io.jalrivik.basic.rest.domain.DiscountInfo;
import io.jalrivik.basic.rest.domain.FlatFee;
import io.jalrivik.basic.rest.domain.PurchaseHistoryPromoCode;
import io.jalrivik.basic.rest.domain.PurchaseOrderBundledItem;
import io.jalrivik.basic.rest.domain.PurchaseOrderItem;
import io.jalrivik.basic.rest.domain.PurchaseTippingAmount;
import io.jalrivik.basic.rest.domain.ServiceChargeInfo;
import io.jalrivik.basic.rest.domain.TaxCharge;
import io.jalrivik.basic.rest.domain.TaxInfo;
import io.jalrivik.basic.rest.request.DeliveryInfoRequest;

import java.util.List;

import lombok.Data;

/**
 * The bill for a cart (checkBill). It carries the same amounts as a PurchaseHistory, under the
 * same JSON names; the tax total comes as "tax" and is read through getTaxInfo.
 */
@Data
public class CartQuoteResponse {
    /**
     * Primitive doubles, so an amount that is never set reads as 0.0, not null.
     */
    private double subTotalAmount;
    private double totalAmount;
    /**
     * Lombok's getTax and setTax and the hand-written getTaxInfo and setTaxInfo all work on this
     * one field.
     */
    private TaxInfo tax;
    private List<TaxCharge> taxSummary;
    private ServiceChargeInfo serviceCharge;
    private DeliveryChargeInfo deliveryCharge;
    private DiscountInfo discount;
    private List<DiscountAmount> discounts;
    private PurchaseHistoryPromoCode promo;
    private PurchaseTippingAmount tip;
    private CashDiscount cashDiscount;
    private List<FlatFee> flatFees;
    private DeliveryInfoRequest deliveryInfo;
    private List<PurchaseOrderItem> purchaseEntries;
    private List<PurchaseOrderBundledItem> bundledPurchaseEntries;

    /**
     * Returns the same reference as getTax, or null when no tax was set.
     */
    public TaxInfo getTaxInfo() {
        return tax;
    }

    /**
     * Writes the field that setTax writes, so the later call of either wins.
     */
    public void setTaxInfo(TaxInfo taxInfo) {
        this.tax = taxInfo;
    }
}
