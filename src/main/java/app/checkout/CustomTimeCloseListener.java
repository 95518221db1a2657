/*
 * Closes the custom time dialog from its close icon; the dismissal also runs any dismiss listener
 * set on it, such as the throttling dispose.
 */
package app.checkout;

import android.app.AlertDialog;
import android.view.View;

class CustomTimeCloseListener implements View.OnClickListener {
    final CustomTimeClickListener clickListener;
    final AlertDialog dialog;

    CustomTimeCloseListener(CustomTimeClickListener clickListener,AlertDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
