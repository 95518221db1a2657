/*
 * Dispatches a barcode encoding request to a format-specific ZXing Writer. QR codes and both UPC
 * formats use local writers, and the other formats use ZXing's own writers. The four-argument
 * encode forwards to the five-argument one with no hints, and that method builds one new writer
 * per call. The result and any WriterException come straight from the chosen writer.
 */
package barcode.writer;

import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import app.barcode.upc.UpcAWriter;
import app.barcode.upc.UpcEWriter;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import app.qrcode.QrCodeWriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import java.util.Map;

/**
 * Encodes contents into a {@link BitMatrix} with the writer for the requested format.
 */
public final class FormatWriter implements Writer{

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Passes null for hints, and the chosen writer receives that null unchanged.
        return encode(contents, format, width, height, null);
    }

    /**
     * @return a {@link BitMatrix} for the encoded contents.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format,
                                    int width, int height,
                                    Map<EncodeHintType,?> hints) throws WriterException {

        Writer writer;
        // A fresh writer instance is created on each call, so this class keeps no state and
        // concurrent calls never share a writer.
        switch (format) {
            case QR_CODE:
                writer = new QrCodeWriter();
                break;
            case AZTEC:
                writer = new AztecWriter();
                break;
            case PDF_417:
                writer = new PDF417Writer();
                break;
            case CODE_128:
                writer = new Code128Writer();
                break;
            case CODE_39:
                writer = new Code39Writer();
                break;
            case CODE_93:
                writer = new Code93Writer();
                break;
            case CODABAR:
                writer = new CodaBarWriter();
                break;
            case DATA_MATRIX:
                writer = new DataMatrixWriter();
                break;
            case EAN_8:
                writer = new EAN8Writer();
                break;
            case EAN_13:
                writer = new EAN13Writer();
                break;
            case ITF:
                writer = new ITFWriter();
                break;
            case UPC_A:
                writer = new UpcAWriter();
                break;
            case UPC_E:
                writer = new UpcEWriter();
                break;
            default:
                // Formats without a case here, such as MAXICODE or RSS_14, fail before any writer
                // is built.
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        // The contents, format, dimensions and hints go to the delegate unchanged, and any
        // WriterException it throws reaches the caller.
        return writer.encode(contents, format, width, height, hints);
    }

}
