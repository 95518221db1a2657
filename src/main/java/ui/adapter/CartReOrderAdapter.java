/*
 * Shows a RecyclerView list of cart lines that changed since an earlier order, each row with an
 * image and an HTML message built from the item's old and new data. Product rows get a remove
 * toggle that opens a confirmation dialog. Confirming drops the row, removes the product variant
 * from the stored cart through CartHelper, re-renders the cart view with single and bundled items,
 * and refreshes the cart adapter. Callers must call setItems before the list is shown, and
 * setCartView and setListener before a removal is confirmed, because the adapter reads these
 * fields without checks.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartBundledItem;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderBundleItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderProductItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderStatus;

import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

import pricing.CartReOrderPriceHelper;

public class CartReOrderAdapter extends RecyclerView.Adapter<CartReOrderAdapter.CartReOrderViewHolder> {

    /**
     * Held by reference, not copied, so the removal in showRemoveDialog also shrinks the caller's
     * list.
     */
    private List<CartReOrderItem> items;
    /**
     * Cart container that CartHelper.renderCartView redraws after a removal.
     */
    private View cartView;
    /**
     * Cart adapter that is told to refresh after the stored cart changes.
     */
    private CartAdapter listener;
    private Context context;

    public CartReOrderAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CartReOrderViewHolder holder, int position) {
        CartReOrderItem item = items.get(position);
        // Visibility is reset first because rows are recycled. A holder hidden for an empty
        // message, or left showing the selected icon, would otherwise keep that state.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.removeIcon.setVisibility(View.VISIBLE);
        holder.selectedIcon.setVisibility(View.GONE);
        if (item instanceof CartReOrderProductItem){
            final CartReOrderProductItem productItem = (CartReOrderProductItem) item;
            String imgUrl = productItem.getImage();
            if (imgUrl !=null && !imgUrl.equals("")) {
                ImageLoadHelper.loadImage(imgUrl, holder.productImage);
            } else {
                holder.productImage.setImageDrawable(null);
            }
            final String message = getProductChangeMessage(productItem);

            //Click Listener for Remove Item
            holder.removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Swaps to the selected icon while the dialog is open. The dialog's dismiss
                    // listener rebinds the list, which restores the remove icon if the row stays.
                    holder.removeIcon.setVisibility(View.GONE);
                    holder.selectedIcon.setVisibility(View.VISIBLE);

                    showRemoveDialog(productItem);

                }
            });

            //Click Listener for selected Item
            holder.selectedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the selected icon only reverts the toggle; nothing is removed.
                    holder.removeIcon.setVisibility(View.VISIBLE);
                    holder.selectedIcon.setVisibility(View.GONE);
                }
            });
            // An empty message means no visible change to report, so the whole row is hidden
            // instead of shown blank.
            if(message!="") {
                holder.messageText.setText(Html.fromHtml(message));
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
         } else if (item instanceof CartReOrderBundleItem) {
            CartReOrderBundleItem bundleItem = (CartReOrderBundleItem) item;
            // Listeners are cleared because a recycled holder may still carry product listeners;
            // bundle rows offer no removal here.
            holder.removeIcon.setOnClickListener(null);
            holder.selectedIcon.setOnClickListener(null);
            String imgUrl = bundleItem.getImage();
            if (imgUrl !=null && !imgUrl.equals("")) {
                ImageLoadHelper.loadImage(imgUrl, holder.productImage);
            } else {
                holder.productImage.setImageDrawable(null);
            }
            final String message = getBundleChangeMessage(bundleItem);
            // The bundle message always contains fixed text, so this check does not hide bundle
            // rows.
            if(message!="") {
                holder.messageText.setText(Html.fromHtml(message));
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public CartReOrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cart_reorder_item, viewGroup, false);
        CartReOrderViewHolder viewHolder = new CartReOrderViewHolder(view);
        return viewHolder;
    }

    public class CartReOrderViewHolder extends RecyclerView.ViewHolder{

        ImageView productImage;
        ImageView selectedIcon;
        ImageView removeIcon;
        TextView messageText;

        public CartReOrderViewHolder(View itemView) {
            super(itemView);

            productImage = (ImageView) itemView.findViewById(R.id.cartReorderImage);
            selectedIcon = (ImageView) itemView.findViewById(R.id.selectedItem);
            removeIcon = (ImageView) itemView.findViewById(R.id.selectToRemoveItem);
            messageText = (TextView) itemView.findViewById(R.id.cartChangedMessage);
        }
    }

    /**
     * Returns the not-available text when the status is REMOVED, compared by enum name. Otherwise
     * it starts from the variant price change. When the item has at least one add-on, that result
     * is replaced by the total comparison from getPriceChangeMessage. An empty result makes
     * onBindViewHolder hide the row.
     */
    private String getProductChangeMessage(CartReOrderProductItem itemO){
        String str = "";
        final CartReOrderProductItem item = itemO;
        String productName = item.getName().getOld();
        if(item.getStatus().name().equals(CartReOrderStatus.REMOVED.name())){
            str = String.format(context.getString(R.string.card_re_order_product_not_available), productName);
        } else {
            if(item.getVariants().getTypes().getPrice()!=null){
                // str is passed in empty and comes back unchanged when the old and new variant
                // prices are equal.
                str = buildPriceMessage(item, str, productName);
            }
            if(item.getAddons() != null && item.getAddons().size() > 0) {
                str = getPriceChangeMessage(item);
            }
        }
        return str;
    }

    /**
     * Compares the current total from CartReOrderPriceHelper with the new total. For example, 12.5
     * against 14.0 picks the increased text with both values formatted as currency. Equal totals
     * give an empty string.
     */
    private String getPriceChangeMessage(CartReOrderProductItem item) {
        String str = "";
        final CartReOrderProductItem productItem = item;
        double currentPrice = CartReOrderPriceHelper.getAmount(CartReOrderPriceHelper.getCurrentPrice(productItem, context));
        double newPrice = CartReOrderPriceHelper.getNewPrice(productItem);
        String itemName = item.getName().getOld();
        String currentPriceDisplay = AppPreferences.formatCurrency(context,
                AppPreferences.formatDecimal(String.valueOf(currentPrice)));
        String newPriceDisplay = AppPreferences.formatCurrency(context,
                AppPreferences.formatDecimal(String.valueOf(newPrice)));
        if(currentPrice > newPrice) {
            str = String.format(context.getString(R.string.card_re_order_product_price_decreased), itemName, currentPriceDisplay, newPriceDisplay);
        } else if(currentPrice < newPrice) {
            str = String.format(context.getString(R.string.card_re_order_product_price_increased), itemName, currentPriceDisplay, newPriceDisplay);
        }
        return str;
    }

    private String getBundleChangeMessage(CartReOrderBundleItem itemO){
        String str = "";
        final CartReOrderBundleItem item = itemO;
        String productName = item.getName().getOld();
        // The text is fixed here, not read from string resources, and every bundle change gets the
        // same message.
        str = String.format("%s has been updated. Please try ordering again.", productName);

        return str;
    }

    /**
     * Parses the old and new variant prices as doubles, so a non-numeric price throws
     * NumberFormatException. Example: old "5" and new "4.5" choose the decreased text, filled with
     * the name, then the old display value, then the new one.
     */
    private String buildPriceMessage(CartReOrderProductItem item, String str, String productName) {
        double oldPrice = Double.valueOf(item.getVariants().getTypes().getPrice().getOldPrice());
        double newPrice = Double.valueOf(item.getVariants().getTypes().getPrice().getNewPrice());
        String oldPriceDisplay = AppPreferences.formatCurrency(context,
                AppPreferences.formatDecimal(String.valueOf(oldPrice)));
        String newPriceDisplay = AppPreferences.formatCurrency(context,
                AppPreferences.formatDecimal(String.valueOf(newPrice)));
        if(oldPrice > newPrice){
            str = String.format(context.getString(R.string.card_re_order_product_price_decreased),
                    productName, oldPriceDisplay, newPriceDisplay);
        } else if(newPrice > oldPrice){
            str = String.format(context.getString(R.string.card_re_order_product_price_increased),
                    productName, oldPriceDisplay, newPriceDisplay);
        }
        return str;
    }

    /**
     * Removes the product variant from the stored cart. It then joins the returned single items
     * with the stored bundles, so renderCartView sees the whole cart.
     */
    private void removeFromCart(String productId, String variantSku){
        ArrayList<CartSingleItem> currentCart = CartHelper.removeItem(context, productId, variantSku, null);
        List<CartBundledItem> bundledList = CartHelper.getBundledItems(context);
        List<CartItem> fullList = new ArrayList<>();
        fullList.addAll(currentCart);
        fullList.addAll(bundledList);
        CartHelper.renderCartView(context, cartView, fullList);

        // The listener must have been set through setListener; a null listener throws here after
        // the cart has already changed.
        listener.notifyDataSetChanged();
    }

    public void setListener(CartAdapter listener) {
        this.listener = listener;
    }

    public void setItems(List<CartReOrderItem> items) {
        this.items = items;
    }

    public void setCartView(View cartView) {
        this.cartView = cartView;
    }

    /**
     * Every way of closing the dialog (close icon, remove button or cancel) reaches onDismiss,
     * which rebinds the list so the icons reset.
     */
    private void showRemoveDialog(final CartReOrderProductItem item){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.remove_from_cart_dialog_box, null);
        alertDialog.setView(dialogView);
        final AlertDialog dialog = alertDialog.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                notifyDataSetChanged();
            }
        });
        final ImageView closeImage = (ImageView) dialogView.findViewById(R.id.removeItemDialogClose);
        final TextView nameTextView = (TextView) dialogView.findViewById(R.id.dialogTitle);
        final TextView messageText = (TextView) dialogView.findViewById(R.id.removeItemMessage);
        final Button removeButton = (Button) dialogView.findViewById(R.id.removeItemButton);
        nameTextView.setText(item.getName().getOld());
        // The layout's message text serves as a format template, filled with the item's old name.
        messageText.setText(String.format(messageText.getText().toString(),item.getName().getOld()));
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row leaves the list before the cart is touched, so the list refreshes at
                // once. The cart removal is keyed by product id and the variant's old SKU.
                items.remove(item);
                notifyDataSetChanged();
                removeFromCart(item.getProductId(), item.getVariants().getTypes().getSku().getOld());
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
