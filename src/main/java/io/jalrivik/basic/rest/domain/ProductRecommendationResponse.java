/*
 * Wraps a list of ProductDetailRecommendations groups so they travel as one response object.
 */
package io.jalrivik.basic.rest.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProductRecommendationResponse {

	private List<ProductDetailRecommendations> recommendationResponses;

}
