/*
 * Writes fields into a Parcel in a tagged layout where each field starts with an int header: the
 * field id sits in the low 16 bits and the payload size in the high 16. Fixed-size values go
 * through writeHeader with their size, 4 for int, float and boolean and 8 for long and double.
 * Variable-size values go through beginHeader and finishHeader, which write the marker 0xffff in
 * the size bits plus a separate int length that is filled in once the payload is written. A whole
 * object is framed the same way by beginObjectHeader and finishObjectHeader, which callers must
 * pair around their field writes.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

public class ParcelWriter {
    /**
     * Size 0 is written in the header of a null value when allowNull is true; with allowNull false
     * a null value writes nothing, so the field is absent.
     */
    private static final int DO_NOT_ALLOW_NULL_OBJECT = 0;

    // Writes the field id with the 0xffff size marker, then a size placeholder filled in by finishHeader.
    private static int beginHeader(Parcel parcel, int id) {
        // All size bits set marks that the real length is carried in the following int rather than
        // in the header.
        parcel.writeInt(id | 0xffff_0000);
        parcel.writeInt(0);
        // The returned position is where the payload begins, which finishHeader needs to compute
        // the length and to find the placeholder four bytes earlier.
        return parcel.dataPosition();
    }

    // Stores the object's length in the placeholder just before its start.
    private static void finishHeader(Parcel parcel, int objectStart) {
        final int objectEnd = parcel.dataPosition();
        // For example, a payload started at 8 and ending at 28 writes 20 at position 4, then
        // returns to 28 so writing continues after the payload; because positions are saved and
        // restored, headers can nest.
        parcel.setDataPosition(objectStart - 4);
        parcel.writeInt(objectEnd - objectStart);
        parcel.setDataPosition(objectEnd);
    }

    private static void writeHeader(Parcel parcel, int field, int size) {
        // The field id must fit in 16 bits, since the size is ORed into the upper half; field 3
        // with size 4 gives 0x00040003.
        parcel.writeInt(field | (size << 16));
    }

    private static void writeNestedParcelable(Parcel parcel, Parcelable parcelable, int flags) {
        // Used for array and list elements, each of which gets its own int byte count just before
        // its data; the callers write a null element as a bare 0 instead.
        int sizePosition = parcel.dataPosition();
        // Placeholder, overwritten with the nested object's size afterwards.
        parcel.writeInt(1);
        int start = parcel.dataPosition();
        parcelable.writeToParcel(parcel, flags);
        int end = parcel.dataPosition();
        parcel.setDataPosition(sizePosition);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static int beginObjectHeader(Parcel parcel) {
        // The fixed id 20293 gives the object header the same marker-plus-length form as a
        // variable-size field; pass the returned position to finishObjectHeader after the last
        // field.
        return beginHeader(parcel, 20293);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        finishHeader(parcel, start);
    }

    public static void writeBigDecimal(
            Parcel parcel, int field, BigDecimal value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            // Stored as the unscaled value's two's-complement bytes followed by the scale, so
            // 12.34 becomes the bytes of 1234 and scale 2.
            parcel.writeByteArray(value.unscaledValue().toByteArray());
            parcel.writeInt(value.scale());
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeBigDecimalArray(
            Parcel parcel, int field, BigDecimal[] values, boolean allowNull) {
        if (values != null) {
            int initialPosition = beginHeader(parcel, field);
            int arrayLength = values.length;
            // Element count first, then each element's bytes and scale in order, all inside one
            // length-framed payload.
            parcel.writeInt(arrayLength);
            for (int i = 0; i < arrayLength; i++) {
                parcel.writeByteArray(values[i].unscaledValue().toByteArray());
                parcel.writeInt(values[i].scale());
            }
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeBigInteger(
            Parcel parcel, int field, BigInteger value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            // Same byte form as the unscaled part of writeBigDecimal, with no scale after it.
            parcel.writeByteArray(value.toByteArray());
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeBigIntegerArray(
            Parcel parcel, int field, BigInteger[] values, boolean allowNull) {
        if (values != null) {
            int initialPosition = beginHeader(parcel, field);
            int arrayLength = values.length;
            parcel.writeInt(arrayLength);
            for (int i = 0; i < arrayLength; i++) {
                parcel.writeByteArray(values[i].toByteArray());
            }
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeBoolean(Parcel parcel, int field, boolean value) {
        // Booleans travel as an int, 1 for true and 0 for false, so the header's size is 4 rather
        // than 1.
        writeHeader(parcel, field, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeBooleanArray(
            Parcel parcel, int field, boolean[] value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            parcel.writeBooleanArray(value);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeBooleanObject(
            Parcel parcel, int field, Boolean value, boolean allowNull) {
        if (value != null) {
            // Unlike writeBoolean, a null Boolean is either skipped or written as an empty header,
            // depending on allowNull.
            writeHeader(parcel, field, 4);
            parcel.writeInt(value ? 1 : 0);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeBundle(Parcel parcel, int field, Bundle bundle, boolean allowNull) {
        if (bundle != null) {
            // Container values such as a Bundle are framed with beginHeader because their encoded
            // size is not known before writing.
            int initialPosition = beginHeader(parcel, field);
            parcel.writeBundle(bundle);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeByteArray(Parcel parcel, int field, byte[] byteArray, boolean allowNull) {
        if (byteArray != null) {
            int initialPosition = beginHeader(parcel, field);
            parcel.writeByteArray(byteArray);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeDouble(Parcel parcel, int field, double value) {
        // Primitive writers have no null case, so they always emit the field with a fixed size,
        // here 8.
        writeHeader(parcel, field, 8);
        parcel.writeDouble(value);
    }

    public static void writeDoubleArray(
            Parcel parcel, int field, double[] value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            parcel.writeDoubleArray(value);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeDoubleObject(
            Parcel parcel, int field, Double value, boolean allowNull) {
        if (value != null) {
            writeHeader(parcel, field, 8);
            parcel.writeDouble(value);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeFloat(Parcel parcel, int field, float value) {
        writeHeader(parcel, field, 4);
        parcel.writeFloat(value);
    }

    public static void writeFloatArray(Parcel parcel, int field, float[] value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            parcel.writeFloatArray(value);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeFloatObject(Parcel parcel, int field, Float value, boolean allowNull) {
        if (value != null) {
            writeHeader(parcel, field, 4);
            parcel.writeFloat(value);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeStrongBinder(Parcel parcel, int field, IBinder value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            // The binder is framed like any variable-size field, so its length is recorded and the
            // following field starts right after it.
            parcel.writeStrongBinder(value);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeInt(Parcel parcel, int field, int value) {
        writeHeader(parcel, field, 4);
        parcel.writeInt(value);
    }

    public static void writeIntArray(Parcel parcel, int field, int[] value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            // Parcel's own array encoding, count included, sits inside the frame, and the frame's
            // length covers all of it.
            parcel.writeIntArray(value);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeLong(Parcel parcel, int field, long value) {
        writeHeader(parcel, field, 8);
        parcel.writeLong(value);
    }

    public static void writeLongArray(Parcel parcel, int field, long[] value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            parcel.writeLongArray(value);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeLongObject(Parcel parcel, int field, Long value, boolean allowNull) {
        if (value != null) {
            writeHeader(parcel, field, 8);
            parcel.writeLong(value);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeParcel(Parcel parcel, int field, Parcel value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            // Copies the source parcel's whole data from offset 0 to its size, whatever its
            // current read position.
            parcel.appendFrom(value, 0, value.dataSize());
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeParcelList(
            Parcel parcel, int field, List<Parcel> list, boolean allowNull) {
        if (list != null) {
            int initialPosition = beginHeader(parcel, field);
            int count = list.size();
            // Count first, then per entry a byte size and the raw data; a null entry is just size
            // 0 with no data after it.
            parcel.writeInt(count);
            for (int i = 0; i < count; i++) {
                Parcel value = list.get(i);
                if (value != null) {
                    parcel.writeInt(value.dataSize());
                    parcel.appendFrom(value, 0, value.dataSize());
                } else {
                    parcel.writeInt(0);
                }
            }
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeParcelable(
            Parcel parcel, int field, Parcelable value, int flags, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            // The value's data sits directly in this field's payload with no extra size prefix,
            // unlike elements written through writeNestedParcelable.
            value.writeToParcel(parcel, flags);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeString(
            Parcel parcel, int field, String value, boolean allowNull) {
        // Strings are always length-framed, and the frame length counts all of
        // Parcel.writeString's encoding.
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            parcel.writeString(value);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeStringArray(
            Parcel parcel, int field, String[] value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            parcel.writeStringArray(value);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static void writeStringList(
            Parcel parcel, int field, List<String> value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            parcel.writeStringList(value);
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static <T extends Parcelable> void writeParcelableArray(
            Parcel parcel, int field, T[] value, int parcelableFlags, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            int length = value.length;
            // Array length first, then each element either as a size-prefixed nested object or,
            // when null, as a lone 0.
            parcel.writeInt(length);
            for (int i = 0; i < length; i++) {
                T element = value[i];
                if (element == null) {
                    parcel.writeInt(0);
                } else {
                    writeNestedParcelable(parcel, element, parcelableFlags);
                }
            }
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }

    public static <T extends Parcelable> void writeParcelableList(
            Parcel parcel, int field, List<T> value, boolean allowNull) {
        if (value != null) {
            int initialPosition = beginHeader(parcel, field);
            int length = value.size();
            parcel.writeInt(length);
            for (int i = 0; i < length; i++) {
                T element = value.get(i);
                if (element == null) {
                    parcel.writeInt(0);
                } else {
                    // List elements are always written with flags 0, whereas writeParcelableArray
                    // passes its parcelableFlags through.
                    writeNestedParcelable(parcel, element, 0);
                }
            }
            finishHeader(parcel, initialPosition);
        } else if (allowNull) {
            writeHeader(parcel, field, DO_NOT_ALLOW_NULL_OBJECT);
        }
    }
}
