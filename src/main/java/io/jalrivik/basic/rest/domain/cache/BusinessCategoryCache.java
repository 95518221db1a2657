package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/**
 * A cached category with the full details of its products, in display order.
 */
@Getter
@Setter
public class BusinessCategoryCache extends RealmObject {
    private CategoryCache category;
    private RealmList<ProductFullDetailsCache> productsFullDetails;

    public BusinessCategoryCache() {
    }
}
