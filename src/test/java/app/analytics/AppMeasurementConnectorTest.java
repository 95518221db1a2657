/*
 * Runs under Robolectric with a real FirebaseApp and a hand-built event bus, and checks which
 * analytics calls the connector from getInstance passes on to the measurement SDK. It makes a
 * fixed mix of logEvent and setUserProperty calls, then reads back what the SDK recorded to count
 * what got through and how it was changed. It then publishes data-collection changes on the bus
 * and checks that logging stops and resumes. getInstance is also called twice to check that it
 * hands back one shared connector.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppMeasurementConnectorTest {

    /** Firebase's event bus as the component runtime hands it to the connector. */
    static final class Bus implements Subscriber {
        /**
         * Holds one wrapper per subscribe call; the test later expects exactly one, so the
         * connector must subscribe once.
         */
        final List<EventHandler<Object>> handlers = new ArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
            // Fails the test if the connector subscribes to any event type other than
            // DataCollectionDefaultChange.
            assertSame(DataCollectionDefaultChange.class, type);
            // Each handler runs on the executor the connector passed in, as a real bus would run
            // it; the unchecked cast lets every handler share one list typed for Object events.
            handlers.add(event -> executor.execute(() -> ((EventHandler<Object>) handler).handle(event)));
        }

        /**
         * Delivers the change to every stored wrapper in subscription order.
         */
        void publish(DataCollectionDefaultChange change) {
            for (EventHandler<Object> handler : handlers) {
                // The double cast turns Class<DataCollectionDefaultChange> into Class<Object> so
                // the Event matches the handlers' Object type.
                handler.handle(new Event<>((Class<Object>) (Class<?>) DataCollectionDefaultChange.class, change));
            }
        }
    }

    @Test
    public void theDefaultAppsConnectorPassesAllowedCallsToMeasurementAndFollowsDataCollection() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp app = FirebaseApp.initializeApp(context);
        Bus bus = new Bus();
        AnalyticsConnection connection = AppMeasurementConnector.getInstance(app, context, bus);
        // A second call, even with a fresh bus, must return the first connector.
        assertSame(connection, AppMeasurementConnector.getInstance(app, context, new Bus()));
        // The SDK instance is read straight from the connector so the test can inspect what it
        // recorded.
        AppMeasurementSdk measurement = ((AppMeasurementConnector) connection).measurement;

        Bundle campaign = new Bundle();
        campaign.putString("campaign", "spring_menu");
        // Only two of the four logEvent calls below reach the SDK, in call order: this _cmp event
        // first, then one notification_open.
        connection.logEvent("fcm", "_cmp", campaign);
        connection.logEvent("fcm", "notification_open", null);
        connection.logEvent("am", "notification_open", null);
        connection.logEvent("fcm", "_e", null);
        connection.setUserProperty("fcm", "_ln", "spring_menu");
        // Of these three user properties, only two are stored, and _ln is one of them.
        connection.setUserProperty("fcm", "_ab", "x");
        connection.setUserProperty("fiam", "favourite_store", "HK-DOWNTOWN");

        List<Bundle> events = measurement.getLoggedEvents();
        assertEquals(2, events.size());
        assertEquals("_cmp", events.get(0).getString("name"));
        // The connector adds _cis with the value fcm_integration to the campaign params and keeps
        // the caller's own param alongside it.
        assertEquals("fcm_integration", events.get(0).getBundle("params").getString("_cis"));
        assertEquals("spring_menu", events.get(0).getBundle("params").getString("campaign"));
        assertEquals("notification_open", events.get(1).getString("name"));
        // A null params argument arrives as an empty bundle, not a missing one.
        assertTrue(events.get(1).getBundle("params").isEmpty());
        assertEquals(2, measurement.getUserProperties(null, null, true).size());
        assertEquals("spring_menu", measurement.getUserProperties(null, null, true).get("_ln"));

        // The app's data collection is switched off, then on: measurement follows.
        assertEquals(1, bus.handlers.size());
        // With collection off, the next event is dropped and the count stays at 2; after
        // collection is switched back on, the same call is counted again.
        bus.publish(new DataCollectionDefaultChange(false));
        connection.logEvent("fcm", "notification_open", null);
        assertEquals(2, measurement.getLoggedEvents().size());
        bus.publish(new DataCollectionDefaultChange(true));
        connection.logEvent("fcm", "notification_open", null);
        assertEquals(3, measurement.getLoggedEvents().size());
    }
}
