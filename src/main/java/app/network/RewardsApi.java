package app.network;

import io.jalrivik.basic.rest.response.AwardPointsForSaleResponse;
import io.jalrivik.basic.rest.response.CustomerPointsResponse;
import io.jalrivik.basic.rest.response.DraftPointsForSaleResponse;
import io.jalrivik.basic.rest.response.RewardsCustomerCreationResponse;
import io.jalrivik.basic.rest.response.RewardsListResponse;

import reactive.SingleResult;

import restapi.Get;
import restapi.PathParam;
import restapi.Post;

public interface RewardsApi {
    @Get("/business/{storeId}/rewards/campaigns")
    SingleResult<RewardsListResponse> getRewardsCampaigns(
            @PathParam("storeId") String storeId
    );

    /**
     * The subtotal is sent as a path segment, so its text form becomes part of the URL.
     */
    @Get("/business/{storeId}/rewards/campaigns/eligible/{subtotal}")
    SingleResult<RewardsListResponse> getEligibleRewardsCampaigns(
            @PathParam("storeId") String storeId,
            @PathParam("subtotal") double subtotal
    );

    @Get("/business/{storeId}/rewards/customer")
    SingleResult<CustomerPointsResponse> getCustomerPoints(
            @PathParam("storeId") String storeId
    );


    /**
     * The awarded points and the potential points for a transaction come from separate endpoints
     * with different response types.
     */
    @Get("/business/{storeId}/rewards/purchase/{transactionId}/points")
    SingleResult<AwardPointsForSaleResponse> getAwardPoints(
            @PathParam("storeId") String storeId,
            @PathParam("transactionId") String transactionId
    );

    @Get("/business/{storeId}/rewards/purchase/{transactionId}/potentialPoints")
    SingleResult<DraftPointsForSaleResponse> getDraftPoints(
            @PathParam("storeId") String storeId,
            @PathParam("transactionId") String transactionId
    );

    /**
     * Creation posts no body; the store id in the path is all the call sends.
     */
    @Post("/business/{storeId}/rewards/customer/create")
    SingleResult<RewardsCustomerCreationResponse> createRewardsCustomer(
            @PathParam("storeId") String storeId
    );
}
