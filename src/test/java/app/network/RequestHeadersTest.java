/*
 * Builds the network graph against a MockWebServer, sends requests through each HTTP stack, then
 * reads the recorded requests back with takeRequest, in the order they were sent, to check their
 * headers. The plain stack, reached through appIntegrityApi, is expected to send the protocol
 * version and device id but no Authorization header, even when a user token is stored. The
 * authenticated stack, reached through consumerService, is expected to send the stored session's
 * access token when there is one, otherwise the stored user token, otherwise nothing.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import app.auth.AuthSession;
import app.di.NetworkGraph;
import app.util.AppPreferences;
import io.jalrivik.basic.rest.request.AppIntegrityValidateRequest;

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
 * The headers the two HTTP stacks add to every request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestHeadersTest {

    private final MockWebServer server = new MockWebServer();
    private Context context;
    private NetworkGraph graph;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        graph = new NetworkGraph(context, server.url("/"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void unauthenticatedStackSendsProtocolVersionAndDeviceIdButNoToken() throws Exception {
        // A user token is stored first to show that the plain stack ignores it.
        AppPreferences.setUserToken(context, "user-token");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // One queued response for each of the two calls below; the body only needs to parse.
        server.enqueue(new MockResponse().setBody("{\"integrityCheckPassed\":true}"));
        server.enqueue(new MockResponse().setBody("{\"integrityCheckPassed\":true}"));

        graph.appIntegrityApi.validateAppIntegrity("biz-1", new AppIntegrityValidateRequest("t")).blockingGet();
        // Changing ANDROID_ID between the two calls shows the id is read for each request, not
        // once when the graph is built.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "e5f6a7b8");
        graph.appIntegrityApi.validateAppIntegrity("biz-1", new AppIntegrityValidateRequest("t")).blockingGet();

        RecordedRequest first = server.takeRequest();
        assertEquals("2.0.0", first.getHeader("X-Protocol-Version"));
        // The test device has no serial number, so the device id is its ANDROID_ID, read per request.
        assertEquals("a1b2c3d4", first.getHeader("X-Device-Id"));
        assertNull(first.getHeader("Authorization"));
        assertEquals("e5f6a7b8", server.takeRequest().getHeader("X-Device-Id"));
    }

    @Test
    public void authenticatedStackSendsTheSessionTokenElseTheUserTokenElseNothing() throws Exception {
        // One empty JSON answer for each of the three calls below.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("{}"));
        }

        // No session and no user token yet, so the first request goes without Authorization.
        graph.consumerService.getConsumerUser("biz-1").blockingGet();
        AppPreferences.setUserToken(context, "user-token");
        graph.consumerService.getConsumerUser("biz-1").blockingGet();
        // An expiry of Long.MAX_VALUE keeps the session from counting as expired, so no refresh
        // happens, and its access token takes over from the user token that is still stored.
        graph.sessions.saveUserInfo(new AuthSession("access-1", "refresh-1", Long.MAX_VALUE));
        graph.consumerService.getConsumerUser("biz-1").blockingGet();

        assertNull(server.takeRequest().getHeader("Authorization"));
        assertEquals("Bearer user-token", server.takeRequest().getHeader("Authorization"));
        assertEquals("Bearer access-1", server.takeRequest().getHeader("Authorization"));
    }
}
