/*
 * Pairs a recommendationSubTypes string with the ProductResponse list recommended under it,
 * exposed through Lombok getters and setters.
 */
package io.jalrivik.basic.rest.domain;

import io.jalrivik.basic.rest.response.ProductResponse;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProductDetailRecommendations {

	private String recommendationSubTypes;
	private List<ProductResponse> recommendedProducts;

}
