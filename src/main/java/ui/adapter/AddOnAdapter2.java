/*
 * Shows add-on subtypes as list rows, each with a name, a price and a pair of selected/unselected
 * icons; only a row whose SKU equals selectedSku shows the selected icon. Rows may come from a
 * recycled view passed in by the list, so every call sets each view's state itself.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;

import app.util.AppPreferences;

import java.util.List;

public class AddOnAdapter2 extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<ProductAddOnSubTypeCache> addOns;
    /**
     * SKU of the add-on shown as chosen; null leaves every row unselected because equals never
     * matches null.
     */
    String selectedSku;

    public AddOnAdapter2(Context context, List<ProductAddOnSubTypeCache> addOns, String selectedSku) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.addOns = addOns;
        this.selectedSku = selectedSku;
    }

    @Override
    public int getCount() {
        return addOns.size();
    }

    @Override
    public ProductAddOnSubTypeCache getItem(int i) {
        return addOns.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Only stores the value; rows change once the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedSku(String selectedSku) {
        this.selectedSku = selectedSku;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = view;

        // Inflates only when the list has no recycled row to hand back.
        if (v == null) {
            v = inflater.inflate(R.layout.add_2_cart_addon_dialog_item, viewGroup, false);
        }

        ProductAddOnSubTypeCache addOn = getItem(position);
        final TextView nameText = v.findViewById(R.id.addonTypeName);

        final TextView priceText = v.findViewById(R.id.addonTypePrice);
        priceText.setVisibility(View.GONE);
        final ImageView selectedIcon = v.findViewById(R.id.addonSelected);
        final ImageView unselectedIcon = v.findViewById(R.id.addonUnselected);

        nameText.setText(addOn.getName());
        String itemPrice = AppPreferences.formatDecimal(String.valueOf(addOn.getPrice().getAmount()));
        String currencyPrice = AppPreferences.formatCurrency(context, itemPrice);
        priceText.setText(currencyPrice);

        // Both icons are set in each branch because a reused row may still show the previous
        // item's state.
        if (addOn.getSku().equals(selectedSku)) {
            selectedIcon.setVisibility(View.VISIBLE);
            unselectedIcon.setVisibility(View.GONE);
        } else {
            selectedIcon.setVisibility(View.GONE);
            unselectedIcon.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
