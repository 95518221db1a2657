/*
 * Encodes UPC-A by turning it into 13-digit EAN-13 contents with a leading zero and handing those
 * to ZXing's EAN13Writer. An 11-digit input first gets its check digit appended.
 */
package app.barcode.upc;

import com.google.zxing.oned.EAN13Writer;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

public final class UpcAWriter implements Writer {
    private final EAN13Writer upcEan13Writer = new EAN13Writer();

    private static String toEan13Contents(String contents) {
        int length = contents.length();
        int sum;
        if (length == 11) {
            sum = 0;

            for (int i = 0; i < 11; ++i) {
                // Subtracting 48 turns an ASCII digit into its value; even indexes weigh 3 and odd
                // indexes weigh 1.
                sum += (contents.charAt(i) - 48) * (i % 2 == 0 ? 3 : 1);
            }

            // Example: 03600029145 weighs to 58, and (1000 - 58) % 10 gives check digit 2.
            // Starting from 1000 keeps the operand positive, since the weighted sum cannot exceed
            // 207.
            contents = contents + (1000 - sum) % 10;
        } else if (length != 12) {
            throw new IllegalArgumentException("Requested contents should be 11 or 12 digits long, but got " + contents.length());
        }

        // A 12-digit input passes through unchanged apart from this prefix.
        return "0" + contents;
    }

    /**
     * @return a bit matrix representing a 1D UPC-A barcode with given sizes.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        if (format != BarcodeFormat.UPC_A) {
            throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
        } else {
            return this.upcEan13Writer.encode(toEan13Contents(contents), BarcodeFormat.EAN_13, width, height, hints);
        }
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }
}
