/*
 * Stores a postal code record, made of a long id, a numeric postal code and the suburb, state and
 * country strings, as a Realm object. It is built only through the empty constructor and then
 * filled field by field with the setters, each of which calls realmSet$ so a proxy subclass can
 * take the write; the getters read back through realmGet$ in the same way. The class defines no
 * toString.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_jalrivik_basic_rest_domain_cache_PostalCodeCacheRealmProxyInterface;

public class PostalCodeCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_PostalCodeCacheRealmProxyInterface{
    /**
     * Primitive long, so an unset id reads 0.
     */
    private long id;
    /**
     * Held as a long, so leading zeros do not survive: a code written 0800 is stored and read back
     * as 800.
     */
    private long postalCode;
    private String suburb;
    private String state;
    /**
     * Suburb, state and country are independent strings; nothing here ties them to postalCode or
     * checks that they agree.
     */
    private String country;

    public PostalCodeCache() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getCountry() {
        return realmGet$country();
    }

    public long getId() {
        return realmGet$id();
    }

    public long getPostalCode() {
        return realmGet$postalCode();
    }

    public String getState() {
        return realmGet$state();
    }

    public String getSuburb() {
        return realmGet$suburb();
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public long realmGet$postalCode() {
        return postalCode;
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    @Override
    public String realmGet$suburb() {
        return suburb;
    }

    @Override
    public void realmSet$country(String country) {
        this.country = country;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$postalCode(long postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public void realmSet$state(String state) {
        this.state = state;
    }

    @Override
    public void realmSet$suburb(String suburb) {
        this.suburb = suburb;
    }

    public void setCountry(String country) {
        realmSet$country(country);
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public void setPostalCode(long postalCode) {
        realmSet$postalCode(postalCode);
    }

    public void setState(String state) {
        realmSet$state(state);
    }

    public void setSuburb(String suburb) {
        realmSet$suburb(suburb);
    }
}
