/*
 * Dagger factory for ConsumerApi that resolves four providers. get() reads each provider on every
 * call and passes the values to newInstance, which always calls the constructor. Each get()
 * therefore returns a new ConsumerApi, even if the providers hand out shared objects. create()
 * only stores the providers, and nothing is resolved until get() runs.
 */
package app.data.source;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.errorhandling.ErrorMapper;

public final class ConsumerApi_Factory implements Factory<ConsumerApi> {

    private final Provider<Context> contextProvider;
    private final Provider<app.network.ConsumerApi> serviceProvider;
    private final Provider<ErrorMapper> errorHandlerProvider;
    private final Provider<ErrorMapper> fallbackErrorHandlerProvider;

    public ConsumerApi_Factory(Provider<Context> contextProvider, Provider<app.network.ConsumerApi> serviceProvider,
                               Provider<ErrorMapper> errorHandlerProvider, Provider<ErrorMapper> fallbackErrorHandlerProvider) {
        this.contextProvider = contextProvider;
        this.serviceProvider = serviceProvider;
        this.errorHandlerProvider = errorHandlerProvider;
        this.fallbackErrorHandlerProvider = fallbackErrorHandlerProvider;
    }

    @Override
    public ConsumerApi get() {
        // The provider order must follow the constructor. The two ErrorMapper providers share a
        // type, so swapping them would still compile but would reverse the two error stages.
        return newInstance(contextProvider.get(), serviceProvider.get(),
                errorHandlerProvider.get(), fallbackErrorHandlerProvider.get());
    }

    public static ConsumerApi_Factory create(Provider<Context> contextProvider, Provider<app.network.ConsumerApi> serviceProvider,
                                             Provider<ErrorMapper> errorHandlerProvider, Provider<ErrorMapper> fallbackErrorHandlerProvider) {
        return new ConsumerApi_Factory(contextProvider, serviceProvider, errorHandlerProvider, fallbackErrorHandlerProvider);
    }

    /**
     * Builds a ConsumerApi directly from ready dependencies, bypassing the providers.
     */
    public static ConsumerApi newInstance(Context context, app.network.ConsumerApi consumerService,
                                          ErrorMapper errorHandler, ErrorMapper fallbackErrorHandler) {
        return new ConsumerApi(context, consumerService, errorHandler, fallbackErrorHandler);
    }
}
