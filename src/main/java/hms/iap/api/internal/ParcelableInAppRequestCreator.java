/*
 * Parcelable.Creator that rebuilds ParcelableInAppRequest objects through their Parcel constructor
 * and makes arrays of that type.
 */
package hms.iap.api.internal;

import android.os.Parcel;

final class ParcelableInAppRequestCreator
    implements android.os.Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new ParcelableInAppRequest(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new ParcelableInAppRequest[size];
    }

    ParcelableInAppRequestCreator()
    {
    }
}
