/*
 * Closes the remove confirmation dialog; the item stays in the cart because no removal or
 * reservation cancel has started.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.view.View;

class CloseRemoveDialogListener implements View.OnClickListener {
    final RemoveItemClickListener listener;
    final AlertDialog dialog;

    CloseRemoveDialogListener(RemoveItemClickListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
