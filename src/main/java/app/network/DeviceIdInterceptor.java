package app.network;

import app.util.DeviceSerialProvider;

import httpclient.HttpResponse;
import httpclient.RequestInterceptor;

public class DeviceIdInterceptor implements RequestInterceptor {
    private final DeviceSerialProvider deviceInfo;

    public DeviceIdInterceptor(DeviceSerialProvider deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public HttpResponse intercept(RequestInterceptor.CallChain chain)  {
        // The serial number is read again for every request rather than cached.
        return chain.proceed(
                chain.request()
                        .newBuilder()
                        .addHeader("X-Device-Id", deviceInfo.getSerialNumber())
                        .build()
        );
    }
}
