/*
 * Checks UpcAWriter against ZXing's UPC-A reader: eleven digits get the standard check digit
 * appended, which gives the same matrix as the twelve-digit form, and other lengths or formats
 * throw IllegalArgumentException.
 */
package app.barcode.upc;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAReader;

import org.junit.Test;

public class UpcAWriterTest {

    /**
     * Only row 0 is decoded; with a height of 1 that row is the whole symbol.
     */
    private static String decode(BitMatrix matrix) throws Exception {
        BitArray row = matrix.getRow(0, null);
        return new UPCAReader().decodeRow(0, row, null).getText();
    }

    @Test
    public void elevenDigitsGetTheirCheckDigitAndTwelveAreUsedAsGiven() throws Exception {
        UpcAWriter writer = new UpcAWriter();

        // Check digit for 03600029145: odd positions 0+6+0+2+1+5=14, times 3 is 42, plus even
        // positions 3+0+0+9+4=16 gives 58, so the check digit is 2.
        BitMatrix fromEleven = writer.encode("03600029145", BarcodeFormat.UPC_A, 200, 1);
        BitMatrix fromTwelve = writer.encode("036000291452", BarcodeFormat.UPC_A, 200, 1);

        assertEquals("036000291452", decode(fromEleven));
        // BitMatrix equality compares every module, so both inputs must produce identical bars.
        assertEquals(fromTwelve, fromEleven);
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherLengthsAreRejected() {
        new UpcAWriter().encode("0360002914", BarcodeFormat.UPC_A, 200, 1);
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherFormatsAreRejected() {
        new UpcAWriter().encode("03600029145", BarcodeFormat.EAN_13, 200, 1);
    }
}
