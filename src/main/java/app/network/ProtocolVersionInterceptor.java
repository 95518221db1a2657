package app.network;

import httpclient.HttpResponse;
import httpclient.RequestInterceptor;

public class ProtocolVersionInterceptor implements RequestInterceptor {

    @Override
    public HttpResponse intercept(RequestInterceptor.CallChain chain) {
        // Every request passing through carries the fixed value 2.0.0 in this header.
        return chain.proceed(
                chain.request().newBuilder()
                        .addHeader("X-Protocol-Version", "2.0.0")
                        .build()
        );
    }
}
