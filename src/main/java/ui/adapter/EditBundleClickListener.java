/*
 * Builds and shows the edit dialog for one cart bundle. It fills the title, quantity, unit price
 * and subtotal from the bundle, hides the price rows when cart prices are disabled and shows the
 * note area only when item notes are supported. Plus, minus and add-note buttons get listeners
 * from the adapter, so quantity and note edits stay inside the dialog's own views. Nothing reaches
 * the cart until SaveEditListener reads those views and calls removeBundle or updateBundle.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.CartBundledItem;

import app.util.AppPreferences;

class EditBundleClickListener implements View.OnClickListener {
    final CartAdapter adapter;
    final CartBundledItem bundle;

    EditBundleClickListener(CartAdapter adapter, CartBundledItem bundle) {
        this.adapter = adapter;
        this.bundle = bundle;
    }

    public void onClick(final View dialogView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        View layout = adapter.inflater.inflate(R.layout.edit_cart_item_dialog_box,
                null);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        LinearLayout subTotalLayout = (LinearLayout) layout
                .findViewById(R.id.editCartSubTotalLayout);
        LinearLayout unitPriceLayout = (LinearLayout) layout
                .findViewById(R.id.editCartUnitPriceLayout);
        // The price rows are hidden, but their text is still filled below.
        boolean isCartPriceDisabled = BusinessHelper.OrderHeadConfigs.isCartPriceDisabled(adapter.context);
        if (isCartPriceDisabled) {
            subTotalLayout.setVisibility(View.GONE);
            unitPriceLayout.setVisibility(View.GONE);
        }
        final EditText quantityEditText = (EditText) layout
                .findViewById(R.id.editCartQuantity);
        final TextView quantityTxt = (TextView) layout
                .findViewById(R.id.editCartSubTotal);
        ImageView btnClose = (ImageView) layout
                .findViewById(R.id.dialogClose);

        ListView addOnListView = (ListView) layout
                .findViewById(R.id.editCartAddOns);
        TextView dialogTitle = (TextView) layout
                .findViewById(R.id.dialogTitle);
        TextView unitPrice = (TextView) layout
                .findViewById(R.id.editCartUnitPrice);
        LinearLayout itemNoteLayout = (LinearLayout) layout
                .findViewById(R.id.add2CartItemNoteLayout);
        final TextView specialInstructions = (TextView) layout
                .findViewById(R.id.add2CartSpecialInstructions);
        final Button addItemNoteBtn = (Button) layout
                .findViewById(R.id.add2CartAddItemNoteBtn);
        LinearLayout minusBtn = (LinearLayout) layout
                .findViewById(R.id.editCartMinusQuantity);
        LinearLayout plusBtn = (LinearLayout) layout
                .findViewById(R.id.editCartPlusQuantity);
        Button editPurchase = (Button) layout
                .findViewById(R.id.editCartBtn);
        dialogTitle.setText(bundle.getBundleName());

        // Quantity starts at the stored bundle quantity, so saving without changes writes the same
        // values back.
        quantityEditText.setText(String.valueOf(bundle.getQuantity()));
        // With an existing note the button switches to its edit wording, and the note seeds the
        // specialInstructions view that SaveEditListener reads and AddNoteClickListener pre-fills
        // from.
        if (bundle.getNote() != null) {
            addItemNoteBtn.setText(adapter.context.getResources().getString(R.string.product_screen_add2cart_edit_bundle_note_button));
            specialInstructions.setText(bundle.getNote());
        }
        // The bundle's own currency string is used as a plain prefix, whereas the cart rows format
        // prices through AppPreferences.formatCurrency.
        unitPrice.setText(bundle.getCurrency()
                + AppPreferences.formatDecimal(String
                .valueOf(bundle.getPrice())));
        String formattedSubTotal = AppPreferences.formatDecimal(String
                .valueOf((bundle.getPrice() * bundle.getQuantity())));
        quantityTxt.setText(bundle.getCurrency() + formattedSubTotal);
        // Only ever switched on here; when notes are unsupported the layout's own visibility
        // applies.
        if (BusinessHelper.StoreFrontConfigs.isBusinessItemNoteSupported(adapter.context)) {
            itemNoteLayout.setVisibility(View.VISIBLE);
        }
        btnClose.setOnClickListener(new CloseEditDialogListener(this, alertDialog));

        minusBtn.setOnClickListener(new DecreaseQuantityListener(this, quantityEditText, quantityTxt));
        // Passing the dialog layout as itemView makes AddNoteClickListener read and write this
        // dialog's specialInstructions view instead of a list row.
        addItemNoteBtn.setOnClickListener(adapter.createAddNoteListener(layout, addItemNoteBtn));
        plusBtn.setOnClickListener(adapter.createIncrementListener(quantityEditText, quantityTxt, bundle.getPrice()));
        minusBtn.setOnClickListener(adapter.createDecrementListener(quantityEditText, quantityTxt,
                bundle.getPrice()));
        // Save reads the quantity text and the specialInstructions text at click time, so edits
        // made through the plus, minus and note buttons are included.
        editPurchase.setOnClickListener(new SaveEditListener(this, quantityEditText, specialInstructions, alertDialog));

        alertDialog.show();
    }
}
