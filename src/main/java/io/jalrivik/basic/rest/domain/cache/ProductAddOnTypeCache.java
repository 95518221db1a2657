/*
 * Represents one option type inside an add-on, carrying a name, a description and a RealmList of
 * ProductAddOnSubTypeCache choices; ProductAddOnCache holds a list of these. The raw
 * realmGet$subTypes and realmSet$subTypes use an untyped RealmList, and getSubTypes and
 * setSubTypes give it the element type; all access passes through the raw methods so a proxy
 * subclass can serve stored values.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_jalrivik_basic_rest_domain_cache_ProductAddOnTypeCacheRealmProxyInterface;

public class ProductAddOnTypeCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_ProductAddOnTypeCacheRealmProxyInterface{
    private String  name;
    /**
     * Null until set on an instance made with new, so an unset type has no sub-type list rather
     * than an empty one.
     */
    private RealmList<ProductAddOnSubTypeCache> subTypes;
    private String description;

    public ProductAddOnTypeCache(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getName() {
        return realmGet$name();
    }

    public RealmList<ProductAddOnSubTypeCache> getSubTypes() {
        return realmGet$subTypes();
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList realmGet$subTypes() {
        return subTypes;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$subTypes(RealmList subTypes) {
        this.subTypes = subTypes;
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setSubTypes(RealmList<ProductAddOnSubTypeCache> subTypes) {
        realmSet$subTypes(subTypes);
    }

    @Override
    public String toString() {
        // The sub-type list prints through its own toString, or as null when unset.
        return "ProductAddOnType{" +
                "name='" + realmGet$name() + '\'' +
                ", subTypes=" + realmGet$subTypes() +
                ", description='" + realmGet$description() + '\'' +
                '}';
    }
}
