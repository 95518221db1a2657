/*
 * Saves the bundle edit dialog. A parsed quantity of exactly 0 removes the bundle, and any other
 * integer updates quantity and note; in both cases the dialog closes. Text that is not an int
 * keeps the dialog open and shows the invalid-quantity dialog.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class SaveEditListener implements View.OnClickListener {
    final EditBundleClickListener listener;
    final EditText quantityEditText;
    final TextView specialInstructions;
    final AlertDialog dialog;

    SaveEditListener(EditBundleClickListener listener, EditText quantityEditText, TextView specialInstructions, AlertDialog dialog) {
        this.listener = listener;
        this.quantityEditText = quantityEditText;
        this.specialInstructions = specialInstructions;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            int quantity = Integer
                    .parseInt(quantityEditText.getText().toString());
            // Only exactly 0 means removal; every other parsed integer takes the update branch.
            if (quantity == 0) {
                listener.adapter.removeBundle(listener.bundle);
            } else {
                listener.adapter.updateBundle(listener.bundle, quantity, specialInstructions.getText().toString());
            }
            dialog.dismiss();
        } catch (NumberFormatException e) {
            listener.adapter.showInvalidQuantityDialog();
        }
    }
}
