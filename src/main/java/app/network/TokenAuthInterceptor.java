package app.network;

import app.data.source.SessionManager;

import httpclient.HttpRequest;
import httpclient.HttpResponse;
import httpclient.RequestInterceptor;

public class TokenAuthInterceptor implements RequestInterceptor {
    private final SessionManager tokenStore;

    public TokenAuthInterceptor(SessionManager tokenStore) {
        this.tokenStore = tokenStore;
    }

    @Override
    public HttpResponse intercept(RequestInterceptor.CallChain chain) {
        // Without a stored token the request goes out unchanged; otherwise a copy carrying a
        // Bearer Authorization header is sent.
        HttpRequest request = tokenStore.getAuthToken()
                .map(TokenAuthInterceptor::toBearer)
                .map(authHeader ->attachAuthHeader(chain, authHeader))
                .orElse(chain.request());
        return chain.proceed(request);
    }
    /**
     * Example: the token "abc" becomes the header value "Bearer abc".
     */
    private static String toBearer(String token) {
        return "Bearer " + token;
    }

    private static HttpRequest attachAuthHeader(CallChain chain, String authHeader) {
        return chain.request()
                .newBuilder()
                .addHeader("Authorization", authHeader)
                .build();
    }
}
