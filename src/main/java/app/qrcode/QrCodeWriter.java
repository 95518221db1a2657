package app.qrcode;

import app.qrcode2.ModuleMatrix;
import app.qrcode2.QrEncoder;
import app.qrcode2.QrSymbol;

import java.util.Map;

import barcode.writer.BarcodeWriter;
import barcode.writer.EncodeFailedException;
import barcode.writer.EncodeHint;
import barcode.writer.SymbolFormat;

import correction.CorrectionLevel;

import matrix.PixelMatrix;

/**
 * This object renders a QR Code as a PixelMatrix 2D array of set and unset pixels.
 */
public final class QrCodeWriter implements BarcodeWriter {

  /**
   * Renders the given QR code symbol into a PixelMatrix, scaled by a whole multiple and
   * centered in the output.
   *
   * @param code   The symbol to render.
   * @param width  The preferred width of the matrix (resulting matrix could be
   *               wider if the symbol needs more space).
   * @param height The preferred height of the matrix (resulting matrix could be
   *               taller if the symbol needs more space).
   * @param quietZone The white space around symbol borders.
   * @return A 2D PixelMatrix of the input symbol. The matrix has bits set where
   *         the symbol's modules are set.
   * @throws IllegalStateException if the symbol has no matrix
   */
  private static PixelMatrix renderQrMatrix(QrSymbol code, int width, int height, int quietZone) {
    ModuleMatrix input = code.getMatrix();
    if (input == null) {
      throw new IllegalStateException();
    }
    int inputWidth = input.getWidth();
    int inputHeight = input.getHeight();
    // The quiet zone is added on both sides and scaled by the same multiple as the modules.
    int qrWidth = inputWidth + (quietZone << 1);
    int qrHeight = inputHeight + (quietZone << 1);
    // A requested size smaller than the symbol plus quiet zone is raised to it, which gives a
    // multiple of 1.
    int outputWidth = Math.max(width, qrWidth);
    int outputHeight = Math.max(height, qrHeight);

    int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
    // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
    // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
    // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
    // handle all the padding from 100x100 (the actual QR) up to 200x160.
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
    // With the example above, this gives padding of (200 - 100) / 2 = 50 on the left and (160 -
    // 100) / 2 = 30 on top.
    int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

    // The quiet zone and padding are never drawn; they are simply the pixels left unset.
    PixelMatrix output = new PixelMatrix(outputWidth, outputHeight);

    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the barcode
      for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
        if (input.get(inputX, inputY) == 1) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }

    return output;
  }

  public PixelMatrix encodeDefault(String contents, SymbolFormat format, int width, int height) throws EncodeFailedException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public PixelMatrix encode(String contents,
                          SymbolFormat format,
                          int width,
                          int height,
                          Map<EncodeHint,?> hints) throws EncodeFailedException {

    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != SymbolFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }

    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
          height);
    }

    CorrectionLevel errorCorrectionLevel = CorrectionLevel.L;
    // Four modules of quiet zone apply unless the MARGIN hint overrides it.
    int quietZone = 4;
    if (hints != null) {
      if (hints.containsKey(EncodeHint.ERROR_CORRECTION)) {
        // The hint value is read through toString(), so it must spell a CorrectionLevel constant
        // name.
        errorCorrectionLevel = CorrectionLevel.valueOf(hints.get(EncodeHint.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHint.MARGIN)) {
        // The MARGIN hint must parse as an integer, or parseInt throws NumberFormatException.
        quietZone = Integer.parseInt(hints.get(EncodeHint.MARGIN).toString());
      }
    }

    QrSymbol code = QrEncoder.encode(contents, errorCorrectionLevel, hints);
    return renderQrMatrix(code, width, height, quietZone);
  }
}
