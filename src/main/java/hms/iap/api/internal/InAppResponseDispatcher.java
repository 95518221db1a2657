/*
 * Runnable that passes the client's current response to its listener; the client posts it to run
 * on the UI thread.
 */
package hms.iap.api.internal;

final class InAppResponseDispatcher
    implements Runnable
{

    public final void run()
    {
        connection.listener.onInAppResponse(connection.response);
    }

    InAppResponseDispatcher(InAppServiceClient connection1)
    {
    	this.connection = connection1;
    }

    private InAppServiceClient connection;
}
