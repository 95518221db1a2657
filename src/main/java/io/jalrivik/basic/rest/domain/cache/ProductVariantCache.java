/*
 * Persists a named product variant and its list of variant types as a Realm object, each type held
 * as a ProductVariantTypeCache. The getters and setters go through realmGet$ and realmSet$
 * accessors, so a managed proxy can serve values from the database.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.io_jalrivik_basic_rest_domain_cache_ProductVariantCacheRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ProductVariantCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_ProductVariantCacheRealmProxyInterface {

    private String name;
    /**
     * Typed list of the variant's options; the raw realmSet$types below takes any RealmList, so
     * setTypes is the typed way to assign it.
     */
    private RealmList<ProductVariantTypeCache> types;

    public ProductVariantCache() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getName() {
        return realmGet$name();
    }

    public RealmList<ProductVariantTypeCache> getTypes() {
        return realmGet$types();
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList realmGet$types() {
        return types;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$types(RealmList types) {
        this.types = types;
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setTypes(RealmList<ProductVariantTypeCache> types) {
        realmSet$types(types);
    }

    /**
     * Printed under the label ProductVariant, with types rendered by the list's own toString;
     * ProductVariantTypeCache declares no toString override of its own.
     */
    @Override
    public String toString() {
        return "ProductVariant{" +
                "name='" + realmGet$name() + '\'' +
                ", types=" + realmGet$types() +
                '}';
    }
}
