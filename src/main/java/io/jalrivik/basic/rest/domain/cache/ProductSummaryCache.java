/*
 * Holds one product summary as a Realm object so that a listed product can be stored locally and
 * read back. Each public getter and setter calls a matching realmGet$ or realmSet$ accessor. In
 * this class those accessors read or write the plain field. A managed proxy subclass overrides
 * them, so sending all access through them lets a managed instance serve values from its database
 * row instead of the Java field. The nested prices, the promotional price, the links and the
 * string wrappers for categories and tags are Realm objects too, held by reference or in
 * RealmLists.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.io_jalrivik_basic_rest_domain_cache_ProductSummaryCacheRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Implements the per-class proxy interface, which declares every realmGet$ and realmSet$ accessor
 * below so that a Realm proxy can override them.
 */
public class ProductSummaryCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_ProductSummaryCacheRealmProxyInterface {

    private String productId;
    private String name;
    private String description;
    /**
     * Categories are stored as RealmString wrappers rather than plain strings, so each value is
     * read through RealmString.getVal.
     */
    private RealmList<RealmString> categories;
    /**
     * Exposed as getRatings and setRatings, while the stored field and its accessors use the
     * singular name rating.
     */
    private double rating;
    private String image;
    private String thumbImage;
    private int comments;
    private ProductSummaryPriceCache price;
    private PromotionalPrice promotionalPrice;
    private RealmList<RealmString> tags;
    private RealmList<ApiLinkCache> links;
    private double taxPercentage;

    /**
     * Realm creates managed instances as RealmObjectProxy subclasses, and for those the
     * constructor injects the object context before any accessor runs. An object built with new is
     * not a proxy and keeps its values in the fields above.
     */
    public ProductSummaryCache() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * On an unmanaged instance this returns null until setCategories is called, because no list
     * field is initialised in this class.
     */
    public RealmList<RealmString> getCategories() {
        return realmGet$categories();
    }

    public int getComments() {
        return realmGet$comments();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getImage() {
        return realmGet$image();
    }

    public RealmList<ApiLinkCache> getLinks() {
        return realmGet$links();
    }

    public String getName() {
        return realmGet$name();
    }

    public ProductSummaryPriceCache getPrice() {
        return realmGet$price();
    }

    public String getProductId() {
        return realmGet$productId();
    }

    public PromotionalPrice getPromotionalPrice() {
        return realmGet$promotionalPrice();
    }

    /**
     * Plural getter over the singular rating field, so a search for getRating will not find it.
     */
    public double getRatings() {
        return realmGet$rating();
    }

    public RealmList<RealmString> getTags() {
        return realmGet$tags();
    }

    public double getTaxPercentage() {
        return realmGet$taxPercentage();
    }

    public String getThumbImage() {
        return realmGet$thumbImage();
    }

    /**
     * The raw RealmList type matches the proxy interface signature, and getCategories narrows it
     * to RealmList<RealmString> through an unchecked conversion.
     */
    @Override
    public RealmList realmGet$categories() {
        return categories;
    }

    @Override
    public int realmGet$comments() {
        return comments;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public RealmList realmGet$links() {
        return links;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public ProductSummaryPriceCache realmGet$price() {
        return price;
    }

    @Override
    public String realmGet$productId() {
        return productId;
    }

    @Override
    public PromotionalPrice realmGet$promotionalPrice() {
        return promotionalPrice;
    }

    @Override
    public double realmGet$rating() {
        return rating;
    }

    @Override
    public RealmList realmGet$tags() {
        return tags;
    }

    @Override
    public double realmGet$taxPercentage() {
        return taxPercentage;
    }

    @Override
    public String realmGet$thumbImage() {
        return thumbImage;
    }

    /**
     * Accepts any raw RealmList, so the element type is not checked here; setCategories is the
     * typed way in.
     */
    @Override
    public void realmSet$categories(RealmList categories) {
        this.categories = categories;
    }

    @Override
    public void realmSet$comments(int comments) {
        this.comments = comments;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$links(RealmList links) {
        this.links = links;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$price(ProductSummaryPriceCache price) {
        this.price = price;
    }

    @Override
    public void realmSet$productId(String productId) {
        this.productId = productId;
    }

    @Override
    public void realmSet$promotionalPrice(PromotionalPrice promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }

    @Override
    public void realmSet$rating(double rating) {
        this.rating = rating;
    }

    @Override
    public void realmSet$tags(RealmList tags) {
        this.tags = tags;
    }

    @Override
    public void realmSet$taxPercentage(double taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    @Override
    public void realmSet$thumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setCategories(RealmList<RealmString> categories) {
        realmSet$categories(categories);
    }

    public void setComments(int comments) {
        realmSet$comments(comments);
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    public void setLinks(RealmList<ApiLinkCache> links) {
        realmSet$links(links);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setPrice(ProductSummaryPriceCache price) {
        realmSet$price(price);
    }

    public void setProductId(String productId) {
        realmSet$productId(productId);
    }

    public void setPromotionalPrice(PromotionalPrice promotionalPrice) {
        realmSet$promotionalPrice(promotionalPrice);
    }

    /**
     * Writes through realmSet$rating, so the pair round-trips: setRatings(4.5) followed by
     * getRatings() returns 4.5 on an unmanaged instance.
     */
    public void setRatings(double ratings) {
        realmSet$rating(ratings);
    }

    public void setTags(RealmList<RealmString> tags) {
        realmSet$tags(tags);
    }

    public void setTaxPercentage(double taxPercentage) {
        realmSet$taxPercentage(taxPercentage);
    }

    public void setThumbImage(String thumbImage) {
        realmSet$thumbImage(thumbImage);
    }

    /**
     * Reads every value through the realmGet$ accessors, so a managed proxy prints its database
     * values. Ten fields are printed under the label ProductSummary, and nested objects and lists
     * are rendered by their own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "ProductSummary{" +
                "productId='" + realmGet$productId() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", description='" + realmGet$description() + '\'' +
                ", categories=" + realmGet$categories() +
                ", ratings=" + realmGet$rating() +
                ", image='" + realmGet$image() + '\'' +
                ", comments=" + realmGet$comments() +
                ", price=" + realmGet$price() +
                ", tags=" + realmGet$tags() +
                ", links=" + realmGet$links() +
                '}';
    }
}
