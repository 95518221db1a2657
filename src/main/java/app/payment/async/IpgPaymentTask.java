/*
 * Fetches the result of an IPG payment on a background thread and turns the answer into navigation
 * or a dialog on the given Activity. onPreExecute shows the progress layout, doInBackground calls
 * the payment endpoint with requestId and the stored user token, and onPostExecute hides the
 * progress and sorts each returned status code into success, client error, server error or no
 * response. A missing response drives a retry chain keyed on retryState: the first failure starts
 * one automatic retry as a new task, later failures show a retry dialog, and a failed user retry
 * is saved as a retry item in preferences.
 */
package app.payment.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.IpgPaymentResponse;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.PaymentRetryHandler;

import app.util.AppPreferences;
import app.util.PaymentGateway;
import app.util.PaymentRetryAdditionalDetails;
import app.util.PaymentRetryItem;
import app.util.RetryType;

import java.util.List;
import java.util.Map;

/**
 * An AsyncTask can execute only once, so every retry builds a new instance that carries the same
 * order fields and a later retry state.
 */
public class IpgPaymentTask extends AsyncTask<String, Activity, Map<Integer, String>> implements PaymentRetryHandler {

    private static String logTag = IpgPaymentTask.class.getName();

    private String orderAmount;
    private String orderTrxId;
    private String requestId;
    private Activity activity;
    private LinearLayout progressLayout;
    private TextView statusText;
    /**
     * Chooses what networkErrorFlowHandle does when no response arrives; the first caller passes
     * the starting state and each retry passes the next one.
     */
    private RetryType retryState;

    public IpgPaymentTask(String orderAmount, String orderTrxId, String requestId, Activity activity, LinearLayout progressLayout, TextView statusText, RetryType retryState) {
        this.orderAmount = orderAmount;
        this.orderTrxId = orderTrxId;
        this.requestId = requestId;
        this.activity = activity;
        this.progressLayout = progressLayout;
        this.statusText = statusText;
        this.retryState = retryState;
    }

    /**
     * Shown for a 5xx answer. Its only button drops this order's saved retry item and finishes the
     * activity, so no further attempt starts from this task.
     */
    private void showPaymentFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_retry_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        Button paymentRetryButton = (Button) dialogView.findViewById(R.id.payCorpRetryButton);
        TextView textViewErrorMsg = (TextView) dialogView.findViewById(R.id.errorMessage);
        textViewErrorMsg.setText(activity.getString(R.string.checkout_payment_apriva_payment_failed_message));

        paymentRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeRetryPayment();
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Removes every saved retry item whose type equals the gateway name followed by the
     * transaction id, the same key addRetryPaymentToSharedPreference writes. With orderTrxId
     * "1001" the key is "IPG1001"; items for other orders stay.
     */
    private void removeRetryPayment(){
        List<PaymentRetryItem> retryItemList = AppPreferences.getRetryPayments(activity);

        for (PaymentRetryItem item: retryItemList){
            if(item.getPaymentType().equals(PaymentGateway.IPG.name()+orderTrxId)){
                AppPreferences.removeRetryPayments(activity,item);
            }
        }
    }

