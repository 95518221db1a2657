/*
 * Declares the Retrofit calls for order throttling and store selection under a business: posting a
 * throttling check, fetching the details of its stores, and marking one store as preferred.
 */
package app.network;

import io.jalrivik.basic.rest.request.OrderThrottlingRequest;
import io.jalrivik.basic.rest.response.BusinessStoresResponse;
import io.jalrivik.basic.rest.response.OrderThrottlingResponse;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;

public interface StoreThrottlingApi {

    @POST("/business/{businessId}/throttlingCounter")
    Single<OrderThrottlingResponse> checkThrottling(
            @Path("businessId") String businessId,
            @Body OrderThrottlingRequest request
    );

    @GET("/business/{businessId}/stores/details")
    Single<BusinessStoresResponse> getStoreDetails(
            @Path("businessId") String businessId
    );

    /**
     * A POST with no body, naming both the business and the store in the path. It returns the same
     * BusinessStoresResponse type as getStoreDetails.
     */
    @POST("/business/{businessId}/stores/{storeId}/preferred")
    Single<BusinessStoresResponse> setPreferredStore(
            @Path("businessId") String businessId,
            @Path("storeId") String storeId
    );
}
