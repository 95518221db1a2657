/*
 * Forwards rewards requests (customer creation, lists, points, draft and awarded sale points) to
 * the rewards API. Each one carries the business id read from settings when the method is called.
 * Responses are returned unchanged, and nothing is stored locally.
 */
package app.consumer;

import app.data.source.RewardsApi;
import app.data.source.SettingsLocalDataSource;

import io.jalrivik.basic.rest.response.AwardPointsForSaleResponse;
import io.jalrivik.basic.rest.response.CustomerPointsResponse;
import io.jalrivik.basic.rest.response.DraftPointsForSaleResponse;
import io.jalrivik.basic.rest.response.RewardsCustomerCreationResponse;
import io.jalrivik.basic.rest.response.RewardsListResponse;

import io.reactivex.Single;

public class RewardsService {

    /**
     * Remote rewards calls; every one of them needs the selected business id.
     */
    private final RewardsApi rewardsApi;
    private final SettingsLocalDataSource sessionManager;

    public RewardsService(RewardsApi rewardsApi, SettingsLocalDataSource sessionManager) {
        this.rewardsApi = rewardsApi;
        this.sessionManager = sessionManager;
    }

    public Single<RewardsCustomerCreationResponse> createRewardsCustomer() {
        String businessId = sessionManager.getSelectedBusinessId();
        return rewardsApi.createRewardsCustomer(businessId);
    }

    public Single<RewardsListResponse> getRewardsList() {
        String businessId = sessionManager.getSelectedBusinessId();
        return rewardsApi.getRewardsList(businessId);
    }

    public Single<CustomerPointsResponse> getCustomerPoints() {
        String businessId = sessionManager.getSelectedBusinessId();
        return rewardsApi.getCustomerPoints(businessId);
    }

    /**
     * The order token is passed as given; no local check is made.
     */
    public Single<DraftPointsForSaleResponse> getDraftPointsForSale(String orderToken) {
        String businessId = sessionManager.getSelectedBusinessId();
        return rewardsApi.getDraftPointsForSale(businessId, orderToken);
    }

    /**
     * Calls redeemRewards with the amount, so this is a remote redemption call, not a local filter
     * of a list.
     */
    public Single<RewardsListResponse> getRewardsListForAmount(double amount) {
        String businessId = sessionManager.getSelectedBusinessId();
        return rewardsApi.redeemRewards(businessId, amount);
    }

    /**
     * Sends the promo code along with the current business id.
     */
    public Single<AwardPointsForSaleResponse> awardPointsForSale(String promoCode) {
        String businessId = sessionManager.getSelectedBusinessId();
        return rewardsApi.awardPointsForSale(businessId, promoCode);
    }

}
