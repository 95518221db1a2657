/*
 * Extends Request with one mutable list of ProductDetailsForRecommendation. The getter and setter
 * pass the same list reference in and out, with no copy or null check.
 */
package io.jalrivik.basic.rest.request;

import io.jalrivik.basic.rest.domain.ProductDetailsForRecommendation;

import java.util.List;

public class RecommendationRequest extends Request{
    private List<ProductDetailsForRecommendation> baseProductList;

    public List<ProductDetailsForRecommendation> getBaseProductList() {
        return baseProductList;
    }

    public void setBaseProductList(List<ProductDetailsForRecommendation> baseProductList) {
        this.baseProductList = baseProductList;
    }
}
