package app.util;

import android.content.Context;

/**
 * get() builds a new DeviceSerialProvider on each call and fetches the context from
 * contextProvider every time.
 */
public final class DeviceSerialProviderFactory implements a8.b_2<DeviceSerialProvider> {

    private final wa.a_2<Context> contextProvider;

    public DeviceSerialProviderFactory(wa.a_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DeviceSerialProviderFactory create(wa.a_2<Context> contextProvider) {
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
