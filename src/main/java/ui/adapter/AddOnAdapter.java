/*
 * Binds product add-on types into list rows, one row per type, and marks which sub-type the user
 * has chosen. The selections map holds a sub-type SKU for each type name. It is kept by reference,
 * exposed through a getter and setter, and read by getView each time a row is drawn. No rows
 * appear until setAddOnCache supplies a cache whose isValid() is true; after that, the count
 * follows the types list. Prices carry the business currency unless the product-detail price
 * setting hides them.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;
import io.jalrivik.basic.util.helper.BusinessHelper;

import app.util.AppPreferences;

import java.util.List;
import java.util.Map;

public class AddOnAdapter extends BaseAdapter {
    List<ProductAddOnTypeCache> types;
    LayoutInflater inflater;
    Context context;
    /**
     * Maps an add-on type name to the SKU of its chosen sub-type; a type missing from the map
     * counts as not selected.
     */
    Map<String, String> selections;
    private ProductAddOnCache addOnCache;

    /**
     * Read once in the constructor, so a change to the setting only takes effect in a newly built
     * adapter.
     */
    private boolean hidePrice;

    public AddOnAdapter(Context context, List<ProductAddOnTypeCache> types, Map<String, String> selections) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.types = types;
        this.selections = selections;

        this.hidePrice = BusinessHelper.OrderHeadConfigs.isProductDetailPagePriceDisabled(this.context);
    }

    @Override
    public int getCount() {
        // Reports no rows while the cache is unset or no longer valid, even if types has entries,
        // so the list stays empty until setAddOnCache is called.
        if (addOnCache == null || !addOnCache.isValid())
            return 0;

        return types.size();
    }

    @Override
    public ProductAddOnTypeCache getItem(int i) {
        return types.get(i);
    }

    public Map<String, String> getSelections() {
        return selections;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Linear scan that returns the first sub-type whose SKU equals findSku, or null when none
     * matches; with duplicate SKUs the earliest entry wins.
     */
    public ProductAddOnSubTypeCache findSubTypeBySku(List<ProductAddOnSubTypeCache> subTypes, String findSku) {
        ProductAddOnSubTypeCache result = null;

        for (ProductAddOnSubTypeCache current : subTypes) {
            if (current.getSku().equals(findSku)) {
                result = current;
                break;
            }
        }

        return result;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.add_2_cart_addon_dialog_item, viewGroup, false);
        }

        ProductAddOnTypeCache type = getItem(i);
        String currency = AppPreferences.getBusinessCurrencySymbol(context);
        ProductDetailActivity productDetailActivity = (ProductDetailActivity) context;

        TextView mTvAddOnTypeName = view.findViewById(R.id.addonTypeName);
        TextView mTvAddOnTypePriceName = view.findViewById(R.id.addonTypePrice);
        TextView mTvAddOnSubTypeName = view.findViewById(R.id.addOnSubTypeName);
        TextView mTvAddOnSubTypePriceName = view.findViewById(R.id.addOnSubTypeNamePrice);

        // Hidden before either branch, so a recycled row also drops the sub-type price when prices
        // are disabled.
        if (hidePrice) {
            mTvAddOnSubTypePriceName.setVisibility(View.GONE);
        }

        ImageView mImgAddOnSelected = view.findViewById(R.id.addonSelected);
        ImageView mImgAddOnUnselected = view.findViewById(R.id.addonUnselected);

        //check if add on has been selected before
        String selected = selections.get(type.getName());

        LinearLayout mLyAddOnSubTypeName = view.findViewById(R.id.selectedAddOnSubTypeWrapper);
        LinearLayout mLyAddOnSubTypePrice = view.findViewById(R.id.add2CartChangeAddOnBtn);
        LinearLayout mLyAddOnRadioButton = view.findViewById(R.id.radioButtonWrapper);

        mTvAddOnTypeName.setText(type.getName());

        // A type with several sub-types shows a change button and, once one is chosen, that
        // sub-type's name and price. A type with a single sub-type is shown as a radio-style
        // toggle with its price beside the type name.
        if (type.getSubTypes().size() > 1) {
            mLyAddOnRadioButton.setVisibility(View.GONE);
            mTvAddOnTypePriceName.setVisibility(View.GONE);

            mLyAddOnSubTypePrice.setVisibility(View.VISIBLE);

            // With no stored SKU, the sub-type wrapper is hidden and only the change button
            // remains.
            if (selected != null) {
                //find selected subtype
                ProductAddOnSubTypeCache selectedSubType = findSubTypeBySku(type.getSubTypes(), selected);

                mLyAddOnSubTypeName.setVisibility(View.VISIBLE);

                // The amount goes through String.valueOf, then formatDecimal, then formatCurrency
                // with the context before it reaches the label.
                String selectedSubTypePrice = AppPreferences.formatDecimal(String.valueOf(selectedSubType.getPrice().getAmount()));
                mTvAddOnSubTypePriceName.setText(AppPreferences.formatCurrency(context, selectedSubTypePrice));

                if (hidePrice) {
                    mTvAddOnSubTypePriceName.setVisibility(View.GONE);
                }

                mTvAddOnSubTypeName.setText(selectedSubType.getName());
            } else {
                mLyAddOnSubTypeName.setVisibility(View.GONE);
            }
        } else {
            mLyAddOnRadioButton.setVisibility(View.VISIBLE);
            if (hidePrice) {
                mTvAddOnTypePriceName.setVisibility(View.GONE);
            } else {
                mTvAddOnTypePriceName.setVisibility(View.VISIBLE);
            }
            mLyAddOnSubTypePrice.setVisibility(View.GONE);
            mLyAddOnSubTypeName.setVisibility(View.GONE);

            ProductAddOnSubTypeCache subType;
            // A stored SKU shows the selected icon and that sub-type's price. Otherwise the
            // unselected icon shows and the price comes from the first sub-type, so the sub-type
            // list needs at least one entry.
            if (selected != null) {
                subType = findSubTypeBySku(type.getSubTypes(), selected);

                mImgAddOnSelected.setVisibility(View.VISIBLE);
                mImgAddOnUnselected.setVisibility(View.GONE);
            } else {
                mImgAddOnSelected.setVisibility(View.GONE);
                mImgAddOnUnselected.setVisibility(View.VISIBLE);

                subType = type.getSubTypes().get(0);
            }

            String subTypePrice = AppPreferences.formatDecimal(String.valueOf(subType.getPrice().getAmount()));
            mTvAddOnTypePriceName.setText(AppPreferences.formatCurrency(context, subTypePrice));
        }

        return view;
    }

    /**
     * The adapter does not notify the list here, so getCount only changes on the next refresh the
     * caller triggers.
     */
    public void setAddOnCache(ProductAddOnCache addOnCache) {
        this.addOnCache = addOnCache;
    }

    /**
     * Replaces the map that getView reads; like setAddOnCache, it does not refresh the list
     * itself.
     */
    public void setSelections(Map<String, String> selections) {
        this.selections = selections;
    }
}
