/*
 * Rebuilds PendingDebitRequest objects from a Parcel on the receiving side; the byte argument only
 * picks the constructor that reaches the private one.
 */
package hms.iap.api.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Utility class for custom parcelable implementation.
 */
final class PendingDebitRequestCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel( Parcel source )
    {
        return new PendingDebitRequest( source, ( byte ) 0 );
    }

    @Override
    public final Object[] newArray( int size )
    {
        return new PendingDebitRequest[size];
    }
}
