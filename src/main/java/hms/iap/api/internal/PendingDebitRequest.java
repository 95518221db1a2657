package hms.iap.api.internal;

import android.os.Parcel;
import android.os.Parcelable;

import hms.iap.api.ServiceType;

/**
 * The class is used to query pending transactions through the V-AppStore
 * AIDL service
 */
public final class PendingDebitRequest extends ParcelableInAppRequest
{

    // For Parcelable implementation
    public static final Parcelable.Creator CREATOR = new PendingDebitRequestCreator();

    // package name used to query the pending transactions
    private String packageName;

    /**
     * Base fields are read first, then packageName, in the same order writeToParcel writes them.
     */
    private PendingDebitRequest( Parcel in )
    {
        super( in );
        packageName = in.readString();
    }

    // lets the creator reach the private constructor
    PendingDebitRequest( Parcel in, byte unused )
    {
        this( in );
    }

    public PendingDebitRequest( String packageName )
    {
        // The application fields are empty strings. Only the service type and packageName carry
        // meaning, and this request is never validated.
        super( ServiceType.QUERY_PENDING_DIRECT_DEBIT, "", "", "", "" );
        this.packageName = packageName;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final String toString()
    {
        return super.toString() + ", itemName=" + '\'' + packageName;
    }

    @Override
    public final void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        // Must come after the base fields; the Parcel constructor reads in this order.
        dest.writeString( packageName );
    }
}
