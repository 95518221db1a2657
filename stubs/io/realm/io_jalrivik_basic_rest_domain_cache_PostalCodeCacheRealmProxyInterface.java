package io.realm;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for PostalCodeCache:
 * the accessors through which the real library's proxy subclass reads and writes the stored fields.
 * The in-memory Realm stores the model objects themselves, so these accessors just read and write
 * the model's own fields.
 */
public interface io_jalrivik_basic_rest_domain_cache_PostalCodeCacheRealmProxyInterface {
    String realmGet$country();

    long realmGet$id();

    long realmGet$postalCode();

    String realmGet$state();

    String realmGet$suburb();

    void realmSet$country(String country);

    void realmSet$id(long id);

    void realmSet$postalCode(long postalCode);

    void realmSet$state(String state);

    void realmSet$suburb(String suburb);
}
