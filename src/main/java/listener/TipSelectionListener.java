package listener;

/**
 * Told which preset tip the customer tapped: its percentage of the subtotal (e.g. 15.0) and its
 * position in the list of presets.
 */
public interface TipSelectionListener {

    void onTipSelected(Double percentage, int position);
}
