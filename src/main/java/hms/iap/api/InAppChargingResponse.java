package hms.iap.api;

/**
 * The app store's answer to an {@link InAppChargingRequest}.
 */
public interface InAppChargingResponse extends InAppResponse
{

    /**
     * @return the app store's own transaction id, if it gave one
     */
    String getInternalTrxId();

    /**
     * @return the charging reference id, if the app store gave one
     */
    String getReferenceId();

}
