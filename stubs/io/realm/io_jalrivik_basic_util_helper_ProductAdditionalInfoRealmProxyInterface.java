package io.realm;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for
 * ProductAdditionalInfo: the accessors through which the real library's proxy subclass reads and
 * writes the stored fields. The in-memory Realm stores the model objects themselves, so these
 * accessors just read and write the model's own fields.
 */
public interface io_jalrivik_basic_util_helper_ProductAdditionalInfoRealmProxyInterface {
    String realmGet$description();

    String realmGet$name();

    void realmSet$description(String value);

    void realmSet$name(String value);
}
