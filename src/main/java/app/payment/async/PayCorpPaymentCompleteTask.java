/*
 * Fetches the completion result of a PayCorp payment in the background and turns it into
 * navigation or a dialog on the given Activity; it also defines RetryState, which
 * NmiPaymentCompleteTask uses as well. onPreExecute shows a processing message and progress,
 * doInBackground calls the payment endpoint with requestId and the stored user token, and
 * onPostExecute routes each status code to success, failure or the 5xx dialog. A missing answer
 * moves through RetryState: one automatic retry, then retry dialogs, and a failed user retry saves
 * the order under "PAY_CORP" plus orderTrxId.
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
import io.jalrivik.basic.rest.response.PayCorpPaymentCompleteResponse;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.PaymentRetryHandler;

import app.util.AppPreferences;
import app.util.PaymentGateway;
import app.util.PaymentRetryAdditionalDetails;
import app.util.PaymentRetryItem;

import java.util.List;
import java.util.Map;

/**
 * Every retry is a new instance, since an AsyncTask executes only once, holding the same order
 * fields and a later RetryState.
 */
@Deprecated
public class PayCorpPaymentCompleteTask extends AsyncTask<String, Activity, Map<Integer, String>> implements PaymentRetryHandler {

    private static String logTag = "PayCorpPaymentCompleteAsyncTask";

    private Activity activity;
    private String requestId;
    private String orderTrxId;
    private String orderAmount;
    private LinearLayout progressLayout;
    private TextView statusText;
    /**
     * Package-private, unlike the other fields; it picks the branch in networkErrorFlowHandle.
     */
    RetryState retryState;

    public PayCorpPaymentCompleteTask(Activity activity, String requestId, String orderTrxId, String orderAmount, LinearLayout progressLayout, TextView statusText, RetryState retryState) {
        this.activity = activity;
        this.requestId = requestId;
        this.orderTrxId = orderTrxId;
        this.orderAmount = orderAmount;
        this.progressLayout = progressLayout;
        this.statusText = statusText;
        this.retryState = retryState;
    }

    /**
     * Shown for a 5xx answer. Its button removes this order's saved retry item and finishes the
     * activity, ending the attempt without a retry.
     */
    private void showPaymentFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = this.activity.getLayoutInflater();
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
     * Removes each saved item whose type is the gateway name followed by the transaction id; with
     * orderTrxId "1001" the key is "PAY_CORP1001". Other orders' items stay.
     */
    private void removeRetryPayment() {
        List<PaymentRetryItem> retryItemList = AppPreferences.getRetryPayments(activity);

        for (PaymentRetryItem item : retryItemList) {
            if (item.getPaymentType().equals(PaymentGateway.PAY_CORP.name() + orderTrxId)) {
                AppPreferences.removeRetryPayments(activity, item);
            }
        }
    }

