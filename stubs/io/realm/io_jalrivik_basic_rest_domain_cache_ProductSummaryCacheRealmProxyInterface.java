package io.realm;

import io.jalrivik.basic.rest.domain.cache.ProductSummaryPriceCache;
import io.jalrivik.basic.rest.domain.cache.PromotionalPrice;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for
 * ProductSummaryCache: the accessors through which the real library's proxy subclass reads and
 * writes the stored fields. The in-memory Realm stores the model objects themselves, so these
 * accessors just read and write the model's own fields.
 */
public interface io_jalrivik_basic_rest_domain_cache_ProductSummaryCacheRealmProxyInterface {
    RealmList realmGet$categories();

    int realmGet$comments();

    String realmGet$description();

    String realmGet$image();

    RealmList realmGet$links();

    String realmGet$name();

    ProductSummaryPriceCache realmGet$price();

    String realmGet$productId();

    PromotionalPrice realmGet$promotionalPrice();

    double realmGet$rating();

    RealmList realmGet$tags();

    double realmGet$taxPercentage();

    String realmGet$thumbImage();

    void realmSet$categories(RealmList categories);

    void realmSet$comments(int comments);

    void realmSet$description(String description);

    void realmSet$image(String image);

    void realmSet$links(RealmList links);

    void realmSet$name(String name);

    void realmSet$price(ProductSummaryPriceCache price);

    void realmSet$productId(String productId);

    void realmSet$promotionalPrice(PromotionalPrice promotionalPrice);

    void realmSet$rating(double rating);

    void realmSet$tags(RealmList tags);

    void realmSet$taxPercentage(double taxPercentage);

    void realmSet$thumbImage(String thumbImage);
}
