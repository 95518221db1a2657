package app.barcode.upc;

import app.barcode.upc.q_2;
import app.barcode.upc.s_2;

import java.util.Map;

import barcode.writer.a_2;
import barcode.writer.c_2;
import z6.b_2;

public final class UpcEWriter extends UpcWriterBase {


    @Override
    public b_2 a(String contents, a_2 format, int width, int height, Map<c_2, ?> hints) {
        if (format != a_2.UPC_E) {
            throw new IllegalArgumentException("Can only encode UPC_E, but got " + format);
        } else {
            return super.a(contents, format, width, height, hints);
        }
    }

    @Override
    public boolean[] encodeContents(String contents) {
        if (contents.length() != 8) {
            throw new IllegalArgumentException("Requested contents should be 8 digits long, but got " + contents.length());
        } else {
            // The last digit selects the parity entry. The digit at index 0 is not read in this
            // method.
            int parities = Integer.parseInt(contents.substring(7, 8));
            int parity = s_2.f[parities];
            // Fixed at 51 modules. The start pattern, six digits and end pattern written below
            // must fit exactly.
            boolean[] result = new boolean[51];
            int pos = fillPattern(result, 0, q_2.a, true);

            for (int i = 1; i <= 6; ++i) {
                int rawDigit = Integer.parseInt(contents.substring(i, i + 1));
                // For i = 1..6 this tests bits 5 down to 0. A set bit selects codes 10-19 of q_2.e
                // instead of 0-9.
                if ((parity >> 6 - i & 1) == 1) {
                    rawDigit += 10;
                }

                pos += fillPattern(result, pos, q_2.e[rawDigit], false);
            }

            // Its return value is not needed because nothing is written after it.
            fillPattern(result, pos, q_2.c, false);
            return result;
        }
    }

}
