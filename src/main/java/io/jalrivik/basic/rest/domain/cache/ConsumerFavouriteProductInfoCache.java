/*
 * Realm-stored copy of the product of a favourite, filled field by field from a backend
 * ConsumerFavouriteProductInfo.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.jalrivik.basic.rest.domain.ConsumerFavouriteProductInfo;
import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/**
 * Cached product of a favourite: id, name and image URL.
 */
@Getter
@Setter
public class ConsumerFavouriteProductInfoCache extends RealmObject {
    private String id;
    private String name;
    private String imageUrl;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public ConsumerFavouriteProductInfoCache() {
    }

    /**
     * info must be non-null; ConsumerFavouriteProductCache calls this only after checking that.
     */
    public ConsumerFavouriteProductInfoCache(ConsumerFavouriteProductInfo info) {
        this.id = info.getId();
        this.name = info.getName();
        this.imageUrl = info.getImageUrl();
    }
}
