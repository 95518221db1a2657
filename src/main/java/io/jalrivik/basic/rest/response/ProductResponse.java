/*
 * Data holder for one product's details: identity, text, images, categories, rating, variants,
 * add-ons, tax and availability flags. Values go in only through setters and come out through
 * getters, and no field is checked against or computed from another. Reference fields stay null
 * until they are set, numeric fields start at zero and the boolean flags start false.
 */
package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantCache;
import io.jalrivik.basic.util.helper.ProductAdditionalInfo;

import java.util.List;

public class ProductResponse {
    private String productId;
    private String name;
    private String description;
    private List<String> tags;
    private List<String> images;
    /**
     * A single image string kept alongside the images and thumbImages lists. All three are set
     * separately, and none is filled in from the others.
     */
    private String image;
    private List<String> thumbImages;
    private List<String> categories;
    /**
     * rating and comments both default to zero, so a product with no ratings or comments looks the
     * same as one whose values were never set.
     */
    private double rating;
    private int comments;
    /**
     * Holds a single ProductVariantCache object rather than a list, unlike addOns.
     */
    private ProductVariantCache variants;
    private List<ProductAddOnCache> addOns;
    /**
     * No range check or scaling happens here; the value passed to setTaxPercentage is exactly what
     * getTaxPercentage returns.
     */
    private double taxPercentage;
    /**
     * The field is named isActive, but its accessors are isActive() and setActive(). JavaBeans
     * naming therefore treats this as a property called "active".
     */
    private boolean isActive;
    private boolean activeForKiosk;
    private boolean activeForOrderAhead;
    private boolean deliverable;
    /**
     * The explicit false here, and on featured, matches Java's default for boolean fields, so
     * these initializers do not change behavior.
     */
    private boolean alcoholicProduct = false;
    private List<ProductAdditionalInfo> additionalInfo;
    private boolean featured = false;

    public List<ProductAddOnCache> getAddOns() {
        return addOns;
    }

    public List<ProductAdditionalInfo> getAdditionalInfo() {
        return additionalInfo;
    }

    public List<String> getCategories() {
        return categories;
    }

    public int getComments() {
        return comments;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public List<String> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public double getRating() {
        return rating;
    }

    public List<String> getTags() {
        return tags;
    }

    public double getTaxPercentage() {
        return taxPercentage;
    }

    public List<String> getThumbImages() {
        return thumbImages;
    }

    public ProductVariantCache getVariants() {
        return variants;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isActiveForKiosk() {
        return activeForKiosk;
    }

    public boolean isActiveForOrderAhead() {
        return activeForOrderAhead;
    }

    public boolean isAlcoholicProduct() {
        return alcoholicProduct;
    }

    public boolean isDeliverable() {
        return deliverable;
    }

    public boolean isFeatured() {
        return featured;
    }

    /**
     * Assigns the field without "this." because the parameter is named active and does not shadow
     * isActive.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public void setActiveForKiosk(boolean activeForKiosk) {
        this.activeForKiosk = activeForKiosk;
    }

    public void setActiveForOrderAhead(boolean activeForOrderAhead) {
        this.activeForOrderAhead = activeForOrderAhead;
    }

    public void setAddOns(List<ProductAddOnCache> addOns) {
        this.addOns = addOns;
    }

    public void setAdditionalInfo(List<ProductAdditionalInfo> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setAlcoholicProduct(boolean alcoholicProduct) {
        this.alcoholicProduct = alcoholicProduct;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setDeliverable(boolean deliverable) {
        this.deliverable = deliverable;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTaxPercentage(double taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public void setThumbImages(List<String> thumbImages) {
        this.thumbImages = thumbImages;
    }

    public void setVariants(ProductVariantCache variants) {
        this.variants = variants;
    }
}
