package hms.iap.api.internal;

import android.app.Activity;

import hms.iap.api.InAppResponse;
import hms.iap.api.ServiceType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class for building V-AppStore responses and validating
 * charging requests.
 */
class ResponseHelper
{

   /**
     * @param externalTrxId Application generated id for the request
     * transaction
     * @param serviceType Type of AppStore service
     * @param errorCode Standard error codes
     *
     * @return An instance of <code>InAppResponse</code> object
     */
    public static InAppResponse newResponse( String externalTrxId, ServiceType serviceType, ErrorCode errorCode )
    {
        // Empty strings leave the error code's message and detail unchanged.
        return buildResponse( externalTrxId, serviceType, errorCode, "", "" );
    }

    /**
     * @param externalTrxId Application generated id for the request
     * transaction
     * @param serviceType Type of AppStore service
     * @param errorCode Standard error codes
     * @param statusMessage Status message of the response
     * @param statusDetail Status detail of the response
     *
     * @return An instance of <code>InAppResponse</code> object
     */
    public static InAppResponse newResponseWithDetail( String externalTrxId, ServiceType serviceType, ErrorCode errorCode, String statusMessage, String statusDetail )
    {
        // A null message becomes "" so the concatenation in buildResponse never shows the text
        // "null".
        String dynamicStatusMessage = statusMessage == null ? "" : statusMessage;
        String dynamicStatusDetail = statusDetail == null ? "" : statusDetail;
        return buildResponse( externalTrxId, serviceType, errorCode, dynamicStatusMessage, dynamicStatusDetail );
    }

    /**
     * @return Current Timestamp in ISO format: yyyy-MM-dd'T'HH:mm:ss(+/-)hh:mm
     */
    private static String currentTimestamp()
    {
        // ZZZZZ renders the offset with a colon, e.g. +05:30, in the default time zone. A new
        // instance is made per call because SimpleDateFormat is not thread-safe.
        DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZZZZZ" );
        Date date = new Date();

        return dateFormat.format( date );
    }

    /**
     * Method to execute a task on the application UI Thread.
     */
    public static void postOnUiThread( Activity activity )
    {
        activity.runOnUiThread( new ActivityUiTask( activity ) );
    }

    /**
     * Validates a <code>DirectDebitRequest</code> object to check if all
     * required parameters are present. In addition to that, it also verifies if
     * other parameters meet required criteria or constraints. If they do not,
     * certain parameters are modified.
     *
     *
     * @param request the request object to validate and normalize
     * @throws InvalidParameterException if a required parameter is missing or invalid.
     */
    static void validateChargingRequest( DirectDebitRequest request ) throws InvalidParameterException
    {
        // All eight fields must be non-null and non-blank after trimming. Otherwise nothing is
        // modified and InvalidParameterException is thrown.
        boolean requiredParams = ( request.getApplicationId() != null && request.getApplicationDisplayName() != null && request.getApplicationKey() != null && request.getExternalTrxId() != null
                                   && request.getItemName() != null && request.getItemDescription() != null && request.getAmount() != null && request.getCurrency() != null
                                   && !request.getApplicationId().trim().equals( "" ) && !request.getApplicationDisplayName().trim().equals( "" ) && !request.getApplicationKey().trim().equals( "" ) && !request.getExternalTrxId().trim().equals( "" ) && !request.getItemName().trim().equals( "" ) && !request.getItemDescription().trim().equals( "" ) && !request.getAmount().trim().equals( "" ) && !request.getCurrency().trim().equals( "" ) );

        // check if all required parameters are present
        if ( !requiredParams )
        {
            throw new InvalidParameterException( "One or more request parameters are empty" );
        }
        // check application display name length
        String appName = request.getApplicationDisplayName();
        // Cut to the first 32 chars; substring counts UTF-16 units, not characters.
        if ( appName.length() > 32 )
        {
            request.setApplicationDisplayName( appName.substring( 0, 32 ) );
        }
        // check item name length
        String itemName = request.getItemName();
        if ( itemName.length() > 32 )
        {
            request.setItemName( itemName.substring( 0, 32 ) );
        }
        // check item description length
        String itemDesc = request.getItemDescription();
        // Cut to the first 64 chars, counted as for the name.
        if ( itemDesc.length() > 64 )
        {
            request.setItemDescription( itemDesc.substring( 0, 64 ) );
        }

        // check if amount is valid
        BigDecimal amount;
        // remove spaces, if any and remove leading or trailing spaces
        String reqAmount = request.getAmount().trim().replaceAll( " ", "" );

        try
        {
            // Spaces and commas are both dropped, e.g. " 1 234,5 " becomes "1234.5". A comma used
            // as the decimal mark, "12,50", reads as 1250.
            amount = new BigDecimal( reqAmount.replaceAll( ",", "" ) );
            // Zero and negative amounts are rejected, as are non-numeric ones.
            if ( amount.compareTo( BigDecimal.ZERO ) > 0 )
            {
                // The stored amount always has two decimals: 1234.5 becomes "1234.50", 2.345
                // becomes "2.34", and 2.355 becomes "2.36".
                request.setAmount( String.valueOf( amount.setScale( 2, RoundingMode.HALF_EVEN ) ) );
            }
            else
            {
                throw new InvalidParameterException( "The requested amount is not in a valid format" );
            }
        }
        catch ( NumberFormatException e )
        {
            throw new InvalidParameterException( "The requested amount is not in a valid format" );
        }

        // check if currency is valid
        String currency = request.getCurrency();
        // Only the length is checked, and on the untrimmed value; letters are not verified. "usd"
        // is stored as "USD".
        if ( currency.length() != 3 )
        {
            throw new InvalidParameterException( "The requested currency is not in a valid format" );
        }
        request.setCurrency( currency.toUpperCase( Locale.ENGLISH ) );
    }

    /**
     * @param externalTrxId Application generated id for the request
     * transaction
     * @param serviceType Type of AppStore service
     * @param errorCode Standard error codes
     * @param statusMessage status message of the response
     * @param statusDetail status detail of the response
     * @return An instance of <code>InAppResponse</code> object
     */
    private static InAppResponse buildResponse( String externalTrxId, ServiceType serviceType, ErrorCode errorCode, String statusMessage, String statusDetail )
    {
        // Only DIRECT_DEBIT appends the extra message and detail; other types get the plain error
        // text. A null serviceType throws NullPointerException.
        switch ( serviceType )
        {
            case DIRECT_DEBIT:
                return new DirectDebitResponse(
                                      externalTrxId,
                                      currentTimestamp(),
                                      errorCode.getCode(),
                                      errorCode.getMessage() + statusMessage,
                                      errorCode.getDetail() + statusDetail,
                                      null,
                                      null );
            case QUERY_PENDING_DIRECT_DEBIT:
            default:
                return new DirectDebitResponse(
                                      externalTrxId,
                                      currentTimestamp(),
                                      errorCode.getCode(),
                                      errorCode.getMessage(),
                                      errorCode.getDetail(),
                                      null,
                                      null );

        }
    }

}
