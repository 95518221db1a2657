/*
 * Realm-stored form of a backend ConsumerFavouriteProduct. The copying constructor wraps the
 * favourite's product info, variant and add-ons in their own cache objects, so the whole favourite
 * can be written to Realm as one object graph.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.jalrivik.basic.rest.domain.ConsumerFavouriteAddon;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteProduct;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.Getter;
import lombok.Setter;

/**
 * Cached favourite, one per product: saving a favourite of a product replaces the one stored.
 */
@Getter
@Setter
public class ConsumerFavouriteProductCache extends RealmObject {
    /**
     * The primary key is filled from the product info in the constructor, not from the favourite's
     * own id.
     */
    @PrimaryKey
    private String productId;
    private String id;
    private String label;
    private ConsumerFavouriteProductInfoCache productInfo;
    private ConsumerFavouriteVariantCache variant;
    private RealmList<ConsumerFavouriteAddonCache> addons;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public ConsumerFavouriteProductCache() {
    }

    /**
     * Copies a favourite from the backend. The product id is taken from its product info.
     */
    public ConsumerFavouriteProductCache(ConsumerFavouriteProduct favourite) {
        this.id = favourite.getId();
        this.label = favourite.getLabel();
        // Without product info both productId and productInfo stay null, so the favourite has no
        // primary key value.
        if (favourite.getProductInfo() != null) {
            this.productId = favourite.getProductInfo().getId();
            this.productInfo = new ConsumerFavouriteProductInfoCache(favourite.getProductInfo());
        }
        if (favourite.getVariant() != null) {
            this.variant = new ConsumerFavouriteVariantCache(favourite.getVariant());
        }
        // addons is always a list, empty when the backend sent none, so readers need no null
        // check.
        this.addons = new RealmList<>();
        if (favourite.getAddons() != null) {
            for (ConsumerFavouriteAddon addon : favourite.getAddons()) {
                this.addons.add(new ConsumerFavouriteAddonCache(addon));
            }
        }
    }
}
