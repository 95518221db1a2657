/*
 * Fetches the completion result of an NMI payment in the background and maps it onto the given
 * Activity, tracking retries with PayCorpPaymentCompleteTask.RetryState. onPreExecute shows a
 * processing message and the progress layout, doInBackground calls the payment endpoint with
 * requestId and the stored user token, and onPostExecute routes each answer by status code. No
 * answer leads to one automatic retry, then retry dialogs, and a failed user retry saves the order
 * under "NMI" plus orderTrxId. A 5xx answer hands the order to RemovePurchaseAsyncTask and closes
 * the screen, and success clears all saved retry items.
 */
package app.payment.async;

import android.annotation.SuppressLint;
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

import app.checkout.RemovePurchaseAsyncTask;

import java.util.List;
import java.util.Map;

/**
 * Each retry is a new instance, because an AsyncTask runs only once; it copies the order fields
 * and takes the next retry state.
 */
@Deprecated
@SuppressLint("LongLogTag")
public class NmiPaymentCompleteTask extends AsyncTask<String, Activity, Map<Integer, String>> implements PaymentRetryHandler {

    private static String logTag = "NMIPaymentCompleteAsyncTask";

    /**
     * Copy of requestId taken in doInBackground only after a user token is found.
     * addRetryPaymentToSharedPreference stores this copy as the item URL, so in a task that found
     * no token the saved URL is null.
     */
    private String savedRequestId;
    private Activity activity;
    private String requestId;
    private String orderTrxId;
    private String orderAmount;
    private LinearLayout progressLayout;
    private TextView statusText;
    /**
     * Selects the branch in networkErrorFlowHandle when no response arrives; set by the caller and
     * advanced by each retry.
     */
    private PayCorpPaymentCompleteTask.RetryState retryState;

    public NmiPaymentCompleteTask(Activity activity, String requestId, String orderTrxId, String orderAmount, LinearLayout progressLayout, TextView statusText, PayCorpPaymentCompleteTask.RetryState retryState) {
        this.activity = activity;
        this.requestId = requestId;
        this.orderTrxId = orderTrxId;
        this.orderAmount = orderAmount;
        this.progressLayout = progressLayout;
        this.statusText = statusText;
        this.retryState = retryState;
    }

    /**
     * Shown for a 5xx answer, with the message text the layout already holds. The button starts
     * RemovePurchaseAsyncTask for orderTrxId and finishes the activity at once, without waiting
     * for that task to end.
     */
    private void showPaymentFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_retry_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        Button paymentRetryButton = (Button) dialogView.findViewById(R.id.payCorpRetryButton);

        paymentRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new RemovePurchaseAsyncTask(activity, orderTrxId, progressLayout, false, statusText).execute("");
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Removes every saved item whose type is the gateway name followed by the transaction id; with
     * orderTrxId "1001" the key is "NMI1001". Items for other orders are kept.
     */
    private void removeRetryPayment() {
        List<PaymentRetryItem> retryItemList = AppPreferences.getRetryPayments(activity);

        for (PaymentRetryItem item : retryItemList) {
            if (item.getPaymentType().equals(PaymentGateway.NMI.name() + orderTrxId)) {
                AppPreferences.removeRetryPayments(activity, item);
            }
        }
    }

