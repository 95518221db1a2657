/*
 * Starts an Apriva payment by posting the init request for an order and, when the server returns a
 * payment URL, opening AprivaPaymentWebViewActivity with it. The host must be a CheckoutActivity:
 * onPreExecute looks up its confirm button and progress area, and onPostExecute shows the button
 * again before acting on the result.
 */
package app.payment.async;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.AprivaPaymentWebViewActivity;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.AprivaPaymentInitRequest;
import io.jalrivik.basic.rest.response.AprivaInitResponse;

import app.util.PaymentRetryStorage;

public class AprivaPaymentInitTask extends AsyncTask<String, Activity, Object> {

    private static String logTag = "AprivaPaymentIntializeAsyncTask";
    private Button confirmButton;
    private LinearLayout progressArea;
    private Activity activity;
    private AprivaPaymentInitRequest request;
    private CheckoutActivity checkoutActivity;
    private String orderTrxId;
    private String amount;

    /**
     * The cast throws ClassCastException unless activity is a CheckoutActivity.
     */
    public AprivaPaymentInitTask(Activity activity, String orderTrxId, String amount, AprivaPaymentInitRequest request) {
        this.activity = activity;
        this.orderTrxId = orderTrxId;
        this.amount = amount;
        this.request = request;
        checkoutActivity = (CheckoutActivity) activity;
    }

    /**
     * Relies on onPreExecute having set both views.
     */
    private void showConfirmButton() {
        confirmButton.setVisibility(View.VISIBLE);
        progressArea.setVisibility(View.GONE);
    }

    @Override
    protected Object doInBackground(String... params) {
        try {
            // Posts the init request; any exception yields null.
            String userToken = PaymentRetryStorage.getUserToken(activity);
            // For store S1 and order T9 the path is
            // "/business/S1/purchases/T9/payments/apriva/init".
            String url = String.format("/business/%s/purchases/%s/payments/apriva/init", PaymentRetryStorage.getPreferredStore(activity), orderTrxId);
            return new RestClient(activity).postObjectWithAuthorization(url, userToken, request, AprivaInitResponse.class);
        } catch (Exception e) {
            Log.e(logTag, "Error Occurred while getting apriva initialize Response : " + e.getMessage());
        }
        return null;
    }

    /**
     * The confirm button comes back whatever the outcome. A null response or one of another type
     * shows the internal-error message, and an init response with no payment URL shows a short
     * failure toast. Otherwise the web view is opened with the order id, the amount and the URL.
     */
    @Override
    protected void onPostExecute(Object response) {
        super.onPostExecute(response);
        showConfirmButton();
        if (response != null && response instanceof AprivaInitResponse) {
            AprivaInitResponse initResponse = (AprivaInitResponse) response;
            if (initResponse.getPaymentUrl() != null) {
                Intent intent = new Intent(activity, AprivaPaymentWebViewActivity.class);
                intent.putExtra("ORDER_TRX_ID_INTENT", orderTrxId);
                intent.putExtra("ORDER_AMOUNT_INTENT", amount);
                intent.putExtra("PAY_CORP_PAYMENT_WINDOW_URL", initResponse.getPaymentUrl());
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, activity.getString(R.string.failed_to_do_transaction), Toast.LENGTH_SHORT).show();
            }
        } else {
            PaymentRetryStorage.showInternalError(activity);
        }
    }

    /**
     * Runs on the UI thread and sets the view fields that showConfirmButton later reads in
     * onPostExecute.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        confirmButton = (Button) checkoutActivity.findViewById(R.id.confirmCheckoutButton);
        progressArea = (LinearLayout) checkoutActivity.findViewById(R.id.progressCircleArea);
    }
}
