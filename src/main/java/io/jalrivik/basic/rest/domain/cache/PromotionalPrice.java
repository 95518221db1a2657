/*
 * Holds a promotional amount with its start and expiry dates as a Realm object, referenced by both
 * ProductSummaryCache and ProductVariantTypeCache. The public getters and setters delegate to
 * realmGet$ and realmSet$ accessors, which a managed proxy overrides.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.io_jalrivik_basic_rest_domain_cache_PromotionalPriceRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class PromotionalPrice extends RealmObject implements io_jalrivik_basic_rest_domain_cache_PromotionalPriceRealmProxyInterface {

    /**
     * Dates are kept as strings and never parsed here, so any format is stored unchanged and the
     * order of start and expiry is not checked.
     */
    private String startDate;
    private String expiryDate;
    /**
     * Primitive double, so an amount that was never set reads as 0.0 rather than null.
     */
    private double amount;

    public PromotionalPrice() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public double getAmount() {
        return realmGet$amount();
    }

    public String getExpiryDate() {
        return realmGet$expiryDate();
    }

    public String getStartDate() {
        return realmGet$startDate();
    }

    @Override
    public double realmGet$amount() {
        return amount;
    }

    @Override
    public String realmGet$expiryDate() {
        return expiryDate;
    }

    @Override
    public String realmGet$startDate() {
        return startDate;
    }

    @Override
    public void realmSet$amount(double amount) {
        this.amount = amount;
    }

    @Override
    public void realmSet$expiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public void realmSet$startDate(String startDate) {
        this.startDate = startDate;
    }

    public void setAmount(double amount) {
        realmSet$amount(amount);
    }

    public void setExpiryDate(String expiryDate) {
        realmSet$expiryDate(expiryDate);
    }

    public void setStartDate(String startDate) {
        realmSet$startDate(startDate);
    }
}
