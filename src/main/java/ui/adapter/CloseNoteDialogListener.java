/*
 * Closes the note dialog without copying the typed note into the special-instructions view, so the
 * shown note is unchanged.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.view.View;

class CloseNoteDialogListener implements View.OnClickListener {
    final AddNoteClickListener listener;
    final AlertDialog dialog;

    CloseNoteDialogListener(AddNoteClickListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
