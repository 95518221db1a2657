/*
 * Builds the real network graph against a MockWebServer and drives data-source calls to failure,
 * reading the AppException each one ends with. Responses are queued and consumed in call order, so
 * each enqueue matches the call in the same position below it. errorOf blocks on the call and
 * turns success, or any exception other than AppException, into a test failure.
 */
package app.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import app.auth.Credentials;
import app.di.NetworkGraph;
import app.errors.AppException;
import app.errors.NetworkException;
import io.reactivex.Single;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A failed call reaches the screen as an AppException: the server's error code through the
 * call's own mapper, an unreadable answer as the unknown HTTP error, no answer as a network error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteErrorMappingTest {

    private final MockWebServer server = new MockWebServer();
    private Context context;
    private NetworkGraph graph;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Gives the device-id header a value; on the test device that id is read from ANDROID_ID.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        server.start();
        // Both HTTP stacks in the graph resolve their API paths against the mock server's root.
        graph = new NetworkGraph(context, server.url("/"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void errorBodyCodesAreMappedByTheCallsOwnMapper() {
        // The four queued errors are taken by the four calls below in this order.
        enqueueError(400, "E1001");
        enqueueError(404, "E2101");
        enqueueError(400, "E1101");
        enqueueError(400, "E1500");

        // Each data source has its own mapping of server codes, so E1001, E2101 and E1101 come
        // back as codes of three different families.
        assertEquals("SIN-E-1002", codeOf(graph.authSource.signIn("biz-1", new Credentials("ann@example.com", "pw"), null)));
        assertEquals("BIS-E-1005", codeOf(graph.storeSource.getBusinessStores("biz-1")));
        assertEquals("CU-E-1001", codeOf(graph.consumerSource.getConsumerUser("biz-1")));
        // A code sign-in doesn't know keeps the server's code in front of the internal-error text.
        AppException unknown = errorOf(graph.authSource.signIn("biz-1", new Credentials("ann@example.com", "pw"), null));
        assertEquals("GEN-E-5001", unknown.getCode());
        // The first eight characters are the server code followed by " : ", ahead of the
        // internal-error text.
        assertEquals("E1500 : ", unknown.getMessage().substring(0, 8));
    }

    @Test
    public void answersWithoutAnErrorCodeAndMissingAnswersBecomeHttpAndNetworkErrors() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        // The HTML body has no readable code, so the error falls to the generic HTTP code.
        assertEquals("HTP-E-1001", codeOf(graph.storeSource.getBusinessStores("biz-1")));

        server.shutdown();
        // With the server stopped, no answer arrives at all, and the error becomes a
        // NetworkException rather than a mapped server error.
        AppException unreachable = errorOf(graph.storeSource.getBusinessStores("biz-1"));
        assertSame(NetworkException.class, unreachable.getClass());
        assertEquals("NE-E-3002", unreachable.getCode());
    }

    private void enqueueError(int status, String code) {
        server.enqueue(new MockResponse().setResponseCode(status)
                .setBody("{\"code\":\"" + code + "\",\"message\":\"rejected\"}"));
    }

    private static String codeOf(Single<?> call) {
        return errorOf(call).getCode();
    }

    /**
     * AppException has to be unchecked for this catch to compile, and blockingGet rethrows
     * unchecked errors as they are; return null only satisfies the compiler after fail throws.
     */
    private static AppException errorOf(Single<?> call) {
        try {
            call.blockingGet();
        } catch (AppException e) {
            return e;
        }
        fail("the call must fail with an AppException");
        return null;
    }
}
