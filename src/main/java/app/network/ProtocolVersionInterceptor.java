/*
 * An OkHttp interceptor that appends a fixed X-Protocol-Version header with the value 2.0.0 to
 * every request.
 */
package app.network;

import okhttp3.Response;
import okhttp3.Interceptor;

public class ProtocolVersionInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        // addHeader appends the header rather than replacing it, so a header already present is
        // kept.
        return chain.proceed(
                chain.request().newBuilder()
                        .addHeader("X-Protocol-Version", "2.0.0")
                        .build()
        );
    }
}
