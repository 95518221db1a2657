package io.jalrivik.basic.rest.response;

import java.util.List;

import lombok.Data;

/**
 * The stores of the business and the one the customer prefers.
 */
@Data
public class BusinessStoresResponse {
    private List<BusinessInfoResponse> storedSummaries;
    private BusinessInfoResponse preferredBusiness;
}
