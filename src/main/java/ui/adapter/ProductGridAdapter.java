/*
 * Fills a grid with product summaries, each cell showing the name, rating, review count, lowest
 * price and thumbnail, plus an indicator when the highest and lowest prices differ. Tapping a cell
 * opens ProductDetailActivity with product, category and price data passed as intent extras. Cells
 * are reused, so getView sets every field and the click listener again on each call.
 */
package ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;

import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import java.util.ArrayList;

public class ProductGridAdapter extends BaseAdapter {


    private Context context;
    private final ArrayList<ProductSummaryCache> products;
    private LayoutInflater inflater;
    /**
     * The category name and id are only passed on to the detail screen when a cell is tapped.
     */
    private String categoryName;
    private String categoryId;





    public ProductGridAdapter(Context context, ArrayList<ProductSummaryCache> products, String categoryName,
                              String categoryId) {
        this.context = context;
        this.products = products;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categoryName = categoryName;
        this.categoryId = categoryId;
    }

    @Override
    public ProductSummaryCache getItem(int i) {
        return products.get(i);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a null convertView is inflated; a recycled cell has all its views and its listener
        // set again below.
        if (view == null) {
            view = inflater.inflate(R.layout.product_grid_item_v2, viewGroup, false);
        }

        final ProductSummaryCache product = (ProductSummaryCache) getItem(i);

        // The cell always shows the lowest price, formatted first as a decimal and then as
        // currency.
        final String priceAmountText = AppPreferences.formatDecimal(String.valueOf(product.getPrice().getLowest()));
        String summaryPrice = AppPreferences.formatCurrency(context, priceAmountText);

        TextView productName = (TextView) view.findViewById(R.id.productName);
        TextView productRating = (TextView) view.findViewById(R.id.productRating);
        TextView productReviewCount = (TextView) view.findViewById(R.id.productReviewCount);
        TextView productPrice = (TextView) view.findViewById(R.id.productPrice);
        ImageView priceUpwardsIndicator = (ImageView) view.findViewById(R.id.priceUpwardsIndicator);
        ImageView productImage = (ImageView) view.findViewById(R.id.productImage);


        productName.setText(product.getName());
        productRating.setText(String.valueOf(product.getRatings()));
        productReviewCount.setText(String.valueOf(product.getComments()));
        productPrice.setText(summaryPrice);
        // Equal highest and lowest prices mean a single price, so the indicator is hidden.
        // Otherwise the suffix is appended to summaryPrice after the text view was set, so it
        // reaches only the price summary extra and not the cell.
        if (product.getPrice().getHighest() == (product.getPrice().getLowest())) {
            priceUpwardsIndicator.setVisibility(View.GONE);
        } else {
            priceUpwardsIndicator.setVisibility(View.VISIBLE);
            summaryPrice +=" " + context.getString(R.string.product_screen_price_upwords);
        }

        // A null thumbnail clears the image, so a recycled cell does not show another product's
        // picture.
        if (product.getThumbImage() != null) {
            Log.d("CategoryList", "Loading Image for URL [" + product.getThumbImage() + "]");
            ImageLoadHelper.loadImage(product.getThumbImage(), productImage);
        } else {
            Log.d("CategoryList", "Invalid Image for URL [" + product.getThumbImage() + "]");
            productImage.setImageDrawable(null);
        }

        // Copied into a final local so the click listener can capture it.
        final String priceSummaryText = summaryPrice;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("PRODUCT_ID_INTENT", product.getProductId());
                intent.putExtra("PRODUCT_NAME_INTENT", product.getName());
                intent.putExtra("PRODUCT_THUMBNAIL_INTENT", product.getThumbImage());
                intent.putExtra("CATEGORY_NAME_INTENT", categoryName);
                intent.putExtra("CATEGORY_ID_INTENT", categoryId);
                intent.putExtra("PRICE_SUMMARY_INTENT", priceSummaryText);
                intent.putExtra("PRODUCT_SUMMARY_PRICE_LOW_INTENT", product.getPrice().getLowest());
                intent.putExtra("PRODUCT_SUMMARY_PRICE_HIGH_INTENT", product.getPrice().getHighest());
                // Starting an activity from a Context that is not an Activity requires the
                // new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        });


        return view;

    }


}
