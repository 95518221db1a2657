/*
 * Handles the server answer to a reservation cancel started by ConfirmRemoveListener, reaching the
 * adapter through that listener and its RemoveItemClickListener. An ErrorResponse restores the
 * remove button, hides the progress area and shows a message, keeping the dialog open and the cart
 * unchanged. Any other response, null included, counts as success: the matching entries are
 * dropped from the stored cart and the view and adapter list are refreshed.
 */
package ui.adapter;

import android.app.Activity;
import android.view.View;

import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;

import app.util.AppPreferences;
import app.checkout.TaskCallback;

import java.util.ArrayList;
import java.util.List;

class RemoveItemCallback implements TaskCallback {
    final ConfirmRemoveListener confirmListener;

    RemoveItemCallback(ConfirmRemoveListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onTaskCompleted(Object response) {
        if (response instanceof ErrorResponse) {
            confirmListener.removeItem.setVisibility(View.VISIBLE);
            confirmListener.loadingAreaInButton.setVisibility(View.GONE);
            AppPreferences.showShortMessage("Error Occurred while removing your product", (Activity) confirmListener.listener.adapter.context);
        } else {
            CartAdapter adapter = confirmListener.listener.adapter;
            List<CartItem> currentCartItems = CartHelper.getAllCartItems(adapter.context);
            List<CartItem> toRemove = new ArrayList<>();
            for (CartItem current : currentCartItems) {
                // Matching is by reservation id ignoring case, so every stored entry tied to the
                // same reservation is removed, not just this item; entries without a reservation
                // are kept.
                if (current.getReservationId() != null && current.getReservationId().equalsIgnoreCase(confirmListener.listener.item.getReservationId())) {
                    toRemove.add(current);
                }
            }
            currentCartItems.removeAll(toRemove);
            // The stored cart is updated before cartView and the adapter list are refreshed, so
            // both show the saved state.
            CartHelper.updateListOfCartItems(adapter.context, currentCartItems);
            confirmListener.removeItem.setVisibility(View.VISIBLE);
            confirmListener.loadingAreaInButton.setVisibility(View.GONE);
            CartHelper.renderCartView(adapter.context, adapter.cartView, currentCartItems);
            confirmListener.alertDialog.dismiss();
            //remove this item
            adapter.cartItems.clear();
            adapter.cartItems.addAll(currentCartItems);
            adapter.notifyDataSetChanged();
        }
    }
}
