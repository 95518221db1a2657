/*
 * Dagger factory for RewardsApi. get() reads all four providers on every call, and newInstance
 * always constructs a new RewardsApi, so this factory caches nothing. create() only stores the
 * providers, and nothing is resolved until get() runs.
 */
package app.data.source;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.errorhandling.ErrorMapper;

public final class RewardsApi_Factory implements Factory<RewardsApi> {
    private final Provider<Context> contextProvider;
    private final Provider<app.network.RewardsApi> serviceProvider;
    private final Provider<ErrorMapper> errorHandlerProvider;
    private final Provider<ErrorMapper> fallbackErrorHandlerProvider;

    public RewardsApi_Factory(Provider<Context> contextProvider, Provider<app.network.RewardsApi> serviceProvider,
                              Provider<ErrorMapper> errorHandlerProvider, Provider<ErrorMapper> fallbackErrorHandlerProvider) {
        this.contextProvider = contextProvider;
        this.serviceProvider = serviceProvider;
        this.errorHandlerProvider = errorHandlerProvider;
        this.fallbackErrorHandlerProvider = fallbackErrorHandlerProvider;
    }

    @Override
    public RewardsApi get() {
        // The arguments follow the constructor order. The two ErrorMapper providers share a type,
        // so exchanging them would compile but would swap the first and fallback stages.
        return newInstance(contextProvider.get(), serviceProvider.get(),
                errorHandlerProvider.get(), fallbackErrorHandlerProvider.get());
    }

    /**
     * Static entry point that wraps the given providers without calling any of them.
     */
    public static RewardsApi_Factory create(Provider<Context> contextProvider,
                                            Provider<app.network.RewardsApi> serviceProvider,
                                            Provider<ErrorMapper> errorHandlerProvider,
                                            Provider<ErrorMapper> fallbackErrorHandlerProvider) {
        return new RewardsApi_Factory(contextProvider, serviceProvider, errorHandlerProvider, fallbackErrorHandlerProvider);
    }

    /**
     * Direct construction path for callers that already hold every dependency.
     */
    public static RewardsApi newInstance(Context context, app.network.RewardsApi service,
                                         ErrorMapper errorHandler, ErrorMapper fallbackErrorHandler) {
        return new RewardsApi(context, service, errorHandler, fallbackErrorHandler);
    }
}
