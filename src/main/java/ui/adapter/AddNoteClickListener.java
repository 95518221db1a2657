/*
 * Opens a dialog for writing an item note. It inflates the note layout and pre-fills the note
 * field from the add2CartSpecialInstructions TextView found in itemView. The close button gets a
 * CloseNoteDialogListener. The update button gets a SaveNoteListener, which writes the text back
 * into that same TextView and relabels addNoteButton. The adapter supplies the Context and
 * LayoutInflater, and nothing is written to the stored cart here.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

/**
 * itemView must contain add2CartSpecialInstructions; when built by EditBundleClickListener it is
 * the bundle edit dialog's layout, so the note stays inside that dialog until it is saved.
 */
class AddNoteClickListener implements View.OnClickListener {
    final CartAdapter adapter;
    final View itemView;
    final Button addNoteButton;

    AddNoteClickListener(CartAdapter adapter, View itemView, Button addNoteButton) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.addNoteButton = addNoteButton;
    }

    public void onClick(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        View layout = adapter.inflater.inflate(R.layout.add_item_note_dialog_box,
                null);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        Button updateNoteButton = (Button) layout
                .findViewById(R.id.add2CartUpdateNoteBtn);
        ImageView btnClose = (ImageView) layout
                .findViewById(R.id.add2CartItemNoteDialogClose);
        TextView specialInstructions = (TextView) itemView
                .findViewById(R.id.add2CartSpecialInstructions);
        EditText itemNote = (EditText) layout
                .findViewById(R.id.add2CartItemNote);
        // Text still equal to the example placeholder string is not copied, so the user starts
        // from an empty field instead of the example wording.
        if (!specialInstructions.getText().equals(adapter.context.getResources().getString(R.string.product_screen_add2cart_add_a_note_example))) {
            itemNote.setText(specialInstructions.getText().toString());
        }
        btnClose.setOnClickListener(new CloseNoteDialogListener(this, alertDialog));
        updateNoteButton.setOnClickListener(new SaveNoteListener(this, itemNote, specialInstructions, alertDialog));

        alertDialog.show();
    }
}
