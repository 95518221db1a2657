package app.barcode.upc;

/**
 * Bar/space width tables of the UPC/EAN symbologies (GS1 General Specifications), as used by the
 * UPC writers here. Each entry lists module widths, starting with a bar for guards and with a space
 * for digit codes.
 */
final class UpcEanPatterns {

    /** Start and end guard: bar, space, bar. */
    static final int[] START_END_PATTERN = {1, 1, 1};

    /** UPC-E end guard: space, bar, space, bar, space, bar. */
    static final int[] END_PATTERN = {1, 1, 1, 1, 1, 1};

    /** L-codes (odd parity) of digits 0-9. */
    static final int[][] L_PATTERNS = {
        {3, 2, 1, 1}, // 0
        {2, 2, 2, 1}, // 1
        {2, 1, 2, 2}, // 2
        {1, 4, 1, 1}, // 3
        {1, 1, 3, 2}, // 4
        {1, 2, 3, 1}, // 5
        {1, 1, 1, 4}, // 6
        {1, 3, 1, 2}, // 7
        {1, 2, 1, 3}, // 8
        {3, 1, 1, 2}  // 9
    };

    /** Entries 0-9 are the L-codes, 10-19 the G-codes (even parity), each an L-code reversed. */
    static final int[][] L_AND_G_PATTERNS = new int[20][];

    static {
        System.arraycopy(L_PATTERNS, 0, L_AND_G_PATTERNS, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] widths = L_PATTERNS[i - 10];
            int[] reversed = new int[widths.length];
            for (int j = 0; j < widths.length; j++) {
                reversed[j] = widths[widths.length - j - 1];
            }
            L_AND_G_PATTERNS[i] = reversed;
        }
    }

    private UpcEanPatterns() {
    }
}
