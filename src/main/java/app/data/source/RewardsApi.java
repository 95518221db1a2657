/*
 * Wraps six rewards calls on app.network.RewardsApi as Singles with two-stage error mapping:
 * customer creation, the campaign list, the points balance, draft and awarded points for a sale,
 * and eligible campaigns for a points amount. Each public method forwards its arguments to one
 * service call and chains onErrorResumeNext twice. The first step turns the raw error into
 * errorHandler.map(t), and the second feeds that result to fallbackErrorHandler.map. No call here
 * supplies a per-call message mapper, so both stages use plain map.
 */
package app.data.source;

import android.content.Context;

import io.jalrivik.basic.rest.response.AwardPointsForSaleResponse;
import io.jalrivik.basic.rest.response.CustomerPointsResponse;
import io.jalrivik.basic.rest.response.DraftPointsForSaleResponse;
import io.jalrivik.basic.rest.response.RewardsCustomerCreationResponse;
import io.jalrivik.basic.rest.response.RewardsListResponse;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.errorhandling.ErrorMapper;

public class RewardsApi {

    private final Context context;
    private final app.network.RewardsApi service;
    // Errors are mapped by errorHandler first, then by fallbackErrorHandler.
    private final ErrorMapper errorHandler;
    private final ErrorMapper fallbackErrorHandler;

    public RewardsApi(Context context, app.network.RewardsApi service,
                      ErrorMapper errorHandler, ErrorMapper fallbackErrorHandler) {
        this.context = context;
        this.service = service;
        this.errorHandler = errorHandler;
        this.fallbackErrorHandler = fallbackErrorHandler;
    }

    /**
     * The type parameter lets one helper serve any response type: onErrorResumeNext infers it from
     * the Single's element type.
     */
    private <T> SingleSource<T> onRedeemRewardsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    /**
     * Receives the throwable that onRedeemRewardsError already mapped, so fallbackErrorHandler
     * sees errorHandler's output rather than the service's error.
     */
    private <T> SingleSource<T> onRedeemRewardsFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    private <T> SingleSource<T> onAwardPointsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onAwardPointsFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    private <T> SingleSource<T> onCreateRewardsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    /**
     * Second stage for createRewardsCustomer; it differs from the other fallback helpers only in
     * which chain it is attached to.
     */
    private <T> SingleSource<T> onCreateRewardsFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    private <T> SingleSource<T> onRewardsListError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onRewardsListFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    private <T> SingleSource<T> onCustomerPointsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onCustomerPointsFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    private <T> SingleSource<T> onDraftPointsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onDraftPointsFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    /**
     * Example: if the service fails with e, subscribers get
     * fallbackErrorHandler.map(errorHandler.map(e)); a success value is emitted unchanged.
     */
    public Single<RewardsCustomerCreationResponse> createRewardsCustomer(String token) {
        return service.createRewardsCustomer(token)
                .onErrorResumeNext(this::onCreateRewardsError)
                .onErrorResumeNext(this::onCreateRewardsFallbackError);
    }

    /**
     * Backed by getRewardsCampaigns; the list is emitted exactly as the service returns it.
     */
    public Single<RewardsListResponse> getRewardsList(String token) {
        return service.getRewardsCampaigns(token)
                .onErrorResumeNext(this::onRewardsListError)
                .onErrorResumeNext(this::onRewardsListFallbackError);
    }

    /**
     * The token is the only input; the balance comes back as the service's CustomerPointsResponse.
     */
    public Single<CustomerPointsResponse> getCustomerPoints(String token) {
        return service.getCustomerPoints(token)
                .onErrorResumeNext(this::onCustomerPointsError)
                .onErrorResumeNext(this::onCustomerPointsFallbackError);
    }

    /**
     * saleId is passed through as given, so choosing the right sale is the caller's job.
     */
    public Single<DraftPointsForSaleResponse> getDraftPointsForSale(String token, String saleId) {
        return service.getDraftPoints(token, saleId)
                .onErrorResumeNext(this::onDraftPointsError)
                .onErrorResumeNext(this::onDraftPointsFallbackError);
    }

    /**
     * Sends points as a double to getEligibleRewardsCampaigns and emits its RewardsListResponse
     * unchanged on success.
     */
    public Single<RewardsListResponse> redeemRewards(String token, double points) {
        return service.getEligibleRewardsCampaigns(token, points)
                .onErrorResumeNext(this::onRedeemRewardsError)
                .onErrorResumeNext(this::onRedeemRewardsFallbackError);
    }

    /**
     * Delegates to getAwardPoints with the same token and saleId and applies the same two error
     * stages.
     */
    public Single<AwardPointsForSaleResponse> awardPointsForSale(String token, String saleId) {
        return service.getAwardPoints(token, saleId)
                .onErrorResumeNext(this::onAwardPointsError)
                .onErrorResumeNext(this::onAwardPointsFallbackError);
    }
}
