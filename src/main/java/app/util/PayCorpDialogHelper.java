/*
 * Dialogs for the card payment checkout. Each method inflates a layout into an AlertDialog and
 * wires its buttons: the SSL error dialog's cancel path hands the purchase uuid to
 * RemovePurchaseAsyncTask through executeCancelRequest, and the cancel-payment dialog's confirm
 * path hides the payment WebView and restarts MainActivity.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;

import app.checkout.RemovePurchaseAsyncTask;

public class PayCorpDialogHelper {

    /**
     * Starts RemovePurchaseAsyncTask with the purchase uuid and the views it updates; when
     * showWebView is false the activity is finished right after the task starts, without waiting
     * for it.
     */
    private void executeCancelRequest(Activity activity, String uuid, LinearLayout checkoutProgLayout, TextView payButton, boolean showWebView){
        new RemovePurchaseAsyncTask(activity, uuid, checkoutProgLayout, showWebView, payButton).execute("");
        if(!showWebView) {
            activity.finish();
        }
    }

    @Deprecated
    public void showSslErrorDialog(SslErrorHandler handler, Activity activity, TextView payButton, String uuid, LinearLayout checkoutProgLayout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_ssl_error_dialog, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        Button proceedButton = (Button) dialogView.findViewById(R.id.proceedButton);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.cancel();
                dialog.dismiss();
            }
        });

        // Cancels the SSL error, starts removing the purchase with showWebView false, which also
        // finishes the activity, then closes the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.cancel();
                executeCancelRequest(activity,uuid,checkoutProgLayout,payButton,false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirming hides the payment WebView, relabels the pay button with the cancel-purchase text
     * and leaves through restartMainActivity; the other button only closes the dialog.
     */
    public void showCancelPaymentDialog(Activity activity, WebView paymentWebView, TextView payButton, String uuid, LinearLayout checkoutProgressLayout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_cancelation_dialog, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
        Button cancelVerificationButton = (Button) dialogView.findViewById(R.id.payCorpPaymentCancelVerification);
        Button cancelCancellationButton = (Button) dialogView.findViewById(R.id.cancelPayCorpPaymentCancelFlow);

        cancelVerificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentWebView.setVisibility(View.GONE);
                payButton.setText(activity.getResources().getString(R.string.checkout_screen_cancel_purchase));
                dialog.dismiss();
                restartMainActivity(activity);
            }
        });
        cancelCancellationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * finish only marks this activity to close, so starting MainActivity from it afterwards still
     * works.
     */
    public void restartMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.finish();
        activity.startActivity(intent);
    }
}
