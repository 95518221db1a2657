/*
 * Fixed error codes, each with a message and a detail, which ResponseHelper copies into locally
 * built responses when a request fails before or while reaching the store.
 */
package hms.iap.api.internal;

/**
 * Standard error codes
 */
enum ErrorCode
{

    INTERNAL_ERROR( "E1750", "Internal Error has occurred in App SDK", "An Error occurred during the operation, Please retry" ),
    /**
     * The message ends in a colon and a space because ResponseHelper appends the validation error
     * text to it for direct-debit responses.
     */
    INVALID_REQUEST( "E1751", "Invalid Request: ", "In-app purchasing service is currently unavailable for the application." ),
    CONNECTION_ERROR( "E1752", "Connection Error: Unable to connect V-Appstore", "Unable to connect to V-AppStore, Please install V-AppStore" );

    private final String code;
    private String message;
    private final String detail;

    ErrorCode( String code, String message, String detail )
    {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    /**
     * @return the error code
     */
    public final String getCode()
    {
        return code;
    }

    /**
     * @return the error message
     */
    public final String getMessage()
    {
        return message;
    }

    /**
     * @return the error detail
     */
    public final String getDetail()
    {
        return detail;
    }

}
