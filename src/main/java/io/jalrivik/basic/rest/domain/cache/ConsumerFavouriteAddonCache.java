/*
 * Realm-stored copy of one add-on of a favourite, filled from a backend ConsumerFavouriteAddon.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.jalrivik.basic.rest.domain.ConsumerFavouriteAddon;
import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/**
 * Cached add-on of a favourite: sub-type SKU, add-on name and type name.
 */
@Getter
@Setter
public class ConsumerFavouriteAddonCache extends RealmObject {
    private String id;
    private String addonName;
    private String addonTypeName;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public ConsumerFavouriteAddonCache() {
    }

    /**
     * addon must be non-null; its three fields are copied as they are.
     */
    public ConsumerFavouriteAddonCache(ConsumerFavouriteAddon addon) {
        this.id = addon.getId();
        this.addonName = addon.getAddonName();
        this.addonTypeName = addon.getAddonTypeName();
    }
}
