package app.barcode.upc;

import app.barcode.upc.q_2;

public abstract class UpcWriterBase extends OneDimensionalWriter {

    @Override
    public int getDefaultMargin() {
        // The default margin is the length of q_2.a instead of the base class's 10 modules.
        return q_2.a.length;
    }
}
