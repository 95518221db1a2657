package app.network;

import app.util.DeviceSerialProvider;

import inject.InstanceFactory;

import provider.ValueProvider;

public final class DeviceIdInterceptorFactory implements InstanceFactory<DeviceIdInterceptor> {

    private final ValueProvider<DeviceSerialProvider> deviceInfoProvider;

    /**
     * The device serial provider is resolved only when get() runs.
     */
    public DeviceIdInterceptorFactory(ValueProvider<DeviceSerialProvider> deviceInfoProvider) {
        this.deviceInfoProvider = deviceInfoProvider;
    }

    public static DeviceIdInterceptorFactory create(
            ValueProvider<DeviceSerialProvider> deviceInfoProvider
    ) {
        return new DeviceIdInterceptorFactory(deviceInfoProvider);
    }

    /**
     * Builds an interceptor directly from an already resolved provider.
     */
    public static DeviceIdInterceptor newInstance(DeviceSerialProvider deviceInfo) {
        return new DeviceIdInterceptor(deviceInfo);
    }

    @Override
    public DeviceIdInterceptor get() {
        // Each call yields a new interceptor.
        return newInstance(deviceInfoProvider.get());
    }
}
