package hms.iap.api;

/**
 * The app store's answer to an {@link InAppRequest}, handed to the
 * {@link InAppServiceListener} on the UI thread.
 */
public interface InAppResponse
{

    /**
     * @return the kind of service the response answers
     */
    ServiceType getServiceType();

    /**
     * @return the transaction id given in the request
     */
    String getExternalTrxId();

    /**
     * @return when the response was made
     */
    String getTimeStamp();

    /**
     * @return the status code: it starts with "S" on success and with "P" while pending; any
     * other code is a failure
     */
    String getStatusCode();

    /**
     * @return the status detail
     */
    String getStatusDetail();

    /**
     * @return whether the request succeeded; only then was the item paid for
     */
    boolean isSuccess();

    /**
     * @return whether the request is still pending at the app store
     */
    boolean isPending();

}
