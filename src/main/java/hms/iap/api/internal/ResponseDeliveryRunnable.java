package hms.iap.api.internal;

/**
 * Runs on the UI thread and passes the simulator connection's current response field to its
 * listener, as InAppResponseDispatcher does for InAppServiceClient.
 */
final class ResponseDeliveryRunnable
    implements Runnable
{

    private final SimulatorConnection connection;

    ResponseDeliveryRunnable( SimulatorConnection connection )
    {
        this.connection = connection;
    }

    @Override
    public final void run()
    {
        // The response is read now, on the UI thread, not when the runnable was posted.
        connection.listener.onInAppResponse( connection.response );
    }

}
