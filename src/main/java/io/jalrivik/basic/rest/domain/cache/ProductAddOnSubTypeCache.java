/*
 * Holds one selectable option within an add-on type: name, sku, description, a defaultSelection
 * flag and a linked ProductPriceCache price object. It is the bottom level of the tree that runs
 * from ProductAddOnCache through ProductAddOnTypeCache to this class, and it links to a price
 * object rather than holding a plain number. Access goes through realmGet$ and realmSet$ so a
 * proxy subclass can supply stored values, the linked price included.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_jalrivik_basic_rest_domain_cache_ProductAddOnSubTypeCacheRealmProxyInterface;

public class ProductAddOnSubTypeCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_ProductAddOnSubTypeCacheRealmProxyInterface{
    private String name;
    private String sku;
    /**
     * A reference to another Realm object, null until setPrice is called on an instance made with
     * new.
     */
    private ProductPriceCache price;
    /**
     * False by default, so an option counts as not preselected unless the flag is set.
     */
    private boolean defaultSelection;
    private String description;

    public ProductAddOnSubTypeCache(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getName() {
        return realmGet$name();
    }

    public ProductPriceCache getPrice() {
        return realmGet$price();
    }

    public String getSku() {
        return realmGet$sku();
    }

    public boolean isDefaultSelection() {
        return realmGet$defaultSelection();
    }

    @Override
    public boolean realmGet$defaultSelection() {
        return defaultSelection;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public ProductPriceCache realmGet$price() {
        return price;
    }

    @Override
    public String realmGet$sku() {
        return sku;
    }

    @Override
    public void realmSet$defaultSelection(boolean defaultSelection) {
        this.defaultSelection = defaultSelection;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$price(ProductPriceCache price) {
        this.price = price;
    }

    @Override
    public void realmSet$sku(String sku) {
        this.sku = sku;
    }

    public void setDefaultSelection(boolean defaultSelection) {
        realmSet$defaultSelection(defaultSelection);
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setPrice(ProductPriceCache price) {
        realmSet$price(price);
    }

    public void setSku(String sku) {
        realmSet$sku(sku);
    }

    @Override
    public String toString() {
        // The price prints through its own toString; with name x, sku s1, no price,
        // defaultSelection true and description d the result is ProductAddOnSubType{name='x',
        // sku='s1', price=null', defaultSelection=true', description='d'}.
        return "ProductAddOnSubType{" +
                "name='" + realmGet$name() + '\'' +
                ", sku='" + realmGet$sku() + '\'' +
                ", price=" + realmGet$price() +
                "', defaultSelection=" + realmGet$defaultSelection() +
                "', description='" + realmGet$description() + '\'' +
                '}';
    }
}
