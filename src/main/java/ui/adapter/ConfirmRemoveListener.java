/*
 * Confirms removal of the single cart item chosen in RemoveItemClickListener's dialog. A redeemed
 * item needs its reservation cancelled on the server. It sends a CancelReserveStampRequest through
 * CancelReserveTask, swaps the button for a progress area and leaves the dialog open until
 * RemoveItemCallback handles the answer. Other items are removed at once through the adapter's
 * removeItem, and the dialog closes. When analytics is enabled the event is logged in both
 * branches.
 */
package ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import io.jalrivik.basic.rest.request.CancelReserveStampRequest;
import io.jalrivik.basic.util.helper.BusinessHelper;

import app.util.AppPreferences;
import app.checkout.TaskCallback;
import app.task.CancelReserveTask;

class ConfirmRemoveListener implements View.OnClickListener {
    final RemoveItemClickListener listener;
    final Button removeItem;
    final LinearLayout loadingAreaInButton;
    final View dialogView;
    final AlertDialog alertDialog;

    ConfirmRemoveListener(RemoveItemClickListener listener, Button removeItem, LinearLayout loadingAreaInButton, View dialogView, AlertDialog alertDialog) {
        this.listener = listener;
        this.removeItem = removeItem;
        this.loadingAreaInButton = loadingAreaInButton;
        this.dialogView = dialogView;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        // The redeemed flag decides between the server round trip and a purely local removal by
        // product id, variant SKU and add-ons.
        if (listener.item.isRedeemedItem()) {
            CancelReserveStampRequest cancelReserveStampRequest = new CancelReserveStampRequest();
            cancelReserveStampRequest.setReserveId(listener.item.getReservationId());
            removeItem.setVisibility(View.GONE);
            loadingAreaInButton.setVisibility(View.VISIBLE);
            // Logged before the cancel result is known, so an event is sent even if the server
            // later refuses the cancel.
            if (BusinessHelper.isGoogleAnalyticsEnabled(listener.adapter.context)) {
                listener.adapter.logRemoveFromCart(listener.item, dialogView);
            }
            TaskCallback callback = new RemoveItemCallback(this);
            CancelReserveTask cancelReserveTask = new CancelReserveTask(AppPreferences.getUserToken(listener.adapter.context), (Activity) listener.adapter.context, cancelReserveStampRequest, callback);
            cancelReserveTask.execute("");
        } else {
            listener.adapter.removeItem(listener.item.getProductId(), listener.item.getVariant().getTypeSku(), listener.item.getAddons());
            alertDialog.dismiss();
            if (BusinessHelper.isGoogleAnalyticsEnabled(listener.adapter.context)) {
                listener.adapter.logRemoveFromCart(listener.item, dialogView);
            }
        }
    }
}
