/*
 * Holds one nutrition entry as a name and a value, both strings, inside a Realm object;
 * NutritionalInfoCache keeps a list of these. Getters and setters go through realmGet$ and
 * realmSet$ so a proxy subclass can serve stored values.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_jalrivik_basic_rest_domain_cache_NutritionalElementCacheRealmProxyInterface;

public class NutritionalElementCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_NutritionalElementCacheRealmProxyInterface{
    private String name;
    /**
     * The value is a String, so nothing here parses or range-checks it; callers get back exactly
     * what was set.
     */
    private String value;

    public NutritionalElementCache(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getName() {
        return realmGet$name();
    }

    public String getValue() {
        return realmGet$value();
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setValue(String value) {
        realmSet$value(value);
    }

    @Override
    public String toString() {
        // Unset fields print as null inside the quotes.
        return "NutritionalElementCache{" +
                "name='" + realmGet$name() + '\'' +
                ", value='" + realmGet$value() + '\'' +
                '}';
    }
}
