/*
 * Checks PurchaseHelper.getQRCode under Robolectric, which supplies the Bitmap. A normal order id
 * must come back as a 512 by 512 bitmap that ZXing's QRCodeReader decodes to the same text, and
 * data too long to encode must still come back as a bitmap 512 wide with every pixel the same.
 */
package io.jalrivik.basic.util.helper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PurchaseHelperTest {

    /**
     * Copies the bitmap into row-major ARGB ints, stride equal to width, the layout
     * RGBLuminanceSource reads.
     */
    private static int[] pixelsOf(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void theOrderQrCodeIsA512SquareThatDecodesToTheOrderId() throws Exception {
        Bitmap bitmap = PurchaseHelper.getQRCode("ORDER-1001-7F3A");

        assertEquals(512, bitmap.getWidth());
        assertEquals(512, bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white before decoding; decode throws
        // when it finds no code, which fails the test.
        RGBLuminanceSource source = new RGBLuminanceSource(512, 512, pixelsOf(bitmap));
        assertEquals("ORDER-1001-7F3A", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void dataTooLongForAQrCodeGivesAnUnpaintedBitmap() {
        // 3000 bytes (lower case forces byte mode) exceed the largest symbol's 2953: the encoder
        // fails and nothing is drawn.
        char[] data = new char[3000];
        Arrays.fill(data, 'a');
        Bitmap bitmap = PurchaseHelper.getQRCode(new String(data));

        // Only the width is checked here; the pixels show whether anything was drawn.
        assertEquals(512, bitmap.getWidth());
        int[] pixels = pixelsOf(bitmap);
        // Each pixel equals the first, so the bitmap holds no code.
        for (int pixel : pixels) {
            assertEquals(pixels[0], pixel);
        }
    }
}
