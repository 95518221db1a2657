/*
 * Turns SafeParcelable objects into marshalled Parcel bytes and back, carrying them either as a
 * byte-array Intent extra or as a URL-safe Base64 string. Writers go through toBytes and readers
 * through createFromBytes, which needs the Parcel.Creator of the same type that wrote the bytes.
 */
package app.parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.util.Base64Utils;

public final class ParcelSerializer {
    public static <T extends SafeParcelable> T readFromIntent(
            Intent intent, String extraName, Parcelable.Creator<T> creator) {
        byte[] message = intent.getByteArrayExtra(extraName);
        // A missing extra gives null rather than an exception.
        if (message == null) {
          return null;
        }

        return createFromBytes(message, creator);
    }

    public static <T extends SafeParcelable> T readFromString(
            String serialized, Parcelable.Creator<T> creator) {
        // Expects the same URL-safe Base64 form that toBase64String produces.
        return createFromBytes(Base64Utils.decodeUrlSafe(serialized), creator);
    }

    public static <T extends SafeParcelable> void putInIntent(
            T obj, Intent intent, String extraName) {
        byte[] bytes = toBytes(obj);
        intent.putExtra(extraName, bytes);
    }

    public static <T extends SafeParcelable> String toBase64String(T obj) {
        byte[] bytes = toBytes(obj);
        return Base64Utils.encodeUrlSafe(bytes);
    }

    public static <T extends SafeParcelable> T createFromBytes(
            byte[] bytes, Parcelable.Creator<T> creator) {
        Preconditions.checkNotNull(creator);

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds to the start so the creator reads from the first unmarshalled byte.
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        // Parcels come from a shared pool, so each one is recycled once its data has been read or
        // copied out.
        parcel.recycle();
        return result;
    }

    public static <T extends SafeParcelable> byte[] toBytes(T obj) {
        Parcel parcel = Parcel.obtain();
        obj.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }
}
