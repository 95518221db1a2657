/*
 * Holds a copy of a consumer's favourite variant (id, name and variant type name) as a Realm
 * object, filled either from a ConsumerFavouriteVariant or from the three strings directly. The
 * public getters and setters do not touch the fields themselves but call the realmGet$ and
 * realmSet$ methods, so when the instance is a RealmObjectProxy subclass its overrides of those
 * methods serve the values; the fields carry data only for an instance made with new.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.jalrivik.basic.rest.domain.ConsumerFavouriteVariant;
import io.realm.RealmObject;
import io.realm.io_jalrivik_basic_rest_domain_cache_ConsumerFavouriteVariantCacheRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ConsumerFavouriteVariantCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_ConsumerFavouriteVariantCacheRealmProxyInterface {

    private String id;
    private String name;
    private String variantTypeName;

    public ConsumerFavouriteVariantCache() {
        // The context is injected before any setter runs, so on a proxy instance the setters below
        // already have the object context they work against.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public ConsumerFavouriteVariantCache(ConsumerFavouriteVariant variant) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Values are copied one by one from the variant; a null variant throws
        // NullPointerException here, before any field is set.
        setId(variant.getId());
        setName(variant.getName());
        setVariantTypeName(variant.getVariantTypeName());
    }

    public ConsumerFavouriteVariantCache(String id, String name, String variantTypeName) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Values are stored as given with no check, so null strings stay null.
        setId(id);
        setName(name);
        setVariantTypeName(variantTypeName);
    }

    public String getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getVariantTypeName() {
        return realmGet$variantTypeName();
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$variantTypeName() {
        return variantTypeName;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$variantTypeName(String variantTypeName) {
        this.variantTypeName = variantTypeName;
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setVariantTypeName(String variantTypeName) {
        realmSet$variantTypeName(variantTypeName);
    }

    @Override
    public String toString() {
        return "ConsumerFavouriteVariantCache{" +
                "id='" + realmGet$id() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", variantTypeName='" + realmGet$variantTypeName() + '\'' +
                '}';
    }
}
