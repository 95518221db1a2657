/*
 * Copies the typed note into the target special-instructions view and switches the add-note button
 * to its edit wording, then closes the dialog.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

class SaveNoteListener implements View.OnClickListener {
    final AddNoteClickListener listener;
    final EditText itemNote;
    final TextView specialInstructions;
    final AlertDialog dialog;

    SaveNoteListener(AddNoteClickListener listener, EditText itemNote, TextView specialInstructions, AlertDialog dialog) {
        this.listener = listener;
        this.itemNote = itemNote;
        this.specialInstructions = specialInstructions;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // An empty field leaves the previous note and the button label unchanged, so clearing the
        // field does not clear the note.
        if (!TextUtils.isEmpty(itemNote.getText())) {
            specialInstructions.setText(itemNote.getText().toString());
            listener.addNoteButton.setText(listener.adapter.context.getResources().getString(R.string.product_screen_add2cart_edit_note_button));
        }
        dialog.dismiss();
    }
}
