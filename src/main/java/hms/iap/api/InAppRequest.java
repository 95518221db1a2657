package hms.iap.api;

/**
 * A request sent to the app store's in-app service through an {@link InAppServiceConnection}.
 */
public interface InAppRequest
{

    /**
     * @return the kind of service asked for
     */
    ServiceType getServiceType();

    /**
     * @return the application generated transaction id of the request, which the response
     * carries back
     */
    String getExternalTrxId();

}
