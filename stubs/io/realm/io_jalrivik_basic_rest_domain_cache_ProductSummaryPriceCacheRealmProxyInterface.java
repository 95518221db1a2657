package io.realm;

import io.jalrivik.basic.rest.domain.cache.CurrencyCache;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for
 * ProductSummaryPriceCache: the accessors through which the real library's proxy subclass reads and
 * writes the stored fields. The in-memory Realm stores the model objects themselves, so these
 * accessors just read and write the model's own fields.
 */
public interface io_jalrivik_basic_rest_domain_cache_ProductSummaryPriceCacheRealmProxyInterface {
    CurrencyCache realmGet$currency();

    double realmGet$highest();

    double realmGet$lowest();

    void realmSet$currency(CurrencyCache currency);

    void realmSet$highest(double highest);

    void realmSet$lowest(double lowest);
}
