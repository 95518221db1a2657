package hms.iap.api;

/**
 * Implemented by the activity that opens an {@link InAppServiceConnection}; it is told the
 * response of each request, on the UI thread.
 */
public interface InAppServiceListener
{

    /**
     * @param response the app store's response, or an error response made by the SDK when the
     * app store could not be reached or the request was invalid
     */
    void onInAppResponse( InAppResponse response );

}
