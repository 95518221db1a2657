package io.realm;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for
 * PromotionalPrice: the accessors through which the real library's proxy subclass reads and writes
 * the stored fields. The in-memory Realm stores the model objects themselves, so these accessors
 * just read and write the model's own fields.
 */
public interface io_jalrivik_basic_rest_domain_cache_PromotionalPriceRealmProxyInterface {
    double realmGet$amount();

    String realmGet$expiryDate();

    String realmGet$startDate();

    void realmSet$amount(double amount);

    void realmSet$expiryDate(String expiryDate);

    void realmSet$startDate(String startDate);
}
