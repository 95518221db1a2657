package app.barcode.upc;

/**
 * UPC-E parity table for number system 0 (GS1 General Specifications): indexed by the check digit,
 * bits 5 down to 0 tell, for the six encoded digits in order, whether a digit is written with its
 * G-code (bit set, even parity) or its L-code (bit clear).
 */
final class UpcEPatterns {

    static final int[] CHECK_DIGIT_ENCODINGS = {
        0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25
    };

    private UpcEPatterns() {
    }
}
