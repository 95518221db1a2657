package app.barcode.upc;

import app.barcode.upc.UpcEanPatterns;

public abstract class UpcWriterBase extends OneDimensionalWriter {

    @Override
    public int getDefaultMargin() {
        // The default margin is the length of UpcEanPatterns.START_END_PATTERN instead of the base class's 10 modules.
        return UpcEanPatterns.START_END_PATTERN.length;
    }
}
