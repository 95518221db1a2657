/*
 * Sends charging requests through InAppServiceConnection from an activity that implements
 * InAppServiceListener. The first request goes out with no app store package installed, and later
 * ones go out after installAppStore binds the store's service to an InAppListener built by
 * Robolectric. Responses reach the activity only once the main looper runs, so every send is
 * followed by idling it. The store's answer is switched between unpaid and paid through the static
 * InAppListener.paid flag, which the test restores in a finally block.
 */
package hms.iap.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import hms.appstore.android.iap.proxy.listener.InAppListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InAppServiceConnectionTest {

    /** A screen that sells an item through the app store, as the SDK asks its callers to be. */
    public static class PurchaseActivity extends Activity implements InAppServiceListener {
        /**
         * Responses arrive in send order, so indices 0, 1 and 2 match the three requests.
         */
        final List<InAppResponse> responses = new ArrayList<>();

        @Override
        public void onInAppResponse(InAppResponse response) {
            responses.add(response);
        }
    }

    /** The host's part: the app store app installed on the device, its in-app service bindable. */
    private static void installAppStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "hms.appstore.android.vappstore";
        store.versionCode = 1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName, InAppListener.class.getName());
        Intent bind = new Intent("hms.intent.action.bindInAppProxyService").setComponent(service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(InAppListener.class, bind).create().get().onBind(bind));
    }

    @Test
    public void aChargeReachesTheAppStoreWhichAnswersUnpaidAndWithoutTheStoreTheUserIsTold() {
        // setup takes the activity through create, start and resume.
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        InAppServiceConnection connection = InAppServiceConnectionFactory.createConnection(activity);

        // No app store on the device: a connection error, and the user is offered the store.
        connection.sendRequest(InAppRequestFactory.createChargingRequest("APP_000101", "Harbour Kitchen", "k3y",
                "ORDER-1001", "Lunch bundle", "Burger, fries and a drink", "12.5", "usd"));
        // Delivers the callbacks queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.responses.size());
        // Without a store, the error still comes back through the listener as a response, and a
        // dialog is left showing.
        assertEquals("E1752", activity.responses.get(0).getStatusCode());
        assertNotNull(ShadowDialog.getLatestDialog());

        installAppStore();
        InAppChargingRequest charge = InAppRequestFactory.createChargingRequest("APP_000101", "Harbour Kitchen", "k3y",
                "ORDER-1002", "Lunch bundle", "Burger, fries and a drink", " 1,012.5 ", "usd");
        connection.sendRequest(charge);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.responses.size());
        InAppChargingResponse answer = (InAppChargingResponse) activity.responses.get(1);
        assertEquals(ServiceType.DIRECT_DEBIT, answer.getServiceType());
        assertEquals("ORDER-1002", answer.getExternalTrxId());
        assertFalse(answer.isSuccess());
        assertFalse(answer.isPending());
        assertTrue(answer.getStatusDetail(), answer.getStatusDetail().startsWith("Not charged (USD 1012.50 for Lunch bundle)"));
        // An unpaid answer carries no internal transaction id.
        assertEquals(null, answer.getInternalTrxId());
        // One binding per request, closed once answered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));

        // Where the store does charge (switched by this test), the listener learns the store's ids.
        InAppListener.paid = true;
        try {
            connection.sendRequest(InAppRequestFactory.createChargingRequest("APP_000101", "Harbour Kitchen", "k3y",
                    "ORDER-1003", "Lunch bundle", "Burger, fries and a drink", "12.50", "USD"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            InAppListener.paid = false;
        }
        InAppChargingResponse charged = (InAppChargingResponse) activity.responses.get(2);
        assertTrue(charged.isSuccess());
        assertEquals("ORDER-1003", charged.getExternalTrxId());
        // A paid answer carries an internal id starting with "iap-" and a reference id made from
        // "ref-" and the external id.
        assertTrue(charged.getInternalTrxId(), charged.getInternalTrxId().startsWith("iap-"));
        assertEquals("ref-ORDER-1003", charged.getReferenceId());
    }
}
