package io.jalrivik.basic.rest.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A product as listed in grids and search results, copied out of the catalogue cache.
 */
@Data
public class ProductSummary {
    private String productId;
    private String name;
    private String description;
    private List<String> categories;
    private double ratings;
    private String image;
    private String thumbImage;
    private int comments;
    private double taxPercentage;
    private ProductSummaryPrice price;
    private PromotionalPrice promotionalPrice;
    private List<String> tags;
    private List<ApiLink> links;
    private boolean alcoholicProduct;
    private boolean featured;

    /**
     * A sale price valid from startDate to expiryDate (API date-time text).
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PromotionalPrice {
        private double amount;
        private String startDate;
        private String expiryDate;
    }
}
