package barcode.writer;

import app.aztec.AztecWriter;
import app.barcode.upc.Code128Writer;
import app.barcode.upc.Code39Writer;
import app.barcode.upc.Code93Writer;
import app.barcode.upc.CodabarWriter;
import app.barcode.upc.Ean13Writer;
import app.barcode.upc.Ean8Writer;
import app.barcode.upc.ItfWriter;
import app.barcode.upc.UpcAWriter;
import app.barcode.upc.UpcEWriter;
import app.datamatrix.DataMatrixWriter;
import app.matrix.BitMatrix;
import app.pdf417.Pdf417Writer;
import app.qrcode.QrCodeWriter;

import java.util.Map;

/**
 * Encodes contents into a {@link BitMatrix} with the writer for the requested format.
 */
public final class FormatWriter implements BarcodeWriter{

    /**
     * @return a {@link BitMatrix} for the encoded contents.
     */
    @Override
    public BitMatrix encode(String contents, SymbolFormat format,
                                    int width, int height,
                                    Map<EncodeHint,?> hints) throws WriterException {

        // A new writer is built for every call, so no writer state carries over between encodes.
        BarcodeWriter writer;
        // A null format throws NullPointerException here, before any writer is chosen.
        switch (format) {
            case QR_CODE:
                writer = new QrCodeWriter();
                break;
            case AZTEC:
                writer = new AztecWriter();
                break;
            case PDF_417:
                writer = new Pdf417Writer();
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
                writer = new CodabarWriter();
                break;
            case DATA_MATRIX:
                writer = new DataMatrixWriter();
                break;
            case EAN_8:
                writer = new Ean8Writer();
                break;
            case EAN_13:
                writer = new Ean13Writer();
                break;
            case ITF:
                writer = new ItfWriter();
                break;
            case UPC_A:
                writer = new UpcAWriter();
                break;
            case UPC_E:
                writer = new UpcEWriter();
                break;
            // Any format not listed above fails with IllegalArgumentException, not
            // WriterException.
            default:
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        // The format, size and hints are passed on unchanged; each writer applies its own checks
        // and hint handling.
        return writer.encode(contents, format, width, height, hints);
    }

}
