/*
 * Rebuilds DirectDebitResponse objects from the reply Parcel of a binder call; the proxy clients
 * and stubs reach it through DirectDebitResponse.CREATOR.
 */
package hms.iap.api.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Utility class for custom parcelable implementation.
 */
final class DirectDebitResponseCreator implements Parcelable.Creator {

    DirectDebitResponseCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return new DirectDebitResponse(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DirectDebitResponse[size];
    }
}
