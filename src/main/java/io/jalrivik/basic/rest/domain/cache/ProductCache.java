/*
 * Realm-persisted copy of a single product's catalogue data. It holds scalar attributes, string
 * lists wrapped in RealmString, and links to nested cache objects for variants, add-ons,
 * additional info and nutrition. Lombok supplies the getters and setters.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.jalrivik.basic.util.helper.ProductAdditionalInfo;
import io.realm.RealmList;
import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProductCache extends RealmObject {
    private String productId;
    private String name;
    private String description;
    /**
     * Categories, tags and both image lists use the RealmString wrapper rather than
     * RealmList<String>, which the bundle cache uses for its images.
     */
    private RealmList<RealmString> categories;
    private double rating;
    private String image;
    private int comments;
    private double taxPercentage;
    private RealmList<RealmString> tags;
    private RealmList<RealmString> images;
    private RealmList<RealmString> thumbImages;
    private boolean deliverable;
    private boolean activeForKiosk;
    private boolean activeForOrderAhead;
    /**
     * Both flags start as false whenever a product is built without setting them.
     */
    private boolean alcoholicProduct = false;
    private boolean featured = false;
    /**
     * A single linked object rather than a list, so one variant cache is attached to each product.
     */
    private ProductVariantCache variants;
    private RealmList<ProductAddOnCache> addOns;
    /**
     * A RealmList can hold only Realm types or supported primitive types, so the helper class
     * stored here has to be one of them.
     */
    private RealmList<ProductAdditionalInfo> additionalInfo;
    private NutritionalInfoCache nutritionalInfo;

    public ProductCache() {
    }

    @Override
    public String toString() {
        // String concatenation calls toString on each nested list and linked object, so the output
        // grows with those children.
        return "ProductCache{productId='" + productId + "', name='" + name + "', description='"
                + description + "', categories=" + categories + ", rating=" + rating
                + ", image='" + image + "', comments=" + comments + ", taxPercentage="
                + taxPercentage + ", tags=" + tags + ", images=" + images
                + ", thumbImages=" + thumbImages + ", deliverable=" + deliverable
                + ", activeForKiosk=" + activeForKiosk + ", activeForOrderAhead="
                + activeForOrderAhead + ", alcoholicProduct=" + alcoholicProduct + ", featured="
                + featured + ", variants=" + variants + ", addOns=" + addOns
                + ", additionalInfo=" + additionalInfo + ", nutritionalInfo=" + nutritionalInfo
                + "}";
    }
}
