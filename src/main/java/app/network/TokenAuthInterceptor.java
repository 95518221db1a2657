/*
 * An OkHttp interceptor that adds an Authorization Bearer header when the session manager holds an
 * auth token. When there is no token, the request goes through unchanged.
 */
package app.network;

import app.data.source.SessionManager;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class TokenAuthInterceptor implements Interceptor {
    private final SessionManager tokenStore;

    public TokenAuthInterceptor(SessionManager tokenStore) {
        this.tokenStore = tokenStore;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        // For example, the token abc becomes the header value "Bearer abc". When getAuthToken is
        // empty, both map steps are skipped and orElse sends the original request.
        Request request = tokenStore.getAuthToken()
                .map(TokenAuthInterceptor::toBearer)
                .map(authHeader ->attachAuthHeader(chain, authHeader))
                .orElse(chain.request());
        return chain.proceed(request);
    }
    private static String toBearer(String token) {
        return "Bearer " + token;
    }

    /**
     * addHeader appends the value, so an existing Authorization header on the request is kept
     * rather than replaced.
     */
    private static Request attachAuthHeader(Chain chain, String authHeader) {
        return chain.request()
                .newBuilder()
                .addHeader("Authorization", authHeader)
                .build();
    }
}
