/*
 * Builds the module array for an 8-digit UPC-E code on top of OneDimensionalWriter's rendering.
 * The digits are the number system, six data digits and the check digit. encode only checks the
 * format and defers to the base class, which calls encodeContents. Each data digit is drawn from
 * one of two pattern ranges, chosen by a parity mask looked up from the check digit.
 */
package app.barcode.upc;

import app.barcode.upc.UpcEanPatterns;
import app.barcode.upc.UpcEPatterns;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

public final class UpcEWriter extends UpcWriterBase {


    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        if (format != BarcodeFormat.UPC_E) {
            throw new IllegalArgumentException("Can only encode UPC_E, but got " + format);
        } else {
            return super.encode(contents, format, width, height, hints);
        }
    }

    @Override
    public boolean[] encodeContents(String contents) {
        // Any non-digit character later makes Integer.parseInt throw NumberFormatException.
        if (contents.length() != 8) {
            throw new IllegalArgumentException("Requested contents should be 8 digits long, but got " + contents.length());
        } else {
            // The last digit selects the parity entry. The digit at index 0 is the number system;
            // number system 1 uses the inverse of the number system 0 parity pattern.
            int numberSystem = Integer.parseInt(contents.substring(0, 1));
            if (numberSystem != 0 && numberSystem != 1) {
                throw new IllegalArgumentException("Number system must be 0 or 1, but got " + numberSystem);
            }
            int parities = Integer.parseInt(contents.substring(7, 8));
            int parity = UpcEPatterns.CHECK_DIGIT_ENCODINGS[parities];
            if (numberSystem == 1) {
                // XOR with 0x3F flips the low six bits, one bit per data digit.
                parity ^= 0x3F;
            }
            // The 51 slots must hold the start pattern, the six digit patterns and the end pattern
            // written below.
            boolean[] result = new boolean[51];
            int pos = fillPattern(result, 0, UpcEanPatterns.START_END_PATTERN, true);

            for (int i = 1; i <= 6; ++i) {
                int rawDigit = Integer.parseInt(contents.substring(i, i + 1));
                // For i = 1..6 this tests bits 5 down to 0. A set bit selects codes 10-19 of UpcEanPatterns.L_AND_G_PATTERNS
                // instead of 0-9.
                if ((parity >> 6 - i & 1) == 1) {
                    rawDigit += 10;
                }

                // fillPattern returns the width it wrote, so pos moves to the next digit's start;
                // each digit pattern begins with a light run.
                pos += fillPattern(result, pos, UpcEanPatterns.L_AND_G_PATTERNS[rawDigit], false);
            }

            // The returned width is not needed, because nothing follows the end pattern.
            fillPattern(result, pos, UpcEanPatterns.END_PATTERN, false);
            return result;
        }
    }

}
