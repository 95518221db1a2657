/*
 * Carries the result of a direct-debit charge or a pending-debit query: the common status fields
 * of ParcelableInAppResponse plus an internal transaction id and a reference id. Instances come
 * from the creator, which reads a binder reply Parcel, or are built by ResponseHelper to report
 * errors locally; the locally built ones always leave both ids null.
 */
package hms.iap.api.internal;

import android.os.Parcel;
import android.os.Parcelable;

import hms.iap.api.InAppChargingResponse;
import hms.iap.api.ServiceType;

/**
 * <code>DirectDebitResponse</code> is an implementation of @link
 * InAppChargingResponse for direct debit charging.
 */
public final class DirectDebitResponse extends ParcelableInAppResponse implements InAppChargingResponse
{

    public static final Parcelable.Creator CREATOR = new DirectDebitResponseCreator();

    private String internalTrxId;
    private String referenceId;

    /**
     * Reads the parent fields, then internalTrxId, then referenceId; this must stay in the same
     * order as writeToParcel.
     */
    private DirectDebitResponse( Parcel in )
    {
        super( in );
        internalTrxId = in.readString();
        referenceId = in.readString();
    }

    // lets the creator reach the private constructor
    DirectDebitResponse( Parcel in, byte unused )
    {
        this( in );
    }

    // the internal transaction and reference ids are not taken over
    protected DirectDebitResponse( String externalTrxId, String timestamp, String statusCode, String statusMessage, String statusDetail, String internalTrxId, String referenceId )
    {
        super( ServiceType.DIRECT_DEBIT, externalTrxId, timestamp, statusCode, statusMessage, statusDetail );
        this.internalTrxId = null;
        this.referenceId = null;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final String getInternalTrxId()
    {
        return internalTrxId;
    }

    @Override
    public final String getReferenceId()
    {
        return referenceId;
    }

    @Override
    public final String toString()
    {
        return super.toString() + ", internalTrxId=" + '\'' + internalTrxId + '\'' + ", referenceId=" + '\'' + referenceId + '\'';
    }

    @Override
    public final void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeString( this.internalTrxId );
        dest.writeString( this.referenceId );
    }
}