    /**
     * Retry is visible for lost responses and hidden for server-reported failures. Cancel returns
     * to MainActivity, and retry starts a new task in USER_RETRY state.
     */
    private void showNetworkErrorDialog(boolean isRetryVisible, String paymentErrorReason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_common_network_error_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Outside touches do not dismiss, so the user must pick a button or press back.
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

        paymentRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The empty string argument is not read by doInBackground.
                new PayCorpPaymentCompleteTask(activity, requestId, orderTrxId, orderAmount, progressLayout, statusText, RetryState.USER_RETRY).execute("");
            }
        });

        dialog.show();
    }

    /**
     * Only the INITAIL case calls this, and the new task is AUTOMATIC_RETRY, so a chain retries
     * silently at most once.
     */
    private void retryAutomatically() {
        new PayCorpPaymentCompleteTask(activity, requestId, orderTrxId, orderAmount, progressLayout, statusText, RetryState.AUTOMATIC_RETRY).execute("");
    }

    @Override
    public void addRetryPaymentToSharedPreference(PaymentGateway paymentGateway) {
        PaymentRetryItem paymentRetryItem = new PaymentRetryItem();
        paymentRetryItem.setPaymentType(paymentGateway.name() + orderTrxId);
        paymentRetryItem.setUrl(requestId);
        PaymentRetryAdditionalDetails paymentRetryAdditionalDetails = new PaymentRetryAdditionalDetails();
        paymentRetryAdditionalDetails.setAmount(orderAmount);
        paymentRetryAdditionalDetails.setTransactionId(orderTrxId);
        paymentRetryAdditionalDetails.setDate(CommonHelper.getCurrentTime());
        paymentRetryItem.setAdditionalDetails(paymentRetryAdditionalDetails);
        AppPreferences.addRetryPayment(activity, paymentRetryItem);
    }

    @Override
    protected Map<Integer, String> doInBackground(String... params) {
        // Null when no token is stored or the call throws; onPostExecute then follows the network
        // error path.
        Map<Integer, String> resp = null;

        try {
            String userToken = AppPreferences.getUserToken(activity);
            if (userToken != null) {

                RestClient restClient = new RestClient(activity);
                resp = restClient.getRequestPaymentWithAuthorization(requestId, userToken);
            }
        } catch (Exception e) {
            // Only logged; the null result carries the failure to the UI thread.
            Log.e(logTag, "Failed to do transaction : " + e.getMessage());
        }

        return resp;
    }

    @Override
    protected void onPostExecute(Map<Integer, String> response) {
        super.onPostExecute(response);
        // Hidden before any dialog or navigation; a retry shows it again in its own onPreExecute.
        progressLayout.setVisibility(View.GONE);
        if (response != null) {
            for (Integer key : response.keySet()) {
                String responseString = response.get(key);
                if (key >= 200 && key <= 299) { //success response code
                    // Gson yields null for a null or empty body, which onPaymentSuccess ignores.
                    PayCorpPaymentCompleteResponse payCorpPaymentCompleteResponse = new Gson().fromJson(responseString, PayCorpPaymentCompleteResponse.class);
                    onPaymentSuccess(payCorpPaymentCompleteResponse);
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
     * Finishing first takes this screen off the back stack as MainActivity opens.
     */
    public void returnToMainActivity() {
        Intent mainActivityIntent = new Intent(activity, MainActivity.class);
        activity.finish();
        activity.startActivity(mainActivityIntent);
    }

    @Override
    public void networkErrorFlowHandle(String paymentErrorReason) {
        // INITAIL retries silently, AUTOMATIC_RETRY shows the retry dialog, and USER_RETRY shows
        // it and saves the order for a later retry.
        switch (retryState) {
            case INITAIL:
                retryAutomatically();
                break;
            case AUTOMATIC_RETRY:
                showNetworkErrorDialog(true, paymentErrorReason);
                break;
            case USER_RETRY:
                showNetworkErrorDialog(true, paymentErrorReason);
                addRetryPaymentToSharedPreference(PaymentGateway.PAY_CORP);
                break;
        }
    }

    @Override
    public void onPaymentFailure(Object responseObject) {
        // A missing ErrorResponse or code gets the internal error text. E6011 and E6013 share one
        // message, and any other code falls back to the internal error text.
        ErrorResponse errorResponse = (ErrorResponse) responseObject;
        // The saved item is removed because the server has answered for this order.
        removeRetryPayment();
        String cancelDialogErrorMsg;
        // The constant sits on the left of equals, so a null code falls through to the internal
        // error text. For example E6012 gives the not-supported text.
        if (errorResponse != null && "E6012".equals(errorResponse.getCode())) {
            cancelDialogErrorMsg = activity.getString(R.string.checkout_payment_apriva_not_supported);
        } else if (errorResponse != null && ("E6011".equals(errorResponse.getCode()) || "E6013".equals(errorResponse.getCode()))) {
            cancelDialogErrorMsg = activity.getString(R.string.checkout_payment_apriva_validation_error);
        } else {
            cancelDialogErrorMsg = activity.getString(R.string.internal_error);
        }
        showNetworkErrorDialog(false, cancelDialogErrorMsg);
    }

    @Override
    public void onPaymentSuccess(Object responseObject) {
        // A null response skips navigation. Otherwise the order id and amount go to the success
        // screen, and this order's saved item is removed before the activity is replaced.
        PayCorpPaymentCompleteResponse payCorpPaymentCompleteResponse = (PayCorpPaymentCompleteResponse) responseObject;
        if (payCorpPaymentCompleteResponse != null) {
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
        // Sets the processing text and shows progress on the UI thread before the request.
        statusText.setText(this.activity.getResources().getString(R.string.checkout_screen_checkout_payment_processing));
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * INITAIL starts one automatic retry, AUTOMATIC_RETRY shows the retry dialog, and USER_RETRY
     * also saves the order. PAYMENT_RETRY has no case in networkErrorFlowHandle here or in
     * NmiPaymentCompleteTask, so a missing response in that state leaves the screen without a
     * dialog.
     */
    public enum RetryState {
        INITAIL, AUTOMATIC_RETRY, USER_RETRY, PAYMENT_RETRY
    }
}
