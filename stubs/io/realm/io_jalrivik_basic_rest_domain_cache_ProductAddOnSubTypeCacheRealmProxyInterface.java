package io.realm;

import io.jalrivik.basic.rest.domain.cache.ProductPriceCache;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for
 * ProductAddOnSubTypeCache: the accessors through which the real library's proxy subclass reads and
 * writes the stored fields. The in-memory Realm stores the model objects themselves, so these
 * accessors just read and write the model's own fields.
 */
public interface io_jalrivik_basic_rest_domain_cache_ProductAddOnSubTypeCacheRealmProxyInterface {
    boolean realmGet$defaultSelection();

    String realmGet$description();

    String realmGet$name();

    ProductPriceCache realmGet$price();

    String realmGet$sku();

    void realmSet$defaultSelection(boolean defaultSelection);

    void realmSet$description(String description);

    void realmSet$name(String name);

    void realmSet$price(ProductPriceCache price);

    void realmSet$sku(String sku);
}
