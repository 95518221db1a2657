/*
 * Checks that FormatWriter encodes each of thirteen ZXing formats into a matrix that scans back to
 * the expected text. It also checks that MAXICODE, which has no writer, is refused with a fixed
 * message. scan pads each matrix with a white border, turns it into pixels and decodes it with
 * MultiFormatReader, limited to the one format under test.
 */
package barcode.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormatWriterTest {

    /** Reads the symbol back as a scanner would, from a picture with a white border around it. */
    private static String scan(BitMatrix matrix, BarcodeFormat format) throws Exception {
        // The matrix is placed at offset (20,20) in a picture that is 40 pixels wider and 40
        // pixels taller.
        int border = 20;
        int width = matrix.getWidth() + 2 * border;
        int height = matrix.getHeight() + 2 * border;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x - border;
                int my = y - border;
                // Pixels outside the matrix are white, and inside it they follow the matrix bits.
                boolean dark = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                pixels[y * width + x] = dark ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting the possible formats to one stops the reader from reporting the symbol as
        // another format, and TRY_HARDER makes it search more thoroughly.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(format));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new MultiFormatReader().decode(bitmap, hints).getText();
    }

    @Test
    public void eachFormatIsEncodedByItsWriterAndScansBack() throws Exception {
        // format -> contents given, contents a scanner reads (check digits added where the format has one)
        Map<BarcodeFormat, String[]> cases = new LinkedHashMap<>();
        cases.put(BarcodeFormat.QR_CODE, new String[] {"ORDER-1001-7F3A", "ORDER-1001-7F3A"});
        cases.put(BarcodeFormat.AZTEC, new String[] {"ORDER-1001-7F3A", "ORDER-1001-7F3A"});
        cases.put(BarcodeFormat.PDF_417, new String[] {"ORDER-1001-7F3A", "ORDER-1001-7F3A"});
        cases.put(BarcodeFormat.DATA_MATRIX, new String[] {"ORDER-1001-7F3A", "ORDER-1001-7F3A"});
        cases.put(BarcodeFormat.CODE_128, new String[] {"ORDER-1001", "ORDER-1001"});
        cases.put(BarcodeFormat.CODE_39, new String[] {"ORDER-1001", "ORDER-1001"});
        cases.put(BarcodeFormat.CODE_93, new String[] {"ORDER-1001", "ORDER-1001"});
        // The reader returns the text without the A and B start and stop characters.
        cases.put(BarcodeFormat.CODABAR, new String[] {"A1001-55B", "1001-55"});
        cases.put(BarcodeFormat.ITF, new String[] {"00012345678905", "00012345678905"});
        // 1234567 weighted 3,1,3,1,3,1,3 sums to 60, so the added check digit is 0.
        cases.put(BarcodeFormat.EAN_8, new String[] {"1234567", "12345670"});
        // 400638133393 weighted 1,3 alternately sums to 89, so the added check digit is 1.
        cases.put(BarcodeFormat.EAN_13, new String[] {"400638133393", "4006381333931"});
        // 03600029145 weighted 3,1 alternately sums to 58, so the added check digit is 2.
        cases.put(BarcodeFormat.UPC_A, new String[] {"03600029145", "036000291452"});
        // The UPC-E and ITF contents are given whole, so they scan back unchanged.
        cases.put(BarcodeFormat.UPC_E, new String[] {"01234565", "01234565"});

        for (Map.Entry<BarcodeFormat, String[]> each : cases.entrySet()) {
            // Every format is asked for 300 by 120.
            BitMatrix matrix = new FormatWriter().encode(each.getValue()[0], each.getKey(), 300, 120);
            // The format name is the failure message, so a failure shows which case broke.
            assertEquals(each.getKey().toString(), each.getValue()[1], scan(matrix, each.getKey()));
        }

        // Formats with no writer are refused.
        try {
            new FormatWriter().encode("1001", BarcodeFormat.MAXICODE, 300, 120);
            fail("MAXICODE has no writer");
        } catch (IllegalArgumentException expected) {
            // The message names the refused format.
            assertEquals("No encoder available for format MAXICODE", expected.getMessage());
        }
    }
}
