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

/**
 * Wraps the rewards network service so that every failure passes through two mappers in turn.
 * Successful results pass through untouched.
 */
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
     * The raw SingleSource lets one helper serve any response type. onErrorResumeNext accepts the
     * unchecked result whatever the Single's element type.
     */
    private SingleSource onRedeemRewardsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    /**
     * This sits in the second onErrorResumeNext. So it receives the throwable produced by
     * errorHandler, not the original network error.
     */
    private SingleSource onRedeemRewardsFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    private SingleSource onAwardPointsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private SingleSource onAwardPointsFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    private SingleSource onCreateRewardsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private SingleSource onCreateRewardsFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    private SingleSource onRewardsListError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private SingleSource onRewardsListFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    private SingleSource onCustomerPointsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private SingleSource onCustomerPointsFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    private SingleSource onDraftPointsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private SingleSource onDraftPointsFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    public Single<RewardsCustomerCreationResponse> createRewardsCustomer(String token) {
        // Order matters here. Swapping the two onErrorResumeNext calls would run the fallback
        // mapper first and let errorHandler see its output.
        return service.createRewardsCustomer(token)
                .onErrorResumeNext(this::onCreateRewardsError)
                .onErrorResumeNext(this::onCreateRewardsFallbackError);
    }

    public Single<RewardsListResponse> getRewardsList(String token) {
        return service.getRewardsCampaigns(token)
                .onErrorResumeNext(this::onRewardsListError)
                .onErrorResumeNext(this::onRewardsListFallbackError);
    }

    public Single<CustomerPointsResponse> getCustomerPoints(String token) {
        return service.getCustomerPoints(token)
                .onErrorResumeNext(this::onCustomerPointsError)
                .onErrorResumeNext(this::onCustomerPointsFallbackError);
    }

    public Single<DraftPointsForSaleResponse> getDraftPointsForSale(String token, String saleId) {
        return service.getDraftPoints(token, saleId)
                .onErrorResumeNext(this::onDraftPointsError)
                .onErrorResumeNext(this::onDraftPointsFallbackError);
    }

    /**
     * points goes to the service as given, with no range check here.
     */
    public Single<RewardsListResponse> redeemRewards(String token, double points) {
        return service.getEligibleRewardsCampaigns(token, points)
                .onErrorResumeNext(this::onRedeemRewardsError)
                .onErrorResumeNext(this::onRedeemRewardsFallbackError);
    }

    public Single<AwardPointsForSaleResponse> awardPointsForSale(String token, String saleId) {
        return service.getAwardPoints(token, saleId)
                .onErrorResumeNext(this::onAwardPointsError)
                .onErrorResumeNext(this::onAwardPointsFallbackError);
    }
}
