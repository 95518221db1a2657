/*
 * Realm-persisted price made of a linked currency cache and a double amount.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProductPriceCache extends RealmObject {

    private CurrencyCache currency;
    private double amount;

    public ProductPriceCache() {
    }

    @Override
    public String toString() {
        // The label printed here differs from the class name.
        return "ProductVariantPrice{currency=" + currency + ", amount=" + amount + "}";
    }
}
