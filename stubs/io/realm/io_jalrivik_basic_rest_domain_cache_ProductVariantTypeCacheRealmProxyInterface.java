package io.realm;

import io.jalrivik.basic.rest.domain.cache.ProductPriceCache;
import io.jalrivik.basic.rest.domain.cache.PromotionalPrice;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for
 * ProductVariantTypeCache: the accessors through which the real library's proxy subclass reads and
 * writes the stored fields. The in-memory Realm stores the model objects themselves, so these
 * accessors just read and write the model's own fields.
 */
public interface io_jalrivik_basic_rest_domain_cache_ProductVariantTypeCacheRealmProxyInterface {
    String realmGet$description();

    RealmList realmGet$disabledGroups();

    RealmList realmGet$durationGroupPrices();

    boolean realmGet$isVisible();

    String realmGet$name();

    ProductPriceCache realmGet$price();

    PromotionalPrice realmGet$promotionalPrice();

    String realmGet$sku();

    void realmSet$description(String description);

    void realmSet$disabledGroups(RealmList disabledGroups);

    void realmSet$durationGroupPrices(RealmList durationGroupPrices);

    void realmSet$isVisible(boolean isVisible);

    void realmSet$name(String name);

    void realmSet$price(ProductPriceCache price);

    void realmSet$promotionalPrice(PromotionalPrice promotionalPrice);

    void realmSet$sku(String sku);
}
