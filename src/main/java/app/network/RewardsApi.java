/*
 * Declares the Retrofit calls for a store's rewards program: listing campaigns, listing the
 * campaigns eligible for a subtotal, reading the customer's points, reading awarded and potential
 * points for a transaction, and creating a rewards customer.
 */
package app.network;

import io.jalrivik.basic.rest.response.AwardPointsForSaleResponse;
import io.jalrivik.basic.rest.response.CustomerPointsResponse;
import io.jalrivik.basic.rest.response.DraftPointsForSaleResponse;
import io.jalrivik.basic.rest.response.RewardsCustomerCreationResponse;
import io.jalrivik.basic.rest.response.RewardsListResponse;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;

public interface RewardsApi {
    @GET("/business/{storeId}/rewards/campaigns")
    Single<RewardsListResponse> getRewardsCampaigns(
            @Path("storeId") String storeId
    );

    /**
     * The double subtotal is turned into text for the path, so 12.5 is sent as "12.5" and 10 as
     * "10.0".
     */
    @GET("/business/{storeId}/rewards/campaigns/eligible/{subtotal}")
    Single<RewardsListResponse> getEligibleRewardsCampaigns(
            @Path("storeId") String storeId,
            @Path("subtotal") double subtotal
    );

    @GET("/business/{storeId}/rewards/customer")
    Single<CustomerPointsResponse> getCustomerPoints(
            @Path("storeId") String storeId
    );


    /**
     * The award and potential-points calls share the same transaction path and differ only in
     * their last segment and response type.
     */
    @GET("/business/{storeId}/rewards/purchase/{transactionId}/points")
    Single<AwardPointsForSaleResponse> getAwardPoints(
            @Path("storeId") String storeId,
            @Path("transactionId") String transactionId
    );

    @GET("/business/{storeId}/rewards/purchase/{transactionId}/potentialPoints")
    Single<DraftPointsForSaleResponse> getDraftPoints(
            @Path("storeId") String storeId,
            @Path("transactionId") String transactionId
    );

    /**
     * A POST with no body: the store id in the path is the only input.
     */
    @POST("/business/{storeId}/rewards/customer/create")
    Single<RewardsCustomerCreationResponse> createRewardsCustomer(
            @Path("storeId") String storeId
    );
}
