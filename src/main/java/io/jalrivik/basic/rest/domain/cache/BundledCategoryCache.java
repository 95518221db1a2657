package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/**
 * A category offered in a bundle: how many of its products must and may be chosen, and which of
 * its products the bundle leaves out. A bound of 0 means no limit.
 */
@Getter
@Setter
public class BundledCategoryCache extends RealmObject {
    private Long id;
    private String categoryId;
    private Integer minSelectionRequired;
    private Integer maxSelectionAllowed;
    private RealmList<BundledProductCache> excludedProducts;

    public BundledCategoryCache() {
    }
}
