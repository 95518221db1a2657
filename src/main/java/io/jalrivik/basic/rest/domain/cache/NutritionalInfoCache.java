/*
 * Groups a description with a RealmList of NutritionalElementCache entries, forming one level of
 * nesting in the cached data. The raw realmGet$ and realmSet$ methods take and return an untyped
 * RealmList, and the public getter and setter put the NutritionalElementCache element type on top;
 * all access goes through the raw methods so a proxy subclass can supply the stored list.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_jalrivik_basic_rest_domain_cache_NutritionalInfoCacheRealmProxyInterface;

public class NutritionalInfoCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_NutritionalInfoCacheRealmProxyInterface{
    private String description;
    /**
     * Null until setNutritionalElements is called on an instance made with new, so readers of the
     * list must allow for null.
     */
    private RealmList<NutritionalElementCache> nutritionalElements;

    public NutritionalInfoCache(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getDescription() {
        return realmGet$description();
    }

    public RealmList<NutritionalElementCache> getNutritionalElements() {
        return realmGet$nutritionalElements();
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public RealmList realmGet$nutritionalElements() {
        return nutritionalElements;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$nutritionalElements(RealmList nutritionalElements) {
        // On an unmanaged instance the caller's list itself is kept, so later changes to that list
        // show through the getter.
        this.nutritionalElements = nutritionalElements;
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setNutritionalElements(RealmList<NutritionalElementCache> nutritionalElements) {
        realmSet$nutritionalElements(nutritionalElements);
    }

    @Override
    public String toString() {
        // The list prints through its own toString, or as null when unset.
        return "NutritionalInfoCache{" +
                "description='" + realmGet$description() + '\'' +
                ", nutritionalElements=" + realmGet$nutritionalElements() +
                '}';
    }
}
