/*
 * Records a PayPal payment for the current checkout transaction with an authorized POST, then
 * updates the checkout screen. The background step returns the parsed RecordPayPalPaymentResponse,
 * or null if the call throws. On the UI thread, a response with a transaction id opens the success
 * flow and stores the payer id. Any other outcome shows an error and brings back the confirm
 * button, so the user can try again.
 */
package app.payment.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.RecordPayPalPaymentRequest;
import io.jalrivik.basic.rest.response.RecordPayPalPaymentResponse;

import app.util.AppPreferences;

public class RecordPayPalPaymentAsyncTask extends AsyncTask<String, Activity, Object> {

    CheckoutActivity activity;
    RecordPayPalPaymentRequest request;

    public RecordPayPalPaymentAsyncTask(Activity activity, RecordPayPalPaymentRequest request) {
        // The cast throws ClassCastException unless the caller is a CheckoutActivity.
        this.activity = (CheckoutActivity) activity;
        this.request = request;
    }

    /**
     * Swaps the progress circle back for the confirm button on the checkout screen.
     */
    private void showConfirmButton() {
        Button confirmOrderButton = (Button) activity.findViewById(R.id.confirmCheckoutButton);
        LinearLayout progressLayout = (LinearLayout) activity.findViewById(R.id.progressCircleArea);
        confirmOrderButton.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // The instanceof test alone already rejects null; any other result type gets the internal
        // error message.
        if (o != null && o instanceof RecordPayPalPaymentResponse) {

            RecordPayPalPaymentResponse response = (RecordPayPalPaymentResponse) o;

            if (response.getTransactionId() != null) {
                activity.openCashOnCollectSuccess();
                // The stored username is cleared first, so it stays empty when the response has no
                // payment details.
                AppPreferences.clearPaypalUsername(activity);

                if (response.getPayment() != null) {
                    AppPreferences.setPaypalUsername(activity, response.getPayment().getPayerId());
                }
                // Recorded successfully: the confirm button stays hidden
                return;
            } else {
                AppPreferences.showErrorWithMessage(activity, response.getCode());
            }
        } else {
            AppPreferences.showInternalError(activity);
        }

        showConfirmButton();
    }

    @Override
    protected void onPreExecute() {

        // Only the processing text changes here; this task does not show or hide the progress
        // circle before the call.
        TextView processingText = (TextView) activity.findViewById(R.id.checkoutProcessingText);
        processingText.setText(activity.getString(R.string.checkout_screen_checkout_paypal_processing));
    }

    @Override
    protected Object doInBackground(String... params) {

        Object response = null;
        try {
            // The path uses the preferred store and the transaction id from the activity's
            // checkout response, for example /business/12/purchases/abc/payments/paypal/record.
            response = new RestClient(activity).postObjectWithAuthorization(
                    String.format("/business/%s/purchases/%s/payments/paypal/record",
                                  AppPreferences.getPreferredStore(activity),
                                  activity.getCheckoutResponse().getTransactionId()),
                    AppPreferences.getUserToken(activity),
                    request, RecordPayPalPaymentResponse.class);
        } catch (Exception e) {
            // On any exception the response stays null, and onPostExecute shows the internal
            // error.
            Log.d("RecordPayPalPaymentAsyncTask", e.getMessage(), e.fillInStackTrace());
        }

        Log.d("RecordPayPalPaymentAsyncTask", "JSON object recieved in Async Task  \n >> " + response);

        return response;
    }
}
