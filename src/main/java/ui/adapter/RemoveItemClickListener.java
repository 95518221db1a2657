/*
 * Shows the remove confirmation dialog for one single cart item, titled with its product name.
 * Close dismisses through CloseRemoveDialogListener. The remove button goes to
 * ConfirmRemoveListener, which receives the button, progress area, layout and dialog. That lets it
 * show progress, and lets RemoveItemCallback dismiss the dialog later.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;

class RemoveItemClickListener implements View.OnClickListener {
    final CartAdapter adapter;
    final CartSingleItem item;

    RemoveItemClickListener(CartAdapter adapter, CartSingleItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(final View dialogView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        View layout = adapter.inflater.inflate(R.layout.remove_from_cart_dialog_box,
                null);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        ImageView btnClose = (ImageView) layout
                .findViewById(R.id.removeItemDialogClose);
        TextView dialogTitle = (TextView) layout
                .findViewById(R.id.dialogTitle);
        TextView itemMessage = (TextView) layout
                .findViewById(R.id.removeItemMessage);
        Button removeItem = (Button) layout
                .findViewById(R.id.removeItemButton);
        LinearLayout loadingAreaInButton = (LinearLayout) layout
                .findViewById(R.id.progressCircleArea);
        dialogTitle.setText(item.getProductName());
        // The message view's layout text serves as the format template; it needs one string
        // placeholder for the product name, and with none the name is simply not shown.
        itemMessage.setText(String.format(itemMessage.getText().toString(), item.getProductName()));
        btnClose.setOnClickListener(new CloseRemoveDialogListener(this, alertDialog));
        removeItem.setOnClickListener(new ConfirmRemoveListener(this, removeItem, loadingAreaInButton, layout, alertDialog));

        alertDialog.show();
    }
}
