/*
 * Keeps a pending payment retry in AppPreferences and shows a payment-failed dialog. Retry items
 * are keyed by gateway name plus transaction id: APRIVA and "T1" give "APRIVAT1". saveRetryItem
 * clears all stored retries before adding, so a save leaves exactly one. The dialog's button
 * removes the matching items and finishes the activity; restartApp starts MainActivity.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.util.helper.CommonHelper;

import java.util.List;

public class PaymentRetryHandler2 {

    /**
     * The message is the Apriva payment-failed string whatever gateway is passed.
     */
    public void showRetryDialog(Activity activity, String transactionId, PaymentGateway paymentGateway) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_retry_dialog, null);
        alertDialogBuilder.setView(dialogView);

        AlertDialog alertDialog = alertDialogBuilder.create();

        Button payCorpRetryButton = dialogView.findViewById(R.id.payCorpRetryButton);

        TextView errorMessage = dialogView.findViewById(R.id.errorMessage);
        String errorLabelString = activity.getString(R.string.checkout_payment_apriva_payment_failed_message);
        errorMessage.setText(errorLabelString);

        payCorpRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: dismiss the dialog, drop the stored retry for this payment, then finish
                // the activity.
                alertDialog.dismiss();
                removeRetryItems(activity, transactionId, paymentGateway);
                activity.finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Removes every stored item whose key matches, so duplicates all go.
     */
    public void removeRetryItems(Activity activity, String transactionId, PaymentGateway paymentGateway) {
        List<PaymentRetryItem> retryLists = AppPreferences.getRetryPayments(activity);
        for (PaymentRetryItem retryItem : retryLists) {
            if (retryItem.getPaymentType().equals(paymentGateway.name() + transactionId)) {
                AppPreferences.removeRetryPayments(activity, retryItem);
            }
        }
    }

    /**
     * reqId is stored twice, as the item's url and in its details; the date is the time of saving.
     */
    public void saveRetryItem(Activity activity, PaymentGateway paymentGateway,
                              String transactionId, String amount, String reqId) {
        PaymentRetryItem paymentRetryItem = new PaymentRetryItem();
        paymentRetryItem.setPaymentType(paymentGateway.name() + transactionId);
        paymentRetryItem.setUrl(reqId);
        PaymentRetryAdditionalDetails additionalDetails = new PaymentRetryAdditionalDetails();
        additionalDetails.setAmount(amount);
        additionalDetails.setTransactionId(transactionId);
        additionalDetails.setDate(CommonHelper.getCurrentTime());
        additionalDetails.setReqId(reqId);

        paymentRetryItem.setPaymentRetryAdditionalDetails(additionalDetails);

        // Clearing first replaces any earlier retry, whatever its gateway.
        AppPreferences.clearRetryPayments(activity);
        AppPreferences.addRetryPayment(activity, paymentRetryItem);
    }

    /**
     * Finishes the current activity, then starts MainActivity with a plain intent that sets no
     * flags.
     */
    public void restartApp(Activity activity) {
        Intent newIntent = new Intent(activity, MainActivity.class);
        activity.finish();
        activity.startActivity(newIntent);
    }
}
