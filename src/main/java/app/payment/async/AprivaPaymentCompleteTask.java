/*
 * Completes an Apriva payment for one order by calling the complete endpoint off the UI thread and
 * sending the user to the screen the reply calls for. onPreExecute shows the progress view,
 * doInBackground issues an authorized GET, and onPostExecute hides progress and dispatches on the
 * status code to success, failure, server-error or network-error handling. Network errors climb a
 * retry ladder held in retryMode: the first one silently reruns as AUTOMATIC_RETRY, and later ones
 * show a dialog whose retry button reruns as USER_RETRY. A retry item keyed by gateway name plus
 * order id is stored on user retries, and is removed on success, on failure and when the
 * server-error dialog is dismissed.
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
import io.jalrivik.basic.rest.response.PaymentCompleteResponse;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.PaymentRetryHandler;

import app.util.PaymentRetryAdditionalDetails;
import app.util.PaymentRetryItem;
import app.util.PaymentGateway;
import app.util.AppConstants;
import app.util.PaymentRetryStorage;

import java.util.List;
import java.util.Map;

/**
 * Each instance runs once, so every retry builds a new instance with the same order, amount,
 * request id and views, changing only retryMode.
 */
@SuppressLint("LongLogTag")
public class AprivaPaymentCompleteTask extends AsyncTask<String, Activity, Map<Integer, String>> implements PaymentRetryHandler {

    private static String logTag = "AprivaPaymentCompleteAsyncTask";
    private Activity activity;
    private String orderTrxId;
    private String amount;
    private String requestId;
    /**
     * Decides how a null response is handled in networkErrorFlowHandle. It must not be null, since
     * a switch on a null enum throws NullPointerException.
     */
    PayCorpPaymentCompleteTask.RetryState retryMode;
    private TextView statusText;
    private LinearLayout progressView;


    public AprivaPaymentCompleteTask(Activity activity, String orderTrxId, String amount, LinearLayout progressView, String requestId, TextView statusText, PayCorpPaymentCompleteTask.RetryState retryMode) {
        this.activity = activity;
        this.orderTrxId = orderTrxId;
        this.amount = amount;
        this.requestId = requestId;
        this.progressView = progressView;
        this.statusText = statusText;
        this.retryMode = retryMode;

    }


    /**
     * Shown for 5xx replies. Its only button ends the flow by dropping the stored retry item and
     * finishing the activity, instead of going to MainActivity as the cancel path does.
     */
    private void showServerErrorDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_retry_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        Button retry = (Button) dialogView.findViewById(R.id.payCorpRetryButton);
        TextView debugMsg = (TextView) dialogView.findViewById(R.id.errorMessage);
        debugMsg.setText(activity.getString(R.string.checkout_payment_apriva_payment_failed_message));
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                removeRetryPayment();
                activity.finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Matches on "APRIVA" plus the order id, so order T9 gives "APRIVAT9", the same key
     * addRetryPaymentToSharedPreference writes.
     */
    private void removeRetryPayment() {
        List<PaymentRetryItem> retryPayments = PaymentRetryStorage.getRetryPayments(activity);
        for (PaymentRetryItem paymentRetryItem : retryPayments) {
            if (paymentRetryItem.getPaymentType().equals(PaymentGateway.APRIVA.name() + orderTrxId)) {
                PaymentRetryStorage.removeRetryPayments(activity, paymentRetryItem);
            }
        }
    }


