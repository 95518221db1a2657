/*
 * Dismisses the bundle edit dialog without saving, so the quantity and note typed in it are
 * dropped.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.view.View;

class CloseEditDialogListener implements View.OnClickListener {
    final EditBundleClickListener listener;
    final AlertDialog dialog;

    CloseEditDialogListener(EditBundleClickListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
