package app.util;

import android.content.Context;

import app.consumer.AppIntegrityService;

/**
 * Each get() builds a new checker and reruns the root probes; integrityCheckStarted is per
 * instance, so every new instance can start its own integrity check.
 */
public final class AppSecurityCheckerFactory implements a8.b_2<AppSecurityChecker> {

    private final wa.a_2<Context> contextProvider;
    private final wa.a_2<AppIntegrityService> apiServiceProvider;

    public AppSecurityCheckerFactory(wa.a_2<Context> contextProvider, wa.a_2<AppIntegrityService> apiServiceProvider) {
        this.contextProvider = contextProvider;
        this.apiServiceProvider = apiServiceProvider;
    }

    public static AppSecurityCheckerFactory create(wa.a_2<Context> contextProvider, wa.a_2<AppIntegrityService> apiServiceProvider) {
        return new AppSecurityCheckerFactory(contextProvider, apiServiceProvider);
    }

    public static AppSecurityChecker newInstance(Context context, AppIntegrityService apiService) {
        return new AppSecurityChecker(context, apiService);
    }

    @Override
    public AppSecurityChecker get() {
        return newInstance(contextProvider.get(), apiServiceProvider.get());
    }
}