    /**
     * Used both for lost responses, where the retry button is shown, and for server-reported
     * failures, where only cancel is offered. Cancel returns to MainActivity, and retry starts a
     * new task in USER_RETRY state.
     */
    private void showNetworkErrorDialog(boolean isRetryVisible, String paymentErrorReason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_common_network_error_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // A touch outside does not close the dialog, so the user has to pick a button or press
        // back.
        dialog.setCanceledOnTouchOutside(false);

        Button paymentRetryButton = (Button) dialogView.findViewById(R.id.paymentRetryButton);
        Button cancelRetry = (Button) dialogView.findViewById(R.id.cancelRetry);
        TextView errorReason = (TextView) dialogView.findViewById(R.id.paymentErrorReason);
        errorReason.setText(paymentErrorReason);

        if (isRetryVisible) {
            paymentRetryButton.setVisibility(View.VISIBLE);
        } else {
            paymentRetryButton.setVisibility(View.GONE);
        }

        cancelRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                returnToMainActivity();
            }
        });

        dialog.show();
        // The listener is attached after show(), but still on the UI thread, so it is in place
        // before any click can be handled.
        paymentRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty string argument is not read by doInBackground.
                new IpgPaymentTask(orderAmount, orderTrxId, requestId, activity, progressLayout, statusText, RetryType.USER_RETRY).execute("");
                dialog.dismiss();
            }
        });
    }

    /**
     * Called only from the INITAIL case, and the new task carries AUTOMATIC_RETRY, so a chain
     * retries without asking at most once before a dialog appears.
     */
    private void retryAutomatically(){
        new IpgPaymentTask(orderAmount, orderTrxId, requestId, activity, progressLayout, statusText, RetryType.AUTOMATIC_RETRY).execute("");
    }

    @Override
    public void addRetryPaymentToSharedPreference(PaymentGateway paymentGateway){
        PaymentRetryItem paymentRetryItem = new PaymentRetryItem();
        paymentRetryItem.setPaymentType(paymentGateway.name()+orderTrxId);
        paymentRetryItem.setUrl(requestId);
        PaymentRetryAdditionalDetails paymentRetryAdditionalDetails = new PaymentRetryAdditionalDetails();
        paymentRetryAdditionalDetails.setAmount(orderAmount);
        paymentRetryAdditionalDetails.setTransactionId(orderTrxId);
        paymentRetryAdditionalDetails.setDate(CommonHelper.getCurrentTime());
        paymentRetryAdditionalDetails.setReqId(requestId);
        paymentRetryItem.setAdditionalDetails(paymentRetryAdditionalDetails);
        AppPreferences.clearRetryPayments(activity);
        AppPreferences.addRetryPayment(activity, paymentRetryItem);
    }

    @Override
    protected Map<Integer, String> doInBackground(String... params) {
        // Stays null when no user token is stored or the request throws; onPostExecute reads null
        // as a network problem.
        Map<Integer, String> resp = null;

        try {
            String userToken = AppPreferences.getUserToken(activity);
            if (userToken != null) {

                RestClient restClient = new RestClient(activity);
                resp = restClient.getRequestPaymentWithAuthorization(requestId, userToken);
            }
        } catch (Exception e) {
            // The exception is only logged, and the null result carries the failure to the UI
            // thread.
            Log.e(logTag, "Failed to do transaction : " + e.getMessage());
        }

        return resp;
    }


    @Override
    protected void onPostExecute(Map<Integer, String> response) {
        super.onPostExecute(response);
        // Progress is hidden before any dialog or navigation; a retry shows it again in its own
        // onPreExecute.
        progressLayout.setVisibility(View.GONE);
        if (response != null) {
            for (Integer key : response.keySet()) {
                String responseString = response.get(key);
                if (key >= 200 && key <= 299) { //success response code
                    // Gson returns null for a null or empty body, and onPaymentSuccess then leaves
                    // the screen as it is.
                    IpgPaymentResponse ipgPaymentResponse = new Gson().fromJson(responseString, IpgPaymentResponse.class);
                    onPaymentSuccess(ipgPaymentResponse);
                } else if (key >= 400 && key <= 499) { //client error code
                    ErrorResponse errorResponse = ErrorResponse.fromBody(responseString);
                    onPaymentFailure(errorResponse);
                } else if (key >= 500 && key <= 599) { //payment server error code
                    showPaymentFailedDialog();
                } else {
                    ErrorResponse errorResponse = ErrorResponse.fromBody(responseString);
                    onPaymentFailure(errorResponse);
                }
            }
        } else {
            networkErrorFlowHandle(activity.getString(R.string.payment_common_internet_connection_issue));
        }
    }

    /**
     * The current activity is finished so it leaves the back stack while MainActivity opens.
     */
    public void returnToMainActivity() {
        Intent mainActivityIntent = new Intent(activity, MainActivity.class);
        activity.finish();
        activity.startActivity(mainActivityIntent);
    }

    @Override
    public void networkErrorFlowHandle(String paymentErrorReason) {
        // INITAIL retries at once with no dialog, AUTOMATIC_RETRY shows the retry dialog, and
        // USER_RETRY shows it and also saves the order, replacing any other saved item.
        switch (retryState){
            case INITAIL:
                retryAutomatically();
                break;
            case AUTOMATIC_RETRY:
                showNetworkErrorDialog(true, paymentErrorReason);
                break;
            case USER_RETRY:
                showNetworkErrorDialog(true, paymentErrorReason);
                addRetryPaymentToSharedPreference(PaymentGateway.IPG);
                break;
        }
    }

    @Override
    public void onPaymentFailure(Object responseObject) {
        // A missing ErrorResponse or code gets the internal error text. The retry item is removed
        // first because the server has answered for this order.
        ErrorResponse errorResponse = (ErrorResponse) responseObject;
        removeRetryPayment();
        String cancelDialogErrorMsg;
        if (errorResponse == null || errorResponse.getCode() == null) {
            cancelDialogErrorMsg = activity.getString(R.string.internal_error);
        } else if (errorResponse.getCode().equals("EDTP2101")) {
            cancelDialogErrorMsg = String.format(activity.getString(R.string.checkout_payment_ipg_payment_error), errorResponse.getAdditionalErrorDetails());
        } else if (errorResponse.getCode().equals("EDTP2102")) {
            cancelDialogErrorMsg = activity.getString(R.string.checkout_payment_ipg_nbl_error);
        } else {
            cancelDialogErrorMsg = activity.getString(R.string.internal_error);
        }
        showNetworkErrorDialog(false, cancelDialogErrorMsg);
    }

    @Override
    public void onPaymentSuccess(Object responseObject) {
        // A null response skips navigation. Otherwise the order id and amount go to the success
        // screen, and the saved retry item is removed before the activity is replaced.
        IpgPaymentResponse ipgPaymentResponse = (IpgPaymentResponse) responseObject;
        if (ipgPaymentResponse != null) {
            Intent intent = new Intent(activity, CheckoutSuccessActivity.class);
            intent.putExtra("ORDER_TRX_ID_INTENT", orderTrxId);
            intent.putExtra("ORDER_AMOUNT_INTENT", orderAmount);
            removeRetryPayment();
            activity.finish();
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the request; onPostExecute hides the layout again.
        progressLayout.setVisibility(View.VISIBLE);
    }
}
