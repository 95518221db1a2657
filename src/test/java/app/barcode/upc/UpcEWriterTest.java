package app.barcode.upc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.oned.UPCEWriter;

import org.junit.Test;

public class UpcEWriterTest {

    @Test
    public void eightDigitsGiveTheStandardPatternWithParityFromTheCheckDigit() throws Exception {
        // Check digit 5 selects the parity pattern 0x26: G, L, L, G, G, L codes for digits 1 to 6.
        boolean[] modules = new UpcEWriter().encodeContents("01234565");

        assertEquals(51, modules.length);
        assertArrayEquals(new UPCEWriter().encode("01234565"), modules);

        BitMatrix matrix = new UpcEWriter().encode("01234565", BarcodeFormat.UPC_E, 200, 1);
        assertEquals("01234565", new UPCEReader().decodeRow(0, matrix.getRow(0, null), null).getText());
    }

    @Test
    public void numberSystemOneTakesTheInverseParity() throws Exception {
        // The same digits under number system 1 (check digit 2): the parity pattern inverted.
        boolean[] modules = new UpcEWriter().encodeContents("11234562");

        assertArrayEquals(new UPCEWriter().encode("11234562"), modules);
        BitMatrix matrix = new UpcEWriter().encode("11234562", BarcodeFormat.UPC_E, 200, 1);
        assertEquals("11234562", new UPCEReader().decodeRow(0, matrix.getRow(0, null), null).getText());
    }

    @Test
    public void theDefaultMarginIsTheGuardLength() {
        // 51 modules plus a 3-module margin in all, split as 1 module left and 2 right.
        BitMatrix matrix = new UpcEWriter().encode("01234565", BarcodeFormat.UPC_E, 0, 10);

        assertEquals(54, matrix.getWidth());
        assertEquals(10, matrix.getHeight());
        assertFalse(matrix.get(0, 0));
        assertTrue(matrix.get(1, 0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherLengthsAreRejected() {
        new UpcEWriter().encodeContents("0123456");
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherFormatsAreRejected() {
        new UpcEWriter().encode("01234565", BarcodeFormat.UPC_A, 200, 1);
    }
}
