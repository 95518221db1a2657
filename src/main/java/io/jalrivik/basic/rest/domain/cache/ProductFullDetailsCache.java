/*
 * Realm record that pairs a product summary cache with its full product cache under one string id.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProductFullDetailsCache extends RealmObject {
    private String id;
    private ProductSummaryCache productSummary;
    private ProductCache product;

    public ProductFullDetailsCache() {
    }

    @Override
    public String toString() {
        // The id field is not printed.
        return "ProductFullDetailsCache{productSummary=" + productSummary + ", product=" + product
                + "}";
    }
}
