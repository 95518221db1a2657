/*
 * Renders a string as a one-dimensional barcode. Subclasses turn the contents into a boolean
 * module array through encodeContents, where true is a dark module. encode checks the input and
 * takes the margin from getDefaultMargin or the MARGIN hint. renderMatrix then scales the modules
 * by a whole-number factor into a horizontally centred BitMatrix, where each dark module fills the
 * full height.
 */
package app.barcode.upc;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

public abstract class OneDimensionalWriter implements Writer {

    @Override
    public final BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        // Null hints mean the margin comes from getDefaultMargin.
        return encode(contents, format, width, height, null);
    }

    public abstract boolean[] encodeContents(String contents);

    /**
     * Writes alternating runs, starting with the given colour, and returns the total modules
     * written. For example, numbers {1,1,1} with black true at pos 0 writes dark, light, dark and
     * returns 3. The target must have room, or the write throws ArrayIndexOutOfBoundsException.
     */
    protected static int fillPattern(boolean[] target, int pos, int[] numbers, boolean black) {
        int pattern = 0;
        boolean color = black;

        for (int number : numbers) {
            for (int i = 0; i < number; i++) {
                target[pos++] = color;
            }

            pattern += number;
            color = !color;
        }

        return pattern;
    }

    /**
     * @return the default margin, in modules, added around the barcode data.
     */
    public int getDefaultMargin() {
        // UpcWriterBase overrides this with the start pattern's length.
        return 10;
    }

    /**
     * @return a 1D barcode that represents a specified <var>contents</var> with required <var>format</var>.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        BitMatrix result;
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (width >= 0 && height >= 0) {
            int sidesMargin = this.getDefaultMargin();
            if (hints != null && hints.containsKey(EncodeHintType.MARGIN)) {
                // Converting through toString lets an Integer or a numeric String hint work;
                // anything else throws NumberFormatException.
                sidesMargin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }

            boolean[] code = this.encodeContents(contents);
            result = renderMatrix(code, width, height, sidesMargin);
            return result;
        } else {
            throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + 'x' + height);
        }
    }

    private static BitMatrix renderMatrix(boolean[] code, int width, int height, int sidesMargin) {
        int inputWidth = code.length;
        // The margin is added once here, then split across both sides by the centring below.
        int fullWidth = inputWidth + sidesMargin;
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);
        int multiple = outputWidth / fullWidth;
        // Example: 95 modules, margin 10 and requested width 300 give fullWidth 105, multiple 2
        // and leftPadding (300-190)/2 = 55. With width 0 the output is 105 wide, at multiple 1
        // with padding 5.
        int leftPadding = (outputWidth - inputWidth * multiple) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int outputX = leftPadding;

        for(int inputX = 0; inputX < inputWidth; outputX += multiple) {
            if (code[inputX]) {
                output.setRegion(outputX, 0, multiple, outputHeight);
            }

            ++inputX;
        }

        return output;
    }
}
