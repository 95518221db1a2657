package hms.iap.api.internal;

/**
 * Thrown by ResponseHelper.validateChargingRequest when a charging request misses a parameter or
 * has one in a wrong format. The connections turn it into an INVALID_REQUEST response, with this
 * exception's text appended to the message.
 */
final class InvalidParameterException extends Exception
{

    InvalidParameterException( String message )
    {
        super( message );
    }

}
