package hms.iap.api;

/**
 * The kinds of in-app service a request asks for. The name travels in the parcel, so both the app
 * and the app store must know the same names.
 */
public enum ServiceType
{

    /**
     * Charges an item to the user through the app store (direct debit).
     */
    DIRECT_DEBIT,

    /**
     * Asks the app store for direct debit charges of this application that are still pending.
     */
    QUERY_PENDING_DIRECT_DEBIT

}
