/*
 * Dagger factory for SessionManager: get() reads the context provider on every call, and
 * newInstance always builds a new SessionManager, so no instance is cached here.
 */
package app.data.source;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionManager_Factory implements Factory<SessionManager> {

    private final Provider<Context> contextProvider;

    public SessionManager_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public SessionManager get() {
        return newInstance(contextProvider.get());
    }

    public static SessionManager_Factory create(Provider<Context> contextProvider) {
        return new SessionManager_Factory(contextProvider);
    }

    public static SessionManager newInstance(Context context) {
        return new SessionManager(context);
    }
}
