/*
 * Dagger factory that builds a new AppSecurityChecker on every get(), taking the Context and
 * AppIntegrityService from its providers at that moment.
 */
package app.util;

import android.content.Context;

import app.consumer.AppIntegrityService;

public final class AppSecurityCheckerFactory implements dagger.internal.Factory<AppSecurityChecker> {

    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<AppIntegrityService> apiServiceProvider;

    public AppSecurityCheckerFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AppIntegrityService> apiServiceProvider) {
        this.contextProvider = contextProvider;
        this.apiServiceProvider = apiServiceProvider;
    }

    public static AppSecurityCheckerFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AppIntegrityService> apiServiceProvider) {
        return new AppSecurityCheckerFactory(contextProvider, apiServiceProvider);
    }

    public static AppSecurityChecker newInstance(Context context, AppIntegrityService apiService) {
        return new AppSecurityChecker(context, apiService);
    }

    @Override
    public AppSecurityChecker get() {
        // Each get() runs the constructor again, so root detection runs again and the once-only
        // integrity guard applies only to the new instance.
        return newInstance(contextProvider.get(), apiServiceProvider.get());
    }
}
