package hms.appstore.android.iap.proxy.listener;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import hms.iap.api.ServiceType;
import hms.iap.api.internal.AppStoreProxyStub;
import hms.iap.api.internal.DirectDebitRequest;
import hms.iap.api.internal.DirectDebitResponse;
import hms.iap.api.internal.PendingDebitRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * STAND-IN for the app store's in-app proxy service (the other end of the
 * "hms.intent.action.bindInAppProxyService" binding that hms.iap.api.internal.InAppServiceClient
 * makes). The real service belongs to the app store app and charges the user; this stand-in
 * never charges: every charging request is answered as not paid (a failure status code, never
 * "S" or "P"), unless test code has set {@link #paid}, and a pending-debit query is answered with
 * no pending charge. Its answers go back through AppStoreProxyStub's parcel protocol, as a remote
 * store's would.
 */
public class InAppListener extends Service
{

    /**
     * Status of an unpaid charge. Not "S" (success) nor "P" (pending), so isSuccess and isPending
     * are both false.
     */
    static final String NOT_CHARGED_CODE = "E1800";

    static final String NO_PENDING_CODE = "E1801";

    /**
     * Set by test code only, for a test of a paid purchase: the store then charges every request
     * ("S1000", with its own transaction and reference ids). Never set outside the tests.
     */
    public static volatile boolean paid;

    private final AppStoreProxyStub binder = new AppStoreProxyStub()
    {
        @Override
        public DirectDebitResponse chargeDirectDebit( DirectDebitRequest request )
        {
            String trxId = request != null ? request.getExternalTrxId() : null;
            String item = request != null ? request.getCurrency() + " " + request.getAmount() + " for " + request.getItemName() : "nothing";
            if ( paid && request != null )
            {
                return response( ServiceType.DIRECT_DEBIT, trxId, "S1000", "Charged (" + item + ")", "Thank you for your purchase",
                                 "iap-" + java.util.UUID.randomUUID(), "ref-" + trxId );
            }
            return response( ServiceType.DIRECT_DEBIT, trxId, NOT_CHARGED_CODE,
                             "Not charged (" + item + "): this app store stand-in takes no payments",
                             "The purchase was not completed", null, null );
        }

        @Override
        public DirectDebitResponse queryPendingDebit( PendingDebitRequest request )
        {
            // Nothing is ever charged, so nothing is ever pending.
            return response( ServiceType.QUERY_PENDING_DIRECT_DEBIT, "", NO_PENDING_CODE,
                             "No pending charge", "There is no pending purchase", null, null );
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    };

    @Override
    public IBinder onBind( Intent intent )
    {
        return binder;
    }

    /**
     * Builds the response the way the client reads it off the wire (ParcelableInAppResponse's
     * fields, then the two DirectDebitResponse ids), since its constructors are not public.
     * No internal transaction or reference id unless a charge was made.
     */
    static DirectDebitResponse response( ServiceType serviceType, String externalTrxId, String statusCode, String statusDetail, String displayableText,
                                         String internalTrxId, String referenceId )
    {
        Parcel parcel = Parcel.obtain();
        try
        {
            parcel.writeString( "1.0.0" );
            parcel.writeString( serviceType.name() );
            parcel.writeString( externalTrxId );
            parcel.writeString( new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZZZZZ" ).format( new Date() ) );
            parcel.writeString( statusCode );
            parcel.writeString( statusDetail );
            parcel.writeString( displayableText );
            parcel.writeInt( 0 );
            parcel.writeString( internalTrxId );
            parcel.writeString( referenceId );
            parcel.setDataPosition( 0 );
            return ( DirectDebitResponse ) DirectDebitResponse.CREATOR.createFromParcel( parcel );
        }
        finally
        {
            parcel.recycle();
        }
    }

}
