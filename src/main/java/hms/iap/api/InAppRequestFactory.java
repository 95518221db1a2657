package hms.iap.api;

import hms.iap.api.internal.DirectDebitRequest;

/**
 * A factory for creating charging requests.
 */
public class InAppRequestFactory
{

    /**
     * Creates and returns a <code>InAppRequest</code> object given the
     * following arguments.
     *
     * @param applicationId The application Id assigned by AppStore for the
     * application/merchant
     * @param applicationDisplayName The application display name as shown in
     * AppStore
     * @param applicationKey The application key/password assigned by AppStore
     * mapped to this application
     * @param externalTrxId Application generated transaction id for the
     * purchase
     * @param itemName Name of the item being purchased
     * @param itemDescription Description of the item being purchased
     * @param amount Item price
     * @param currency Currency code of transaction
     *
     * @return an instance of <code>InAppRequest</code> object.
     */
    public static InAppChargingRequest createChargingRequest( String applicationId, String applicationDisplayName, String applicationKey, String externalTrxId, String itemName, String itemDescription, String amount, String currency )
    {

        // The values are stored exactly as given. Blank or null fields, over-long names, the
        // amount format and the currency are checked and normalised only later, by
        // ResponseHelper.validateChargingRequest before a charge.
        return new DirectDebitRequest( applicationId, applicationDisplayName, applicationKey, externalTrxId, itemName, itemDescription, amount, currency );
    }

}