    /**
     * Retry is shown for lost responses and hidden for server-reported failures. Cancel goes back
     * to MainActivity; retry starts a new task in USER_RETRY state.
     */
    private void showNetworkErrorDialog(boolean isRetryVisible, String paymentErrorReason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_common_network_error_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Touches outside are ignored, so the user must choose a button or press back.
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
                new NmiPaymentCompleteTask(activity, requestId, orderTrxId, orderAmount, progressLayout, statusText, PayCorpPaymentCompleteTask.RetryState.USER_RETRY).execute("");
            }
        });

        dialog.show();
    }

    /**
     * Reached only from INITAIL, and the new task is AUTOMATIC_RETRY, so one silent retry happens
     * before the user sees a dialog.
     */
    private void retryAutomatically() {
        new NmiPaymentCompleteTask(activity, requestId, orderTrxId, orderAmount, progressLayout, statusText, PayCorpPaymentCompleteTask.RetryState.AUTOMATIC_RETRY).execute("");
    }

    @Override
    public void addRetryPaymentToSharedPreference(PaymentGateway paymentGateway) {
        PaymentRetryItem paymentRetryItem = new PaymentRetryItem();
        paymentRetryItem.setPaymentType(paymentGateway.name() + orderTrxId);
        paymentRetryItem.setUrl(savedRequestId);
        PaymentRetryAdditionalDetails paymentRetryAdditionalDetails = new PaymentRetryAdditionalDetails();
        paymentRetryAdditionalDetails.setAmount(orderAmount);
        paymentRetryAdditionalDetails.setTransactionId(orderTrxId);
        paymentRetryAdditionalDetails.setDate(CommonHelper.getCurrentTime());
        paymentRetryItem.setAdditionalDetails(paymentRetryAdditionalDetails);
        AppPreferences.clearRetryPayments(activity);
        AppPreferences.addRetryPayment(activity, paymentRetryItem);
    }

    @Override
    protected Map<Integer, String> doInBackground(String... params) {
        // Stays null if no token is stored or the call throws; onPostExecute treats null as a lost
        // connection.
        Map<Integer, String> resp = null;

        try {
            String userToken = AppPreferences.getUserToken(activity);
            if (userToken != null) {
                // Recorded before the call so a later save of the retry item can use it.
                savedRequestId = requestId;
                RestClient restClient = new RestClient(activity);
                resp = restClient.getRequestPaymentWithAuthorization(requestId, userToken);
            }
        } catch (Exception e) {
            // Only logged; the null result reports the failure to the UI thread.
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
                    // A null or empty body gives null here, and onPaymentSuccess then does
                    // nothing.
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
     * Finishing first removes this screen from the back stack while MainActivity opens.
     */
    public void returnToMainActivity() {
        Intent mainActivityIntent = new Intent(activity, MainActivity.class);
        activity.finish();
        activity.startActivity(mainActivityIntent);
    }

    @Override
    public void networkErrorFlowHandle(String paymentErrorReason) {
        // INITAIL retries silently, AUTOMATIC_RETRY shows the retry dialog, and USER_RETRY saves
        // the order, replacing any other saved item, before showing the dialog.
        switch (retryState) {
            case INITAIL:
                retryAutomatically();
                break;
            case AUTOMATIC_RETRY:
                showNetworkErrorDialog(true, paymentErrorReason);
                break;
            case USER_RETRY:
                addRetryPaymentToSharedPreference(PaymentGateway.NMI);
                showNetworkErrorDialog(true, paymentErrorReason);
                break;
        }
    }

    @Override
    public void onPaymentFailure(Object responseObject) {
        // A missing ErrorResponse or code, and codes without a mapping, fall back to the
        // internal error text.
        ErrorResponse errorResponse = (ErrorResponse) responseObject;
        // The saved item is removed because the server has answered for this order. For example
        // E6022 maps to the NMI complete error text and E6024 to the validation text.
        removeRetryPayment();
        String cancelDialogErrorMsg;
        if (errorResponse == null || errorResponse.getCode() == null) {
            cancelDialogErrorMsg = activity.getString(R.string.internal_error);
        } else if (errorResponse.getCode().equals("E6021")) {
            cancelDialogErrorMsg = activity.getString(R.string.checkout_payment_nmi_validation_error);
        } else if (errorResponse.getCode().equals("E6022")) {
            cancelDialogErrorMsg = activity.getString(R.string.checkout_payment_nmi_complete_error);
        } else if (errorResponse.getCode().equals("E6023")) {
            cancelDialogErrorMsg = activity.getString(R.string.checkout_payment_nmi_init_error);
        } else if (errorResponse.getCode().equals("E6024")) {
            cancelDialogErrorMsg = activity.getString(R.string.checkout_payment_apriva_validation_error);
        } else {
            cancelDialogErrorMsg = activity.getString(R.string.internal_error);
        }

        showNetworkErrorDialog(false, cancelDialogErrorMsg);
    }

    @Override
    public void onPaymentSuccess(Object responseObject) {
        // The instanceof test also rejects null, so a null or wrong-typed response leaves the
        // screen unchanged.
        if (responseObject instanceof PayCorpPaymentCompleteResponse) {
            PayCorpPaymentCompleteResponse payCorpPaymentCompleteResponse = (PayCorpPaymentCompleteResponse) responseObject;
            if (payCorpPaymentCompleteResponse != null) {
                Intent intent = new Intent(activity, CheckoutSuccessActivity.class);
                intent.putExtra("ORDER_TRX_ID_INTENT", orderTrxId);
                intent.putExtra("ORDER_AMOUNT_INTENT", orderAmount);
                // Clears every saved retry item, not only this order's, before the order id and
                // amount go to the success screen.
                AppPreferences.clearRetryPayments(activity);
                activity.finish();
                activity.startActivity(intent);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Sets the processing text and shows progress on the UI thread before the request starts.
        statusText.setText(this.activity.getResources().getString(R.string.checkout_screen_checkout_payment_processing));
        progressLayout.setVisibility(View.VISIBLE);
    }
}
