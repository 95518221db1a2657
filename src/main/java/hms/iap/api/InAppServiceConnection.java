package hms.iap.api;

/**
 * A connection to the app store's in-app service (or to its simulator). Created by
 * {@link InAppServiceConnectionFactory}. The response to each request goes to the activity's
 * {@link InAppServiceListener}, on the UI thread.
 */
public interface InAppServiceConnection
{

    /**
     * Sends a request, binding to the service first when it is not bound yet.
     *
     * @param request the request to send
     */
    void sendRequest( InAppRequest request );

}
