/*
 * Describes one add-on group for a product: its name, whether it is mandatory, how many selections
 * are allowed and required, whether several may be picked, and a RealmList of
 * ProductAddOnTypeCache options. It sits above ProductAddOnTypeCache, which in turn holds
 * ProductAddOnSubTypeCache entries, so the three form a nested tree of cached options. Accessors
 * route through realmGet$ and realmSet$ so a proxy subclass can serve stored values.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_jalrivik_basic_rest_domain_cache_ProductAddOnCacheRealmProxyInterface;

public class ProductAddOnCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_ProductAddOnCacheRealmProxyInterface{
    private String name;
    /**
     * mandatory and minSelectionsRequired are stored separately and nothing here keeps them
     * consistent, so an add-on can be non-mandatory yet carry a minimum of 1.
     */
    private boolean mandatory;
    /**
     * Defaults to 0 on a new instance, below the default minimum of 1; nothing here checks that
     * the maximum is at least the minimum.
     */
    private int maxSelectionsAllowed;
    private int minSelectionsRequired;
    private RealmList<ProductAddOnTypeCache> types;
    /**
     * The field keeps its is prefix, so the raw accessors are realmGet$isMultiSelectable and
     * realmSet$isMultiSelectable, while the public pair is isMultiSelectable and
     * setMultiSelectable.
     */
    private boolean isMultiSelectable;

    public ProductAddOnCache(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The minimum is set through realmSet$ rather than the field, so on a proxy the write
        // reaches the proxy's override; a new instance therefore starts with minimum 1, maximum 0,
        // both flags false and types null.
        realmSet$minSelectionsRequired(1);
    }

    public int getMaxSelectionsAllowed() {
        return realmGet$maxSelectionsAllowed();
    }

    public int getMinSelectionsRequired() {
        return realmGet$minSelectionsRequired();
    }

    public String getName() {
        return realmGet$name();
    }

    public RealmList<ProductAddOnTypeCache> getTypes() {
        return realmGet$types();
    }

    public boolean isMandatory() {
        return realmGet$mandatory();
    }

    public boolean isMultiSelectable() {
        return realmGet$isMultiSelectable();
    }

    @Override
    public boolean realmGet$isMultiSelectable() {
        return isMultiSelectable;
    }

    @Override
    public boolean realmGet$mandatory() {
        return mandatory;
    }

    @Override
    public int realmGet$maxSelectionsAllowed() {
        return maxSelectionsAllowed;
    }

    @Override
    public int realmGet$minSelectionsRequired() {
        return minSelectionsRequired;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList realmGet$types() {
        return types;
    }

    @Override
    public void realmSet$isMultiSelectable(boolean isMultiSelectable) {
        this.isMultiSelectable = isMultiSelectable;
    }

    @Override
    public void realmSet$mandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    @Override
    public void realmSet$maxSelectionsAllowed(int maxSelectionsAllowed) {
        this.maxSelectionsAllowed = maxSelectionsAllowed;
    }

    @Override
    public void realmSet$minSelectionsRequired(int minSelectionsRequired) {
        this.minSelectionsRequired = minSelectionsRequired;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$types(RealmList types) {
        this.types = types;
    }

    public void setMandatory(boolean mandatory) {
        realmSet$mandatory(mandatory);
    }

    public void setMaxSelectionsAllowed(int maxSelectionsAllowed) {
        realmSet$maxSelectionsAllowed(maxSelectionsAllowed);
    }

    public void setMinSelectionsRequired(int minSelectionsRequired) {
        realmSet$minSelectionsRequired(minSelectionsRequired);
    }

    public void setMultiSelectable(boolean multiSelectable) {
        realmSet$isMultiSelectable(multiSelectable);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setTypes(RealmList<ProductAddOnTypeCache> types) {
        realmSet$types(types);
    }

    @Override
    public String toString() {
        return "ProductAddOnCache{" +
                "name='" + realmGet$name() + '\'' +
                ", mandatory=" + realmGet$mandatory() +
                ", maxSelectionsAllowed=" + realmGet$maxSelectionsAllowed() +
                ", minSelectionsRequired=" + realmGet$minSelectionsRequired() +
                ", types=" + realmGet$types() +
                ", isMultiSelectable=" + realmGet$isMultiSelectable() +
                '}';
    }
}
