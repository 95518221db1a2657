package io.realm;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for
 * NutritionalInfoCache: the accessors through which the real library's proxy subclass reads and
 * writes the stored fields. The in-memory Realm stores the model objects themselves, so these
 * accessors just read and write the model's own fields.
 */
public interface io_jalrivik_basic_rest_domain_cache_NutritionalInfoCacheRealmProxyInterface {
    String realmGet$description();

    RealmList realmGet$nutritionalElements();

    void realmSet$description(String description);

    void realmSet$nutritionalElements(RealmList nutritionalElements);
}
