/*
 * Dagger factory for StoreApi. get() reads each of the four providers on every call and passes the
 * values to newInstance, which always calls the constructor, so each get() yields a new StoreApi.
 * create() only stores the providers.
 */
package app.data.source;

import android.content.Context;

import dagger.internal.Factory;

import app.network.StoreThrottlingApi;

import javax.inject.Provider;

import app.errorhandling.ErrorMapper;

public final class StoreApi_Factory implements Factory<StoreApi> {

    private final Provider<Context> contextProvider;
    private final Provider<StoreThrottlingApi> serviceProvider;
    private final Provider<ErrorMapper> errorHandlerProvider;
    private final Provider<ErrorMapper> fallbackErrorHandlerProvider;

    public StoreApi_Factory(Provider<Context> contextProvider, Provider<StoreThrottlingApi> serviceProvider,
                            Provider<ErrorMapper> errorHandlerProvider, Provider<ErrorMapper> fallbackErrorHandlerProvider) {
        this.contextProvider = contextProvider;
        this.serviceProvider = serviceProvider;
        this.errorHandlerProvider = errorHandlerProvider;
        this.fallbackErrorHandlerProvider = fallbackErrorHandlerProvider;
    }

    @Override
    public StoreApi get() {
        // The provider order must match the constructor. The two ErrorMapper providers share a
        // type, so a swap would compile yet reverse the error stages.
        return newInstance(contextProvider.get(), serviceProvider.get(),
                errorHandlerProvider.get(), fallbackErrorHandlerProvider.get());
    }

    public static StoreApi_Factory create(Provider<Context> contextProvider, Provider<StoreThrottlingApi> serviceProvider,
                                          Provider<ErrorMapper> errorHandlerProvider, Provider<ErrorMapper> fallbackErrorHandlerProvider) {
        return new StoreApi_Factory(contextProvider, serviceProvider, errorHandlerProvider, fallbackErrorHandlerProvider);
    }

    /**
     * Builds a StoreApi directly from ready dependencies without touching any provider.
     */
    public static StoreApi newInstance(Context context, StoreThrottlingApi storeService,
                                       ErrorMapper errorHandler, ErrorMapper fallbackErrorHandler) {
        return new StoreApi(context, storeService, errorHandler, fallbackErrorHandler);
    }
}
