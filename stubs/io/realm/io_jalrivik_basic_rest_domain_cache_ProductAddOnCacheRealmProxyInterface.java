package io.realm;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for
 * ProductAddOnCache: the accessors through which the real library's proxy subclass reads and writes
 * the stored fields. The in-memory Realm stores the model objects themselves, so these accessors
 * just read and write the model's own fields.
 */
public interface io_jalrivik_basic_rest_domain_cache_ProductAddOnCacheRealmProxyInterface {
    boolean realmGet$isMultiSelectable();

    boolean realmGet$mandatory();

    int realmGet$maxSelectionsAllowed();

    int realmGet$minSelectionsRequired();

    String realmGet$name();

    RealmList realmGet$types();

    void realmSet$isMultiSelectable(boolean isMultiSelectable);

    void realmSet$mandatory(boolean mandatory);

    void realmSet$maxSelectionsAllowed(int maxSelectionsAllowed);

    void realmSet$minSelectionsRequired(int minSelectionsRequired);

    void realmSet$name(String name);

    void realmSet$types(RealmList types);
}
