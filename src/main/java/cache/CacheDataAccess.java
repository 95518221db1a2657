package cache;

import android.util.Log;

import io.jalrivik.basic.rest.domain.cache.PostalCodeCache;
import io.jalrivik.basic.rest.domain.cache.ProductBundleCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The cached catalogue reads checkout needs, through one Realm instance. Results stay live and can
 * only be used on that instance's thread.
 */
public class CacheDataAccess {

    private static final String logTag = "CacheDataAccess";
    private Realm realm;

    public CacheDataAccess(Realm realm) {
        this.realm = realm;
    }

    public RealmResults<ProductCache> getAllProducts() {
        return realm.where(ProductCache.class).findAll();
    }

    /**
     * One row for each requested id that is cached; ids not in the cache are left out.
     */
    public RealmResults<ProductCache> getProductsByIds(String[] productIds) {

        Log.d(logTag, "Requested product caches for " + productIds.length + " items");

        return realm.where(ProductCache.class)
                .in("productId", productIds)
                .distinct("productId")
                .findAll();
    }

    public RealmResults<ProductBundleCache> getBundlesByIds(String[] bundleIds) {

        Log.d(logTag, "Requested bundle caches for " + bundleIds.length + " items");

        return realm.where(ProductBundleCache.class)
                .in("bundleId", bundleIds)
                .distinct("bundleId")
                .findAll();
    }

    /**
     * True while no postal code is cached, so the postal codes still have to be imported. A failed
     * query also answers true.
     */
    public boolean shouldLoadPostalCodes() {
        try {
            return realm.where(PostalCodeCache.class).findFirst() == null;
        } catch (Exception e) {
            Log.e(logTag, "Could not read the postal code cache", e);
            return true;
        }
    }
}
