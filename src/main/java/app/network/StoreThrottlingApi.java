package app.network;

import io.jalrivik.basic.rest.request.OrderThrottlingRequest;
import io.jalrivik.basic.rest.response.BusinessStoresResponse;
import io.jalrivik.basic.rest.response.OrderThrottlingResponse;

import reactive.SingleResult;

import restapi.BodyParam;
import restapi.Get;
import restapi.PathParam;
import restapi.Post;

public interface StoreThrottlingApi {

    /**
     * The throttling check is posted with a request body for the given business.
     */
    @Post("/business/{businessId}/throttlingCounter")
    SingleResult<OrderThrottlingResponse> checkThrottling(
            @PathParam("businessId") String businessId,
            @BodyParam OrderThrottlingRequest request
    );

    @Get("/business/{businessId}/stores/details")
    SingleResult<BusinessStoresResponse> getStoreDetails(
            @PathParam("businessId") String businessId
    );

    /**
     * The store choice travels only in the path, with no body, and the call returns the same
     * response type as getStoreDetails.
     */
    @Post("/business/{businessId}/stores/{storeId}/preferred")
    SingleResult<BusinessStoresResponse> setPreferredStore(
            @PathParam("businessId") String businessId,
            @PathParam("storeId") String storeId
    );
}
