/*
 * Rebuilds DirectDebitRequest objects from a Parcel for binder calls; the byte argument only
 * selects the constructor that reaches the private one.
 */
package hms.iap.api.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Utility class for custom parcelable implementation.
 */
final class DirectDebitRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new DirectDebitRequest(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DirectDebitRequest[ size ];
    }
}
