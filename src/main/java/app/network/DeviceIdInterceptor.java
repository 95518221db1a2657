/*
 * An OkHttp interceptor that adds an X-Device-Id header to every outgoing request, using the
 * serial number from the injected provider.
 */
package app.network;

import app.util.DeviceSerialProvider;

import okhttp3.Response;
import okhttp3.Interceptor;

public class DeviceIdInterceptor implements Interceptor {
    private final DeviceSerialProvider deviceInfo;

    public DeviceIdInterceptor(DeviceSerialProvider deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        // The serial number is read again for each request, and addHeader appends the value, so
        // any X-Device-Id already on the request is kept alongside it.
        return chain.proceed(
                chain.request()
                        .newBuilder()
                        .addHeader("X-Device-Id", deviceInfo.getSerialNumber())
                        .build()
        );
    }
}
