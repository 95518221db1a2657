/*
 * Stores a currency together with a lowest and a highest price as a Realm object, the price shape
 * that ProductSummaryCache refers to. The public getters and setters call realmGet$ and realmSet$
 * accessors, which read the fields on an unmanaged instance and are overridden by a managed proxy.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.io_jalrivik_basic_rest_domain_cache_ProductSummaryPriceCacheRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ProductSummaryPriceCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_ProductSummaryPriceCacheRealmProxyInterface {

    private CurrencyCache currency;
    /**
     * Nothing ties lowest to highest, so setLowest(20) followed by setHighest(10) stores both
     * values as given.
     */
    private double lowest;
    private double highest;


    public ProductSummaryPriceCache() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public CurrencyCache getCurrency() {
        return realmGet$currency();
    }

    public double getHighest() {
        return realmGet$highest();
    }

    public double getLowest() {
        return realmGet$lowest();
    }

    @Override
    public CurrencyCache realmGet$currency() {
        return currency;
    }

    @Override
    public double realmGet$highest() {
        return highest;
    }

    @Override
    public double realmGet$lowest() {
        return lowest;
    }

    @Override
    public void realmSet$currency(CurrencyCache currency) {
        this.currency = currency;
    }

    @Override
    public void realmSet$highest(double highest) {
        this.highest = highest;
    }

    @Override
    public void realmSet$lowest(double lowest) {
        this.lowest = lowest;
    }

    public void setCurrency(CurrencyCache currency) {
        realmSet$currency(currency);
    }

    public void setHighest(double highest) {
        realmSet$highest(highest);
    }

    public void setLowest(double lowest) {
        realmSet$lowest(lowest);
    }

    /**
     * Printed under the label ProductPrice, with the currency rendered by its own toString, or as
     * null if it was never set.
     */
    @Override
    public String toString() {
        return "ProductPrice{" +
                "currency=" + realmGet$currency() +
                ", lowest=" + realmGet$lowest() +
                ", highest=" + realmGet$highest() +
                '}';
    }
}
