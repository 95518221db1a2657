/*
 * Pairs a group id with a double price as a Realm object, built only through the no-argument
 * constructor and then the two setters. Accessors pass through realmGet$ and realmSet$ so a proxy
 * subclass can answer from stored data.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_jalrivik_basic_rest_domain_cache_DurationGroupRealmProxyInterface;

public class DurationGroup extends RealmObject implements io_jalrivik_basic_rest_domain_cache_DurationGroupRealmProxyInterface {
    private String groupId;
    /**
     * Being a primitive double, price reads 0.0 until setPrice is called, so an unset price looks
     * the same as a price of zero.
     */
    private double price;


    public DurationGroup() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getGroupId() {
        return realmGet$groupId();
    }

    public double getPrice() {
        return realmGet$price();
    }


    @Override
    public String realmGet$groupId() {
        return groupId;
    }

    @Override
    public double realmGet$price() {
        return price;
    }

    @Override
    public void realmSet$groupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void realmSet$price(double price) {
        this.price = price;
    }


    public void setGroupId(String groupId) {
        realmSet$groupId(groupId);
    }

    public void setPrice(double price) {
        realmSet$price(price);
    }

}
