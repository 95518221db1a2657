/*
 * Completes a CAS payment. The request id serves as the endpoint and receives an authorized POST
 * with an empty Request body off the UI thread. onPreExecute shows progress, doInBackground sends
 * the call, and onPostExecute hides progress and dispatches by status code to success, failure,
 * server-error or network-error handling. Network errors follow the RetryType ladder in retryMode:
 * first a silent rerun, then a dialog, and on a user retry a stored retry item keyed by "CAS" plus
 * the order id, which success, failure and the server-error dialog remove.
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
import io.jalrivik.basic.rest.request.Request;
import io.jalrivik.basic.rest.response.CasPaymentResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.PaymentRetryHandler;

import app.util.PaymentRetryAdditionalDetails;
import app.util.PaymentRetryItem;
import app.util.PaymentGateway;
import app.util.RetryType;
import app.util.PaymentRetryStorage;

import java.util.List;
import java.util.Map;

/**
 * One instance per attempt: retries construct new instances with the same order, amount, request
 * id and views and a different retryMode.
 */
public class CasPaymentCompleteTask extends AsyncTask<String, Activity, Map<Integer, String>> implements PaymentRetryHandler {

    private static String logTag = CasPaymentCompleteTask.class.getName();
    private Activity activity;
    /**
     * Selects the network-error behaviour. It must not be null, since switching on a null enum
     * throws NullPointerException.
     */
    RetryType retryMode;
    private TextView statusText;
    private LinearLayout progressView;
    private String orderTrxId;
    private String amount;
    private String requestId;

    public CasPaymentCompleteTask(String amount, String orderTrxId, String requestId, Activity activity, LinearLayout progressView, TextView statusText, RetryType retryMode) {
        this.amount = amount;
        this.orderTrxId = orderTrxId;
        this.requestId = requestId;
        this.activity = activity;
        this.progressView = progressView;
        this.statusText = statusText;
        this.retryMode = retryMode;
    }

    /**
     * Shown for 5xx replies. Its button drops the stored retry item and finishes the activity
     * instead of returning to MainActivity.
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
     * Matches on "CAS" plus the order id, so order T9 gives "CAST9", the key
     * addRetryPaymentToSharedPreference writes.
     */
    private void removeRetryPayment() {
        List<PaymentRetryItem> retryPayments = PaymentRetryStorage.getRetryPayments(activity);
        for (PaymentRetryItem paymentRetryItem : retryPayments) {
            if (paymentRetryItem.getPaymentType().equals(PaymentGateway.CAS.name() + orderTrxId)) {
                PaymentRetryStorage.removeRetryPayments(activity, paymentRetryItem);
            }
        }
    }


    /**
     * showRetry is true for network errors and false for payment failures. Outside touches do not
     * close it, which leaves cancel, leading to MainActivity, or retry when shown.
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
                // A new instance is required because an AsyncTask runs only once. USER_RETRY means
                // a further network failure also saves the retry item.
                CasPaymentCompleteTask aprivaPaymentCompleteTask = new CasPaymentCompleteTask(amount, orderTrxId,
                        requestId, activity, progressView, statusText, RetryType.USER_RETRY);
                aprivaPaymentCompleteTask.execute("");
            }
        });
        alertDialog.show();
    }

    /**
     * Reached only from the INITAIL state, so one silent retry comes before any dialog.
     */
    private void retryAutomatically() {
        CasPaymentCompleteTask aprivaPaymentCompleteTask = new CasPaymentCompleteTask(amount, orderTrxId,
                requestId, activity, progressView, statusText, RetryType.AUTOMATIC_RETRY);
        aprivaPaymentCompleteTask.execute("");
    }


    /**
     * The url field gets requestId, the same value doInBackground posts to. Stored items are
     * cleared before adding, so this one replaces them.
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
     * requestId is passed as the URL itself. Null comes back when no user token is stored or the
     * call throws, and onPostExecute treats both as a network error.
     */
    @Override
    protected Map<Integer, String> doInBackground(String... params) {
        try {
            String userToken = PaymentRetryStorage.getUserToken(activity);
            if (userToken != null) {

                RestClient restClient = new RestClient(activity);
                return restClient.postRequestPaymentWithAuthorization(requestId, userToken, new Request());
            }
        } catch (Exception e) {
            Log.e(logTag, "Failed to do transaction : " + e.getMessage());
        }
        return null;
    }

    /**
     * Hides progress first, then handles each map entry by its key. 2xx parses CasPaymentResponse
     * for onPaymentSuccess, 5xx shows the server-error dialog, and 4xx or any other code, such as
     * 302, goes to onPaymentFailure with the parsed error body.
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
                    CasPaymentResponse paymentCompleteResponse = gson.fromJson(responseMessage, CasPaymentResponse.class);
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
     * Finishes the current activity and opens MainActivity, as the dialog's cancel button
     * requires.
     */
    public void returnToMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.finish();
        activity.startActivity(intent);
    }


    /**
     * INITAIL retries silently as AUTOMATIC_RETRY, AUTOMATIC_RETRY shows the retry dialog, and
     * USER_RETRY shows it and records the payment under the CAS gateway.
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
                addRetryPaymentToSharedPreference(PaymentGateway.CAS);
                break;
        }
    }


    /**
     * Clears the retry item, then picks the message: ET2001 gives the not-supported text, and any
     * other code or a null ErrorResponse gives the internal-error text. The dialog shows no retry
     * button.
     */
    @Override
    public void onPaymentFailure(Object response) {
        // Throws ClassCastException for anything other than an ErrorResponse or null.
        ErrorResponse errorResponse = (ErrorResponse) response;
        String errorDebugMessage;
        removeRetryPayment();
        if (errorResponse != null && "ET2001".equals(errorResponse.getCode())) {
            errorDebugMessage = activity.getString(R.string.checkout_payment_apriva_not_supported);
        } else {
            errorDebugMessage = activity.getString(R.string.internal_error);
        }
        showNetworkErrorDialog(false, errorDebugMessage);
    }

    /**
     * Skips everything when the parsed body is null. Otherwise it removes the retry item, finishes
     * this activity and opens CheckoutSuccessActivity with the order id and amount, without the
     * save-card flag the Apriva flow sets.
     */
    @Override
    public void onPaymentSuccess(Object paymentCompleteResponse) {
        if ((CasPaymentResponse) paymentCompleteResponse != null) {
            Intent intent = new Intent(activity, CheckoutSuccessActivity.class);
            intent.putExtra("ORDER_TRX_ID_INTENT", orderTrxId);
            intent.putExtra("ORDER_AMOUNT_INTENT", amount);
            removeRetryPayment();
            activity.finish();
            activity.startActivity(intent);
        }
    }

    /**
     * Shows progress on the UI thread before the request; onPostExecute hides it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressView.setVisibility(View.VISIBLE);
    }
}
