/*
 * Checks QrCodeWriter by rendering text to a BitMatrix and reading it back with ZXing's
 * QRCodeReader. It also checks the requested size, the default and zero quiet-zone margin, and the
 * rejection of empty contents and of formats other than QR.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeWriterTest {

    /**
     * Turns the matrix into row-major ARGB pixels, index y*width+x, with set modules black and
     * unset ones white, and lets HybridBinarizer threshold them back to bits before decoding.
     */
    static String decode(BitMatrix matrix) throws Exception {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new QRCodeReader().decode(bitmap).getText();
    }

    @Test
    public void anOrderIdIsRenderedAtTheRequestedSizeAndDecodesBack() throws Exception {
        // The requested 512 by 512 comes back as the matrix size.
        BitMatrix matrix = new QrCodeWriter().encode("ORDER-1001-7F3A", BarcodeFormat.QR_CODE, 512, 512);

        assertEquals(512, matrix.getWidth());
        assertEquals(512, matrix.getHeight());
        assertEquals("ORDER-1001-7F3A", decode(matrix));
    }

    @Test
    public void theQuietZoneIsFourModulesUnlessTheMarginHintSaysOtherwise() throws Exception {
        // A short text fits a version 1 symbol of 21 modules; with no size asked, one pixel each.
        BitMatrix withDefault = new QrCodeWriter().encode("1001", BarcodeFormat.QR_CODE, 0, 0);
        // 21 modules plus 4 quiet-zone modules on each side gives 29 pixels at one pixel per
        // module.
        assertEquals(21 + 2 * 4, withDefault.getWidth());
        // (3,3) is the last quiet-zone pixel, so it is light, and (4,4) is the top-left corner of
        // the finder pattern, so it is dark.
        assertFalse(withDefault.get(3, 3));
        assertTrue(withDefault.get(4, 4));

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // A margin hint of 0 removes the quiet zone entirely.
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix withoutMargin = new QrCodeWriter().encode("1001", BarcodeFormat.QR_CODE, 0, 0, hints);
        assertEquals(21, withoutMargin.getWidth());
        // With no margin, the finder pattern corner is at (0,0).
        assertTrue(withoutMargin.get(0, 0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyContentsAreRejected() throws Exception {
        // Empty contents throw instead of producing an empty symbol.
        new QrCodeWriter().encode("", BarcodeFormat.QR_CODE, 512, 512);
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherFormatsAreRejected() throws Exception {
        // This writer accepts only BarcodeFormat.QR_CODE.
        new QrCodeWriter().encode("1001", BarcodeFormat.UPC_A, 512, 512);
    }
}
