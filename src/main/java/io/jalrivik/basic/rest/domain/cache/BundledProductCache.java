package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/**
 * A product offered in a bundle, by product id.
 */
@Getter
@Setter
public class BundledProductCache extends RealmObject {
    private String productId;

    public BundledProductCache() {
    }
}
