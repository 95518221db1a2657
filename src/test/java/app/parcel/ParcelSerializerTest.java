/*
 * Round-trips an Order through ParcelSerializer by two routes, an Intent extra and a Base64
 * string, and checks each field on both copies. Line and Order write themselves with ParcelWriter
 * inside an object header and read back with SafeParcelReader. Each field id in writeToParcel
 * pairs with one case of the reading switch. The sample values include a null Double, an empty
 * note, a null list element and a negative decimal, so both routes must keep them as they are. A
 * key that is absent from an Intent must read as null.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParcelSerializerTest {

    /** An order line as a safe-parcelable entity writes itself with ParcelWriter. */
    static final class Line extends AbstractSafeParcelable {
        /**
         * Reads exactly what writeToParcel writes: id 1 is the name and id 2 is the quantity, so a
         * change to one side needs the same id on the other.
         */
        static final Parcelable.Creator<Line> CREATOR = new Parcelable.Creator<Line>() {
            @Override
            public Line createFromParcel(Parcel in) {
                // The returned value is the position where this object's data ends, and the loop
                // below reads field headers until it reaches that position.
                int end = SafeParcelReader.validateObjectHeader(in);
                String name = null;
                int quantity = 0;
                // Fields are dispatched by id, not by position, so the order they arrive in does
                // not matter.
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1: name = SafeParcelReader.createString(in, header); break;
                        case 2: quantity = SafeParcelReader.readInt(in, header); break;
                        // An unknown id is skipped rather than failing, so a parcel that carries
                        // more fields than this reader knows still reads.
                        default: SafeParcelReader.skipUnknownField(in, header);
                    }
                }
                // Checks that reading stopped exactly at the end the header gave.
                SafeParcelReader.ensureAtEnd(in, end);
                // A field missing from the parcel leaves name null and quantity 0.
                return new Line(name, quantity);
            }

            @Override
            public Line[] newArray(int size) {
                return new Line[size];
            }
        };

        final String name;
        final int quantity;

        Line(String name, int quantity) {
            this.name = name;
            this.quantity = quantity;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The returned start is handed back to finishObjectHeader to close the header, so
            // every field write must sit between the two calls.
            int start = ParcelWriter.beginObjectHeader(out);
            ParcelWriter.writeString(out, 1, name, false);
            ParcelWriter.writeInt(out, 2, quantity);
            ParcelWriter.finishObjectHeader(out, start);
        }
    }

    static final class Order extends AbstractSafeParcelable {
        static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
            @Override
            public Order createFromParcel(Parcel in) {
                int end = SafeParcelReader.validateObjectHeader(in);
                // The Order starts empty and is filled by field id, so any field absent from the
                // parcel keeps its Java default.
                Order order = new Order();
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1: order.transactionId = SafeParcelReader.createString(in, header); break;
                        case 2: order.placedAt = SafeParcelReader.readLong(in, header); break;
                        case 3: order.total = SafeParcelReader.createBigDecimal(in, header); break;
                        case 4: order.paid = SafeParcelReader.readBoolean(in, header); break;
                        case 5: order.tip = SafeParcelReader.readDoubleObject(in, header); break;
                        case 6: order.notes = SafeParcelReader.createStringList(in, header); break;
                        // Each element is rebuilt with Line.CREATOR, and the test expects a null
                        // element to come back as null in the same place.
                        case 7: order.lines = SafeParcelReader.createTypedList(in, header, Line.CREATOR); break;
                        case 8: order.rating = SafeParcelReader.readFloat(in, header); break;
                        default: SafeParcelReader.skipUnknownField(in, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                return order;
            }

            @Override
            public Order[] newArray(int size) {
                return new Order[size];
            }
        };

        /**
         * The fields follow ids 1 to 8 in the same order as writeToParcel and the reading switch.
         */
        String transactionId;
        long placedAt;
        BigDecimal total;
        boolean paid;
        Double tip;
        List<String> notes;
        List<Line> lines;
        float rating;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            int start = ParcelWriter.beginObjectHeader(out);
            ParcelWriter.writeString(out, 1, transactionId, false);
            ParcelWriter.writeLong(out, 2, placedAt);
            ParcelWriter.writeBigDecimal(out, 3, total, false);
            ParcelWriter.writeBoolean(out, 4, paid);
            // tip is the only field written with true as the last argument, and the test sets it
            // to null and expects null back.
            ParcelWriter.writeDoubleObject(out, 5, tip, true);
            ParcelWriter.writeStringList(out, 6, notes, false);
            // The list is written element by element through each Line's own writeToParcel.
            ParcelWriter.writeParcelableList(out, 7, lines, false);
            ParcelWriter.writeFloat(out, 8, rating);
            ParcelWriter.finishObjectHeader(out, start);
        }
    }

    @Test
    public void anEntityGoesThroughAnIntentAndAStringAndComesBackWhole() {
        // The values are picked to test edge cases: a negative decimal, a null tip, an empty
        // string among the notes and a null line in the middle.
        Order order = new Order();
        order.transactionId = "7f3a9c1e-1001";
        order.placedAt = 1_796_000_000_123L;
        order.total = new BigDecimal("-12.34");
        order.paid = true;
        order.tip = null;
        order.notes = Arrays.asList("no onions", "", "ring twice");
        // The null is at index 1, between two real lines, so the list must keep its length and
        // element positions.
        order.lines = new ArrayList<>(Arrays.asList(new Line("Harbour Burger", 2), null, new Line("Lemonade", 1)));
        order.rating = 4.5f;

        Intent intent = new Intent();
        // Route one puts the order in an Intent under "ORDER" and reads it back with the same key
        // and creator.
        ParcelSerializer.putInIntent(order, intent, "ORDER");
        Order fromIntent = ParcelSerializer.readFromIntent(intent, "ORDER", Order.CREATOR);
        // Route two turns the order into a Base64 string and parses that string back.
        Order fromString = ParcelSerializer.readFromString(ParcelSerializer.toBase64String(order), Order.CREATOR);

        // Both copies must pass the same checks.
        for (Order copy : Arrays.asList(fromIntent, fromString)) {
            assertEquals("7f3a9c1e-1001", copy.transactionId);
            assertEquals(1_796_000_000_123L, copy.placedAt);
            // BigDecimal.equals also compares scale, so the copy must come back as -12.34 with
            // scale 2, not as an equal value with another scale.
            assertEquals(new BigDecimal("-12.34"), copy.total);
            assertEquals(true, copy.paid);
            assertNull(copy.tip);
            // List equality compares the elements in order, including the empty middle note.
            assertEquals(order.notes, copy.notes);
            assertEquals(3, copy.lines.size());
            assertEquals("Harbour Burger", copy.lines.get(0).name);
            assertEquals(2, copy.lines.get(0).quantity);
            assertNull(copy.lines.get(1));
            assertEquals("Lemonade", copy.lines.get(2).name);
            // A delta of 0 requires an exact float match.
            assertEquals(4.5f, copy.rating, 0f);
        }
        // A fresh Intent has no "ORDER" extra, and reading it gives null instead of throwing.
        assertNull(ParcelSerializer.readFromIntent(new Intent(), "ORDER", Order.CREATOR));
    }
}