    /**
     * Used for network errors (showRetry true) and payment failures (showRetry false). Touching
     * outside does not close it, so the user must press cancel, which opens MainActivity, or retry
     * when it is shown.
     */
    private void showNetworkErrorDialog(boolean showRetry, String debugMessage) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activity_checkout_common_network_error_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        Button retry = (Button) dialogView.findViewById(R.id.paymentRetryButton);
        Button cancel = (Button) dialogView.findViewById(R.id.cancelRetry);
        TextView debugMsg = (TextView) dialogView.findViewById(R.id.paymentErrorReason);
        debugMsg.setText(debugMessage);
        if (showRetry) {
            retry.setVisibility(View.VISIBLE);
        } else {
            retry.setVisibility(View.GONE);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                returnToMain();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // A fresh instance is needed because an AsyncTask can be executed only once.
                // USER_RETRY makes a further network failure show this dialog again and also store
                // the retry item.
                AprivaPaymentCompleteTask aprivaPaymentCompleteTask = new AprivaPaymentCompleteTask(activity, orderTrxId, amount, progressView, requestId,
                        statusText, PayCorpPaymentCompleteTask.RetryState.USER_RETRY);
                // doInBackground ignores the string argument.
                aprivaPaymentCompleteTask.execute("");
            }
        });
        alertDialog.show();
    }

    /**
     * Only the INITAIL state calls this, so at most one silent retry happens before the user sees
     * a dialog.
     */
    private void retryAutomatically() {
        AprivaPaymentCompleteTask aprivaPaymentCompleteTask = new AprivaPaymentCompleteTask(activity, orderTrxId, amount, progressView, requestId,
                statusText, PayCorpPaymentCompleteTask.RetryState.AUTOMATIC_RETRY);
        aprivaPaymentCompleteTask.execute("");
    }


    /**
     * Records the pending payment: the type is gateway name plus order id, the url field holds
     * requestId, and the details carry amount, order id, current time and request id.
     * clearRetryPayments runs before addRetryPayment, so this item replaces what was stored
     * before.
     */
    @Override
    public void addRetryPaymentToSharedPreference(PaymentGateway paymentGateway) {
        PaymentRetryItem paymentRetryItem = new PaymentRetryItem();
        paymentRetryItem.setPaymentType(paymentGateway.name() + orderTrxId);
        paymentRetryItem.setUrl(requestId);
        PaymentRetryAdditionalDetails details = new PaymentRetryAdditionalDetails();
        details.setAmount(amount);
        details.setTransactionId(orderTrxId);
        details.setDate(CommonHelper.getCurrentTime());
        details.setReqId(requestId);
        paymentRetryItem.setAdditionalDetails(details);
        PaymentRetryStorage.clearRetryPayments(activity);
        PaymentRetryStorage.addRetryPayment(activity, paymentRetryItem);
    }

    /**
     * Returns null both when no user token is stored and when the call throws, and onPostExecute
     * treats either as a network error. For store S1, order T9 and request R2 the URL is the base
     * plus "/business/S1/purchases/T9/payments/apriva/complete?reqid=R2".
     */
    @Override
    protected Map<Integer, String> doInBackground(String... params) {
        try {
            String userToken = PaymentRetryStorage.getUserToken(activity);
            if (userToken != null) {
                String url = AppConstants.cloverServicesUrl + String.format("/business/%s/purchases/%s/payments/apriva/complete?reqid=%s"
                        , PaymentRetryStorage.getPreferredStore(activity), orderTrxId, requestId);
                RestClient restClient = new RestClient(activity);
                return restClient.getRequestPaymentWithAuthorization(url, userToken);
            }
        } catch (Exception e) {
            Log.e(logTag, "Failed to do transaction : " + e.getMessage());
        }
        return null;
    }

    /**
     * Progress is hidden before any branch, so it is gone whatever the outcome. Each map entry's
     * key is read as an HTTP status: 200–299 parses the body as PaymentCompleteResponse for
     * onPaymentSuccess, 500–599 shows the server-error dialog, and 400–499 or any other code, such
     * as 302, goes to onPaymentFailure.
     */
    @Override
    protected void onPostExecute(Map<Integer, String> response) {
        super.onPostExecute(response);
        progressView.setVisibility(View.GONE);
        if (response != null) {
            for (Map.Entry<Integer, String> responseMap : response.entrySet()) {
                String responseMessage = responseMap.getValue();
                Integer responseCode = responseMap.getKey();
                if (responseCode >= 200 && responseCode <= 299) {
                    Gson gson = new Gson();
                    PaymentCompleteResponse paymentCompleteResponse = gson.fromJson(responseMessage, PaymentCompleteResponse.class);
                    onPaymentSuccess(paymentCompleteResponse);
                } else if (responseCode >= 400 && responseCode <= 499) {
                    onPaymentFailure(ErrorResponse.fromBody(responseMessage));
                } else if (responseCode >= 500 && responseCode <= 599) {
                    showServerErrorDialog();
                } else {
                    onPaymentFailure(ErrorResponse.fromBody(responseMessage));
                }
            }
        } else {
            networkErrorFlowHandle(activity.getString(R.string.payment_common_internet_connection_issue));
        }
    }

    /**
     * Finishes the current activity and opens MainActivity. The cancel button of the error dialog
     * calls it.
     */
    public void returnToMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.finish();
        activity.startActivity(intent);
    }


    /**
     * INITAIL reruns silently as AUTOMATIC_RETRY, AUTOMATIC_RETRY shows the dialog with retry, and
     * USER_RETRY shows that dialog and also stores a retry item under APRIVA.
     */
    @Override
    public void networkErrorFlowHandle(String debugMessage) {
        switch (retryMode) {
            case INITAIL:
                retryAutomatically();
                break;
            case AUTOMATIC_RETRY:
                showNetworkErrorDialog(true, debugMessage);
                break;
            case USER_RETRY:
                showNetworkErrorDialog(true, debugMessage);
                addRetryPaymentToSharedPreference(PaymentGateway.APRIVA);
                break;
        }
    }


    /**
     * Removes the stored retry item first, then maps the error code to a message. E6021 gives the
     * not-supported text, E6022 or E6023 the validation text, and anything else, including a null
     * ErrorResponse, the internal-error text. The dialog hides retry, so cancel is the only way
     * out.
     */
    @Override
    public void onPaymentFailure(Object response) {
        // Throws ClassCastException for anything other than an ErrorResponse or null.
        ErrorResponse errorResponse = (ErrorResponse) response;
        String errorDebugMessage;
        removeRetryPayment();
        if (errorResponse != null && "E6021".equals(errorResponse.getCode())) {
            errorDebugMessage = activity.getString(R.string.checkout_payment_apriva_not_supported);
        } else if (errorResponse != null && ("E6022".equals(errorResponse.getCode()) || "E6023".equals(errorResponse.getCode()))) {
            errorDebugMessage = activity.getString(R.string.checkout_payment_apriva_validation_error);
        } else {
            errorDebugMessage = activity.getString(R.string.internal_error);
        }
        showNetworkErrorDialog(false, errorDebugMessage);
    }

    /**
     * Does nothing when the parsed body is null, as Gson returns for an empty body. Otherwise it
     * clears the retry item, finishes this activity and opens CheckoutSuccessActivity with the
     * order id, the amount and the save-card flag set to true.
     */
    @Override
    public void onPaymentSuccess(Object paymentCompleteResponse) {
        if ((PaymentCompleteResponse) paymentCompleteResponse != null) {
            Intent intent = new Intent(activity, CheckoutSuccessActivity.class);
            intent.putExtra("ORDER_TRX_ID_INTENT", orderTrxId);
            intent.putExtra("ORDER_AMOUNT_INTENT", amount);
            intent.putExtra("ORDER_AMOUNT_INTENT", amount);
            intent.putExtra("SAVE_CARD_ONFILE_FLOW_ENALED", true);
            removeRetryPayment();
            activity.finish();
            activity.startActivity(intent);
        }
    }

    /**
     * Runs on the UI thread before doInBackground and makes the progress view visible;
     * onPostExecute hides it again.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressView.setVisibility(View.VISIBLE);
    }


}
