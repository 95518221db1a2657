/*
 * Shows the items of an earlier order for reordering, one row per item. Each row has the product
 * image, name, a cleaned-up variant label, a list of add-ons and an availability badge. Every
 * field is set again on each bind, and views that may have nothing to show are hidden, so a reused
 * row never shows stale content. getVariantName and getAddOns must be non-null, because methods
 * are called on their results.
 */
package ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.PurchaseOrderItem;
import io.jalrivik.basic.rest.domain.PurchaseOrderItemAddon;

import app.util.ImageLoadHelper;

import java.util.List;

public class ReorderingItemAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<PurchaseOrderItem> items;

    public ReorderingItemAdapter(Context context, List<PurchaseOrderItem> items) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public PurchaseOrderItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(R.layout.activity_reordering_item, parent, false);

        PurchaseOrderItem item = getItem(position);

        TextView productName = (TextView) view.findViewById(R.id.checkoutProductName);
        TextView productVariant = (TextView) view.findViewById(R.id.checkoutProductVariant);

        TextView productAddons = (TextView) view.findViewById(R.id.checkoutProductAddons);

        TextView availabilityStatus = (TextView) view.findViewById(R.id.availabilityIndicator);

        ImageView productImage = (ImageView) view.findViewById(R.id.cartProductImage);

        // A non-empty image URL is loaded with ImageLoadHelper. Otherwise the drawable is cleared,
        // so a reused row doesn't keep the previous item's picture.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            Log.d("CategoryList", "Loading Image for URL [" + item.getImage() + "]");
            ImageLoadHelper.loadImage(item.getImage(), productImage);
        } else {
            Log.d("CategoryList", "Invalid Image for [" + item.getProductId() + "]");
            productImage.setImageDrawable(null);
        }

        productAddons.setVisibility(View.VISIBLE);

        // isRedeemable picks both the label text and the background color of the badge, which is
        // then always made visible.
        if (item.isRedeemable()) {
            availabilityStatus.setText("Available");
            availabilityStatus.setBackgroundColor(context.getResources().getColor(R.color.success_label));
        } else {
            availabilityStatus.setText("Not Available");
            availabilityStatus.setBackgroundColor(context.getResources().getColor(R.color.item_not_available));
        }

        availabilityStatus.setVisibility(View.VISIBLE);


        String variantName = null;

        // "[base]" exactly, or "[base] - [base]" in any case, means there is no variant to show.
        // "[base-keep]" is shown as the product name plus " - Base", and any other name is shown
        // as is. For example, product "Latte" with "[base-keep]" gives "Latte - Base".
        if (item.getVariantName().equals("[base]") || item.getVariantName().equalsIgnoreCase("[base] - [base]")) {
            variantName = null;
        } else if (item.getVariantName().equals("[base-keep]")) {
            variantName = item.getProductName() + " - Base";
        } else {
            variantName = item.getVariantName();
        }
        productName.setText(item.getProductName());

        // The variant line is hidden when no label was chosen, so rows for base items collapse
        // that line.
        if (variantName != null) {
            productVariant.setVisibility(View.VISIBLE);
            productVariant.setText(variantName);
        } else {
            productVariant.setVisibility(View.GONE);
        }

        List<PurchaseOrderItemAddon> addonsList = item.getAddOns();
        String addons = "";

        // With no add-ons the line is hidden. With only "None"-type add-ons it stays visible with
        // empty text, since each of them is skipped below.
        if (addonsList.isEmpty()) {
            productAddons.setVisibility(View.GONE);
        } else {
            productAddons.setVisibility(View.VISIBLE);

            for (PurchaseOrderItemAddon addon : item.getAddOns()) {
                // Add-ons whose type name is "None" are left out. Subtype "[x1]" shows as "name -
                // type", and any other subtype is added in brackets. For example,
                // Sauce/Spicy/Large gives "Sauce - Spicy (Large)".
                if (!addon.getAddOnTypeName().equals("None")) {
                    if (addon.getAddOnSubTypeName().equals("[x1]")) {
                        addons = addons + addon.getAddOnName() + " - " + addon.getAddOnTypeName() + "\n";
                    } else {
                        addons = addons + String.format("%s - %s (%s)", addon.getAddOnName(), addon.getAddOnTypeName(), addon.getAddOnSubTypeName()) + "\n";
                    }
                }
            }
            // Each entry ends with a newline, and trim removes the trailing one so the text view
            // has no empty last line.
            addons = addons.trim();
            productAddons.setText(addons);
        }


        return view;
    }
}
