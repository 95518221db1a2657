package hms.iap.api;

import android.app.Activity;

import hms.iap.api.internal.InAppServiceClient;
import hms.iap.api.internal.SimulatorConnection;

/**
 * A factory for creating <code>InAppServiceConnection</code> objects against V Appstore.
 */
public class InAppServiceConnectionFactory
{

    /**
     * Creates an instance of <code>InAppServiceConnection</code> object for the V Appstore.
     *
     * @param activity An activity implementing the {@link InAppServiceListener}
     * that gets notified after the call.
     * @return an instance of <code>InAppServiceConnection</code> object.
     */
    public static InAppServiceConnection createConnection( Activity activity )
    {
        return new InAppServiceClient( activity );
    }

    /**
     * Creates an instance of <code>InAppServiceConnection</code> object for the V Appstore Simulation.
     *
     * @param activity An activity implementing the {@link InAppServiceListener}
     * that gets notified after the call.
     * @return an instance of <code>InAppServiceConnection</code> object.
     */
    public static InAppServiceConnection createSimulationConnection( Activity activity )
    {
        // The constructor throws a RuntimeException when the activity does not implement
        // InAppServiceListener. If the activity was started by a text/plain SEND intent carrying
        // its own package name, it also sends a pending debit query right away.
        return new SimulatorConnection( activity );
    }

}
