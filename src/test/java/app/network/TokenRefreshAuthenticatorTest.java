/*
 * Answers requests through a Dispatcher instead of a queue, so the mock server replies by path and
 * header however many requests arrive. The refresh path accepts only the old access token together
 * with refresh-1, any request that carries new-access succeeds, and everything else gets 401 with
 * E1004. The first test stores an already-expired session and follows one consumer call through
 * three requests: the original, the refresh and the retry. It then checks where the new tokens
 * were stored. The second test has only a user token and no session, and expects a token error
 * from the data source.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import app.auth.AuthSession;
import app.di.NetworkGraph;
import app.errors.AppException;
import app.util.AppPreferences;
import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.ConsumerUserEntry;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A 401 on the authenticated stack renews an expired access token through the auth service and
 * retries the request with the new one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenRefreshAuthenticatorTest {

    private final MockWebServer server = new MockWebServer();
    private Context context;
    private NetworkGraph graph;
    private String refreshPath;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The refresh path contains the app id from resources, not the business id ("biz-1") that
        // the consumer call is given.
        refreshPath = "/business/" + context.getString(R.string.internal_app_id) + "/user/access-token/refresh";
        // The backend accepts only "new-access"; the refresh endpoint swaps refresh-1 for it.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A refresh counts as valid only if it carries the old access token as bearer and
                // its body contains the quoted refresh-1; anything else gets 400 with E1005.
                if (request.getPath().equals(refreshPath)) {
                    boolean valid = "Bearer old-access".equals(request.getHeader("Authorization"))
                            && request.getBody().readUtf8().contains("\"refresh-1\"");
                    return valid
                            ? new MockResponse().setBody("{\"accessToken\":\"new-access\",\"refreshToken\":\"refresh-2\"}")
                            : new MockResponse().setResponseCode(400).setBody("{\"code\":\"E1005\"}");
                }
                if ("Bearer new-access".equals(request.getHeader("Authorization"))) {
                    return new MockResponse().setBody("{\"username\":\"ann@example.com\"}");
                }
                // Any request without new-access is refused, including the first consumer request,
                // which carries old-access.
                return new MockResponse().setResponseCode(401).setBody("{\"code\":\"E1004\"}");
            }
        });
        server.start();
        graph = new NetworkGraph(context, server.url("/"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void expiredTokenIsRefreshedStoredAndTheRequestRetried() throws Exception {
        // The expiry is one second in the past, so this session counts as expired.
        graph.sessions.saveUserInfo(new AuthSession("old-access", "refresh-1", System.currentTimeMillis() - 1000));

        // blockingGet returns only after the retry, so the user comes from the body of the
        // successful second attempt.
        ConsumerUserEntry user = graph.consumerService.getConsumerUser("biz-1").blockingGet();

        assertEquals("ann@example.com", user.getUsername());
        // The three recorded requests, in order, are the original with the old token, the refresh
        // call and the retry with the new token.
        assertEquals("Bearer old-access", server.takeRequest().getHeader("Authorization"));
        assertEquals(refreshPath, server.takeRequest().getPath());
        assertEquals("Bearer new-access", server.takeRequest().getHeader("Authorization"));
        // Both new tokens are saved in the session, and the new access token is also written as
        // the user token preference.
        AuthSession stored = graph.sessions.getUserInfo().get();
        assertEquals("new-access", stored.getAccessToken());
        assertEquals("refresh-2", stored.getRefreshToken());
        assertEquals("new-access", AppPreferences.getUserToken(context));
    }

    @Test
    public void unauthorizedWithoutStoredSessionFailsWithTokenError() {
        // With only a user token stored there is no refresh token to use, so the dispatcher's 401
        // ends the call.
        AppPreferences.setUserToken(context, "stale-token");
        try {
            graph.consumerSource.getConsumerUser("biz-1").blockingGet();
            fail("a 401 without session data must fail");
        } catch (AppException e) {
            // Going through consumerSource rather than the raw API, the failure is mapped to
            // TKN-E-1003, which reports itself as a token error.
            assertEquals("TKN-E-1003", e.getCode());
            assertTrue(e.isTokenError());
        }
    }
}
