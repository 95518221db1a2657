/*
 * Realm-persisted snapshot of a product bundle: its selection limits, pricing switch, display data
 * and lists of bundled products, categories and image strings. Lombok generates the accessors, and
 * the class holds no logic beyond a text dump.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProductBundleCache extends RealmObject {

    private String bundleId;
    private String name;
    /**
     * Boxed Integer, so a null limit can be stored alongside real numbers and stays distinct from
     * zero.
     */
    private Integer minSelectionRequired;
    private Integer maxSelectionAllowed;
    private boolean useBundlePrice;
    private float price;
    private String description;
    /**
     * Starts at Integer.MAX_VALUE, so a bundle never given a priority keeps the largest int.
     */
    private int priority = Integer.MAX_VALUE;
    private String createdDate;
    private String updatedDate;
    private boolean active;
    private RealmList<BundledProductCache> bundledProducts;
    private RealmList<String> images;
    private RealmList<BundledCategoryCache> bundledCategories;
    private boolean activeForOrderAhead;

    /**
     * Realm needs this public no-argument constructor to build instances when reading stored rows.
     */
    public ProductBundleCache() {
    }

    @Override
    public String toString() {
        // The three RealmList fields are left out of this text.
        return "ProductBundleCache{bundleId='" + bundleId + "', name='" + name
                + "', minSelectionRequired=" + minSelectionRequired + ", maxSelectionAllowed="
                + maxSelectionAllowed + ", useBundlePrice=" + useBundlePrice + ", price="
                + price + ", description='" + description + "', priority=" + priority
                + ", createdDate='" + createdDate + "', updatedDate='" + updatedDate
                + "', active=" + active + ", activeForOrderAhead=" + activeForOrderAhead + "}";
    }
}
