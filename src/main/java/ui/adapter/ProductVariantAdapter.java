/*
 * Lists the variant types of one product with their name, price and a selected or unselected
 * marker for selectedSku. Each price comes from CartHelper's duration-group price for the
 * business's price groups and time zone, then CommonHelper applies tax. The price column is hidden
 * when the business disables product detail pricing.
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
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.util.AppPreferences;

import java.util.List;

public class ProductVariantAdapter extends BaseAdapter {


    LayoutInflater inflater;
    List<ProductVariantTypeCache> variants;
    String selectedSku;
    Context context;
    /**
     * Passed to CommonHelper to add tax to each variant price.
     */
    Double taxRate;
    BusinessInfo businessInfo;



    public ProductVariantAdapter(Context context, List<ProductVariantTypeCache> variants, String selectedSku,Double taxRate,BusinessInfo businessInfo) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.variants = variants;
        this.selectedSku = selectedSku;
        this.taxRate = taxRate;
        this.businessInfo = businessInfo;
    }

    @Override
    public ProductVariantTypeCache getItem(int i) {
        return variants.get(i);
    }

    @Override
    public int getCount() {
        return variants.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Starts from the duration-group price computed by CartHelper from the business's base price
     * groups and time zone. It then passes that price, taxRate and the business's tax-inclusive
     * flag to CommonHelper to get the shown amount.
     */
    private double getVariantPrice(ProductVariantTypeCache variant) {

        double variantPrice= variant.getPrice().getAmount();
        variantPrice=CartHelper.getDurationGroupPrice(variant, businessInfo.getDurationBasePriceGroups(), businessInfo.getTimezoneId(), context);
        boolean taxInclusive = BusinessHelper.isBusinessTaxInclusive(context);
        return CommonHelper.getTaxIncludedPrice(variantPrice,taxRate, taxInclusive);


    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.add_2_cart_variant_dialog_item, viewGroup, false);
        }

        ProductVariantTypeCache variantType = (ProductVariantTypeCache) getItem(i);

        TextView variantTypeName = (TextView) view.findViewById(R.id.variantTypeName);
        TextView variantTypePrice = (TextView) view.findViewById(R.id.variantTypePrice);
        boolean productDetailPricingStatus = BusinessHelper.OrderHeadConfigs.isProductDetailPagePriceDisabled(context);
        // The column is only ever hidden here. The setting is read per row, but it is the same for
        // every row, so recycled views stay consistent.
        if (productDetailPricingStatus) {
            variantTypePrice.setVisibility(View.GONE);
        }
        ImageView selected = (ImageView) view.findViewById(R.id.variantSelected);
        ImageView unselected = (ImageView) view.findViewById(R.id.variantUnselected);
        variantTypeName.setText(variantType.getName());
        double amount = getVariantPrice(variantType);
        String priceAmountText = AppPreferences.formatDecimal(String.valueOf(amount));
        variantTypePrice.setText(AppPreferences.formatCurrency(context, priceAmountText));

        // Rows are matched by SKU, and exactly one of the two markers shows per row. A null
        // selectedSku leaves every row unselected.
        if (variantType.getSku().equals(selectedSku)) {
            selected.setVisibility(View.VISIBLE);
            unselected.setVisibility(View.GONE);
        } else {
            selected.setVisibility(View.GONE);
            unselected.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
