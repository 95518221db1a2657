package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/**
 * The whole catalogue of a store as one sync returns it: categories with their products, and
 * product bundles. lastSyncDate is the server date sent back as If-Modified-Since next time.
 */
@Getter
@Setter
public class BusinessCategoryAll extends RealmObject {
    private String lastSyncDate;
    private RealmList<BusinessCategoryCache> categories;
    private RealmList<ProductBundleCache> productBundles;

    public BusinessCategoryAll() {
    }
}
