/*
 * Opens the variant-type picker for a product on ProductDetailActivity. When the variant cache is
 * missing or invalid it asks the owner to show the unavailable state. Otherwise it inflates a
 * dialog titled with the variant name, fills a list from owner.variantTypes through
 * ProductVariantAdapter, and hands the close icon and item clicks to helper listeners. The fields
 * are package-visible because VariantItemClickListener reads them to update the detail dialog
 * after a type is picked.
 */
package io.jalrivik.basic.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ui.adapter.ProductVariantAdapter;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.cache.ProductVariantCache;

class VariantDialogClickListener implements View.OnClickListener {

    final ProductDetailActivity owner;
    final ProductVariantCache variantCache;
    /**
     * Its current text is given to the adapter as the selected sku, and VariantItemClickListener
     * overwrites it with the chosen type's sku.
     */
    final TextView skuView;
    final Resources resources;
    /**
     * Passed to CommonHelper.getTaxIncludedPrice when a type is picked.
     */
    final boolean taxIncluded;
    final TextView nameView;
    final TextView priceView;
    /**
     * The product detail dialog whose unit price and subtotal the owner refreshes after a pick; it
     * is separate from the picker dialog built in onClick.
     */
    final Dialog detailDialog;

    VariantDialogClickListener(ProductDetailActivity owner, ProductVariantCache variantCache, TextView skuView, Resources resources, boolean taxIncluded, TextView nameView, TextView priceView, Dialog dialog) {
        this.owner = owner;
        this.variantCache = variantCache;
        this.skuView = skuView;
        this.resources = resources;
        this.taxIncluded = taxIncluded;
        this.nameView = nameView;
        this.priceView = priceView;
        this.detailDialog = dialog;
    }

    public void onClick(View v) {
        // The null check comes first, so isValid is never called on a null cache.
        if (variantCache == null || !variantCache.isValid()) {
            owner.showProductUnavailable();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
            LayoutInflater inflater = owner.activity.getLayoutInflater();
            View costumDialog = inflater.inflate(R.layout.add_2_cart_variant_dialog_box, null);
            builder.setView(costumDialog);
            AlertDialog dialog = builder.create();
            ProductVariantAdapter productVariantAdapter =
                    new ProductVariantAdapter(owner.activity, owner.variantTypes, skuView.getText().toString(), owner.product.getTaxPercentage(), owner.businessInfo);

            TextView dialogTitle = (TextView) costumDialog.findViewById(R.id.dialogTitle);
            ImageView dialogClose = (ImageView) costumDialog.findViewById(R.id.add2CartDialogClose);
            ListView variantList = (ListView) costumDialog.findViewById(R.id.variantList);

            // The format string receives a single argument, the variant's name.
            dialogTitle.setText(String.format(resources.getString(R.string.product_screen_add2cart_type_choose_prefix), variantCache.getName()));

            dialogClose.setOnClickListener(new DismissDialogClickListener(this, dialog));
            variantList.setAdapter(productVariantAdapter);
            // Both helpers receive the picker dialog so they can dismiss it; the item listener
            // also gets this object to reach the fields.
            variantList.setOnItemClickListener(new VariantItemClickListener(this, dialog));

            dialog.show();
        }
    }
}
