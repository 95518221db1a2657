/*
 * Wraps a single string in a Realm object so that lists of strings, such as the categories and
 * tags in ProductSummaryCache, can be stored as RealmList<RealmString>.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.io_jalrivik_basic_rest_domain_cache_RealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmString extends RealmObject implements io_jalrivik_basic_rest_domain_cache_RealmStringRealmProxyInterface {

    private String val;

    /**
     * No-argument constructor for creating instances without a value, as Realm does; val stays
     * null until it is set.
     */
    public RealmString() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Context injection must come before realmSet$val, because on a proxy that setter relies on
     * the injected context.
     */
    public RealmString(String val) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$val(val);
    }

    public String getVal() {
        return realmGet$val();
    }

    @Override
    public String realmGet$val() {
        return val;
    }

    @Override
    public void realmSet$val(String val) {
        this.val = val;
    }

    public void setVal(String val) {
        realmSet$val(val);
    }
}
