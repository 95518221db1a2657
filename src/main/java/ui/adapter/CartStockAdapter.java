/*
 * Binds a list of stock items to RecyclerView rows showing an image, the product name and the
 * price text. The constructor keeps the list by reference, so the item count and each binding read
 * its current contents.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.dao.CartStockItem;

import app.util.ImageLoadHelper;

import java.util.List;

public class CartStockAdapter extends RecyclerView.Adapter<CartStockAdapter.StockViewHolder> {

    private List<CartStockItem> stockItems;
    private Context context;

    public CartStockAdapter(List<CartStockItem> stockItems, Context context){
        this.stockItems = stockItems;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(StockViewHolder holder, int position) {
        // A null or empty URL clears the image, so a recycled row does not keep a picture from
        // another item.
        CartStockItem stockItem = stockItems.get(position);
        String imgUrl = stockItem.getImageUrl();
        if (imgUrl !=null && !imgUrl.equals("")) {
            ImageLoadHelper.loadImage(imgUrl, holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }
        holder.productName.setText(stockItem.getProductName());
        // The price string is shown as given, with no currency formatting here.
        holder.price.setText(stockItem.getPrice());

    }

    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cart_stock_item, viewGroup, false);
        StockViewHolder viewHolder = new StockViewHolder(view);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return stockItems.size();
    }

    public class StockViewHolder extends RecyclerView.ViewHolder{

        ImageView image;
        TextView productName;
        TextView price;

        public StockViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.cartStockImage);
            productName = (TextView) itemView.findViewById(R.id.productName);
            price = (TextView) itemView.findViewById(R.id.stockPrice);
        }
    }
}
