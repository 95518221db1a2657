/*
 * Dismisses the AlertDialog it was built with when the attached view is clicked;
 * VariantDialogClickListener attaches it to the variant picker's close icon.
 */
package io.jalrivik.basic.activity;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    private final VariantDialogClickListener parent;
    private final AlertDialog dialog;

    DismissDialogClickListener(VariantDialogClickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
