/*
 * Applies the variant type chosen in the picker list. It copies the type's sku, name and raw price
 * into the owner's CartItemVariant and stores that back. It then shows the name, sku and
 * tax-adjusted formatted price in the detail dialog's views, refreshes the unit price and
 * subtotal, and closes the picker.
 */
package io.jalrivik.basic.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;

import app.util.AppPreferences;

class VariantItemClickListener implements AdapterView.OnItemClickListener {

    private final VariantDialogClickListener parent;
    private final AlertDialog dialog;

    VariantItemClickListener(VariantDialogClickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
        // position indexes owner.variantTypes directly, which relies on the adapter rows following
        // that same list in order.
        final ProductVariantTypeCache selectedType = parent.owner.variantTypes.get(position);
        final CartItemVariant cartItemVariant = parent.owner.getVariant();
        cartItemVariant.setTypeSku(selectedType.getSku());
        cartItemVariant.setTypeName(selectedType.getName());

        double variantTypePrice = selectedType.getPrice().getAmount();
        // The variant keeps the raw price; only the displayed price goes through the tax helper.
        cartItemVariant.setPrice(variantTypePrice);
        parent.owner.setVariant(cartItemVariant);

        // The tax percentage comes from productSummary here, while the adapter was given
        // product.getTaxPercentage().
        double unitPrice = CommonHelper.getTaxIncludedPrice(variantTypePrice, parent.owner.productSummary.getTaxPercentage(), parent.taxIncluded);

        parent.nameView.setText(selectedType.getName());
        parent.skuView.setText(selectedType.getSku());
        // The price is formatted as a decimal string first, then wrapped in the currency format
        // for display.
        String price = AppPreferences.formatDecimal(String.valueOf(unitPrice));
        parent.priceView.setText(AppPreferences.formatCurrency(parent.owner.activity, price));
        parent.owner.updateUnitPrice(parent.detailDialog);
        parent.owner.updateSubTotal(parent.detailDialog);
        dialog.dismiss();
    }
}
