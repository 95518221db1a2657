/*
 * Wraps three calls on StoreThrottlingApi as Singles with the same two-stage error mapping as the
 * other API wrappers: the order throttling check, the business store list, and the preferred-store
 * update that returns stores. The first onErrorResumeNext replaces the raw error with
 * errorHandler.map(t), and the second passes that mapped throwable to fallbackErrorHandler. Only
 * getBusinessStores supplies a per-call message mapper, built from context through StoreErrors;
 * the other two use plain map in both stages.
 */
package app.data.source;

import android.content.Context;

import app.network.StoreThrottlingApi;

import io.jalrivik.basic.rest.request.OrderThrottlingRequest;
import io.jalrivik.basic.rest.response.BusinessStoresResponse;
import io.jalrivik.basic.rest.response.OrderThrottlingResponse;

import io.jalrivik.basic.rest.response.ErrorResponse;

import app.errors.AppException;
import app.errors.StoreErrors;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.errorhandling.ErrorMapper;

public class StoreApi {

    /**
     * Read only by getBusinessStores, to build its StoreErrors mapper.
     */
    private final Context context;
    private final StoreThrottlingApi storeService;
    // Errors are mapped by errorHandler first, then by fallbackErrorHandler.
    private final ErrorMapper errorHandler;
    private final ErrorMapper fallbackErrorHandler;

    public StoreApi(Context context, StoreThrottlingApi storeService,
                    ErrorMapper errorHandler, ErrorMapper fallbackErrorHandler) {
        this.context = context;
        this.storeService = storeService;
        this.errorHandler = errorHandler;
        this.fallbackErrorHandler = fallbackErrorHandler;
    }

    private <T> SingleSource<T> onCheckThrottlingError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onCheckThrottlingFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    private <T> SingleSource<T> onGetStoresError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    /**
     * The mapper is captured from getBusinessStores and applied to the throwable that
     * onGetStoresError already produced.
     */
    private <T> SingleSource<T> onGetStoresFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Single.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    private <T> SingleSource<T> onNearbyStoresError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onNearbyStoresFallbackError(final Throwable t) {
        return Single.error(fallbackErrorHandler.map(t));
    }

    /**
     * request is forwarded unchanged; on failure, subscribers receive
     * fallbackErrorHandler.map(errorHandler.map(e)).
     */
    public Single<OrderThrottlingResponse> checkOrderThrottling(String auth, OrderThrottlingRequest request) {
        return storeService.checkThrottling(auth, request)
                .onErrorResumeNext(this::onCheckThrottlingError)
                .onErrorResumeNext(this::onCheckThrottlingFallbackError);
    }

    public Single<BusinessStoresResponse> getBusinessStores(String auth) {
        // Built once per call before the chain exists, so it is created even when the request
        // succeeds.
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = StoreErrors.userErrorMapper(context);
        return storeService.getStoreDetails(auth)
                .onErrorResumeNext(this::onGetStoresError)
                .onErrorResumeNext(t -> onGetStoresFallbackError(mapper, t));
    }

    /**
     * Calls setPreferredStore with storeId and emits the BusinessStoresResponse it returns; errors
     * use plain map in both stages.
     */
    public Single<BusinessStoresResponse> getNearbyStores(String auth, String storeId) {
        return storeService.setPreferredStore(auth, storeId)
                .onErrorResumeNext(this::onNearbyStoresError)
                .onErrorResumeNext(this::onNearbyStoresFallbackError);
    }
}
