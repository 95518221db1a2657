/*
 * A Dagger factory for DeviceIdInterceptor that resolves its DeviceSerialProvider dependency
 * through the injected provider.
 */
package app.network;

import app.util.DeviceSerialProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceIdInterceptorFactory implements Factory<DeviceIdInterceptor> {

    private final Provider<DeviceSerialProvider> deviceInfoProvider;

    public DeviceIdInterceptorFactory(Provider<DeviceSerialProvider> deviceInfoProvider) {
        this.deviceInfoProvider = deviceInfoProvider;
    }

    public static DeviceIdInterceptorFactory create(
            Provider<DeviceSerialProvider> deviceInfoProvider
    ) {
        return new DeviceIdInterceptorFactory(deviceInfoProvider);
    }

    /**
     * Both get and callers that already hold the dependency build the interceptor through this
     * static helper.
     */
    public static DeviceIdInterceptor newInstance(DeviceSerialProvider deviceInfo) {
        return new DeviceIdInterceptor(deviceInfo);
    }

    @Override
    public DeviceIdInterceptor get() {
        // The provider is asked again on every get call, and each call returns a new interceptor.
        return newInstance(deviceInfoProvider.get());
    }
}
