/*
 * Dagger factory; each get() builds a new DeviceSerialProvider with the Context its provider
 * returns at that moment.
 */
package app.util;

import android.content.Context;

public final class DeviceSerialProviderFactory implements dagger.internal.Factory<DeviceSerialProvider> {

    private final javax.inject.Provider<Context> contextProvider;

    public DeviceSerialProviderFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DeviceSerialProviderFactory create(javax.inject.Provider<Context> contextProvider) {
        return new DeviceSerialProviderFactory(contextProvider);
    }

    public static DeviceSerialProvider newInstance(Context context) {
        return new DeviceSerialProvider(context);
    }

    @Override
    public DeviceSerialProvider get() {
        return newInstance(contextProvider.get());
    }
}
