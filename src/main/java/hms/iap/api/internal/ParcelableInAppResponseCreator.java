/*
 * Parcelable.Creator that rebuilds ParcelableInAppResponse objects from a Parcel; it types its
 * arrays as the InAppResponse interface.
 */
package hms.iap.api.internal;

import android.os.Parcel;

import hms.iap.api.InAppResponse;

final class ParcelableInAppResponseCreator
        implements android.os.Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        return new ParcelableInAppResponse(parcel);
    }

    public final Object[] newArray(int size) {
        return new InAppResponse[size];
    }

}
