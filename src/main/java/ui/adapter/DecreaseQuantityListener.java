/*
 * Lowers the quantity in the bundle edit dialog by one and shows bundle price times the new
 * quantity as the subtotal. Text that is not an int resets the field to 1 and the subtotal to one
 * bundle price.
 */
package ui.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppPreferences;

class DecreaseQuantityListener implements View.OnClickListener {
    final EditBundleClickListener listener;
    final EditText quantityEditText;
    final TextView quantityTxt;

    DecreaseQuantityListener(EditBundleClickListener listener, EditText quantityEditText, TextView quantityTxt) {
        this.listener = listener;
        this.quantityEditText = quantityEditText;
        this.quantityTxt = quantityTxt;
    }

    @Override
    public void onClick(View v) {
        try {
            int quantity = Integer
                    .parseInt(quantityEditText.getText().toString());
            // A quantity of 0 is reachable and means removal in SaveEditListener; a field at 0 or
            // below is left unchanged by a click.
            if (quantity > 0) {
                int updatedQuantity = quantity - 1;
                quantityEditText.setText(String
                        .valueOf(updatedQuantity));
                String formattedUpdateSubtotal = AppPreferences
                        .formatDecimal(String.valueOf((listener.bundle.getPrice() * updatedQuantity)));
                quantityTxt.setText(AppPreferences.formatCurrency(
                        listener.adapter.context, formattedUpdateSubtotal));
            }
        } catch (NumberFormatException e) {
            quantityEditText.setText(String.valueOf(1));
            String updatedSubTotal = AppPreferences.formatDecimal(String
                    .valueOf((listener.bundle.getPrice() * 1)));
            quantityTxt.setText(AppPreferences.formatCurrency(listener.adapter.context,
                    updatedSubTotal));
        }
    }
}
