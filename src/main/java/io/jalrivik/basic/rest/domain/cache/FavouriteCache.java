/*
 * Records a favourite as an int favouriteId plus product id and business store strings, as a Realm
 * object built either empty or from all three values at once. Getters and setters route through
 * realmGet$ and realmSet$, so a proxy subclass overriding them reads and writes the stored values
 * instead of the plain fields.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_jalrivik_basic_rest_domain_cache_FavouriteCacheRealmProxyInterface;

public class FavouriteCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_FavouriteCacheRealmProxyInterface{
    /**
     * An int defaulting to 0, so an object made with the empty constructor reports favouriteId 0
     * until setFavouriteId is called.
     */
    private int favouriteId;
    private String productId;
    private String businessStore;

    public FavouriteCache(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public FavouriteCache(int favouriteId, String productId, String businessStore){
        // Context injection comes first so that the three setters below act on a ready proxy when
        // the instance is one.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.setFavouriteId(favouriteId);
        this.setProductId(productId);
        this.setBusinessStore(businessStore);
    }

    public String getBusinessStore() {
        return realmGet$businessStore();
    }

    public int getFavouriteId() {
        return realmGet$favouriteId();
    }

    public String getProductId() {
        return realmGet$productId();
    }

    @Override
    public String realmGet$businessStore() {
        return businessStore;
    }

    @Override
    public int realmGet$favouriteId() {
        return favouriteId;
    }

    @Override
    public String realmGet$productId() {
        return productId;
    }

    @Override
    public void realmSet$businessStore(String businessStore) {
        this.businessStore = businessStore;
    }

    @Override
    public void realmSet$favouriteId(int favouriteId) {
        this.favouriteId = favouriteId;
    }

    @Override
    public void realmSet$productId(String productId) {
        this.productId = productId;
    }

    public void setBusinessStore(String businessStore) {
        realmSet$businessStore(businessStore);
    }

    public void setFavouriteId(int favouriteId) {
        realmSet$favouriteId(favouriteId);
    }

    public void setProductId(String productId) {
        realmSet$productId(productId);
    }

    @Override
    public String toString() {
        // The parts are joined with no separator between them, so favouriteId 7, productId p1 and
        // businessStore s1 give FavouriteCache{ favouriteId= 7'prodcutId=p1'BusinessStore=s1}.
        return "FavouriteCache{" +
                " favouriteId= "+realmGet$favouriteId()+"'"+
                "prodcutId="+realmGet$productId()+"'"+
                "BusinessStore="+realmGet$businessStore()+
                '}';
    }
}
