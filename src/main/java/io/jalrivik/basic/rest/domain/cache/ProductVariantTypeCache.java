/*
 * Describes one selectable option of a product variant as a Realm object. It holds a name, SKU,
 * description, regular and promotional price, a visibility flag, and two separate lists of
 * DurationGroup entries, one of priced groups and one of disabled groups. As in the other cache
 * classes, the public accessors delegate to realmGet$ and realmSet$ methods, which use the fields
 * directly on an unmanaged instance and are overridden by a managed proxy. The regular price uses
 * ProductPriceCache, not the ProductSummaryPriceCache range used for summaries.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.io_jalrivik_basic_rest_domain_cache_ProductVariantTypeCacheRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ProductVariantTypeCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_ProductVariantTypeCacheRealmProxyInterface {

    private String name;
    private String sku;
    private String description;
    /**
     * Regular price of this option; promotionalPrice beside it is a separate object, and the two
     * are never compared here.
     */
    private ProductPriceCache price;
    private PromotionalPrice promotionalPrice;
    /**
     * Exposed as isVisible and setVisible, while the accessor pair keeps the field name,
     * realmGet$isVisible and realmSet$isVisible. On an unmanaged instance it is false until set.
     */
    private boolean isVisible;
    /**
     * Both lists share the DurationGroup element type, and the caller decides which list a group
     * goes into, since nothing here moves entries between them.
     */
    private RealmList<DurationGroup> durationGroupPrices;
    private RealmList<DurationGroup> disabledGroups;

    /**
     * Performs the same context injection as the other cache classes, which a managed proxy needs
     * before its accessors are used.
     */
    public ProductVariantTypeCache() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getDescription() {
        return realmGet$description();
    }

    public RealmList<DurationGroup> getDisabledGroups() {
        return realmGet$disabledGroups();
    }

    public RealmList<DurationGroup> getDurationGroupPrices() {
        return realmGet$durationGroupPrices();
    }

    public String getName() {
        return realmGet$name();
    }

    public ProductPriceCache getPrice() {
        return realmGet$price();
    }

    public PromotionalPrice getPromotionalPrice() {
        return realmGet$promotionalPrice();
    }

    public String getSku() {
        return realmGet$sku();
    }

    public boolean isVisible() {
        return realmGet$isVisible();
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    /**
     * The raw return type comes from the proxy interface, and getDisabledGroups narrows it to
     * RealmList<DurationGroup> through an unchecked conversion.
     */
    @Override
    public RealmList realmGet$disabledGroups() {
        return disabledGroups;
    }

    @Override
    public RealmList realmGet$durationGroupPrices() {
        return durationGroupPrices;
    }

    @Override
    public boolean realmGet$isVisible() {
        return isVisible;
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
    public PromotionalPrice realmGet$promotionalPrice() {
        return promotionalPrice;
    }

    @Override
    public String realmGet$sku() {
        return sku;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$disabledGroups(RealmList disabledGroups) {
        this.disabledGroups = disabledGroups;
    }

    @Override
    public void realmSet$durationGroupPrices(RealmList durationGroupPrices) {
        this.durationGroupPrices = durationGroupPrices;
    }

    @Override
    public void realmSet$isVisible(boolean isVisible) {
        this.isVisible = isVisible;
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
    public void realmSet$promotionalPrice(PromotionalPrice promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }

    @Override
    public void realmSet$sku(String sku) {
        this.sku = sku;
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setDisabledGroups(RealmList<DurationGroup> disabledGroups) {
        realmSet$disabledGroups(disabledGroups);
    }

    public void setDurationGroupPrices(RealmList<DurationGroup> durationGroupPrices) {
        realmSet$durationGroupPrices(durationGroupPrices);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setPrice(ProductPriceCache price) {
        realmSet$price(price);
    }

    public void setPromotionalPrice(PromotionalPrice promotionalPrice) {
        realmSet$promotionalPrice(promotionalPrice);
    }

    public void setSku(String sku) {
        realmSet$sku(sku);
    }

    /**
     * Named setVisible with a visible parameter, but it writes the isVisible field through
     * realmSet$isVisible.
     */
    public void setVisible(boolean visible) {
        realmSet$isVisible(visible);
    }
}
