/*
 * Shows a processing status while the result is fetched off the main thread, then turns the reply
 * into one of three outcomes: an order load on success, a final failure dialog, or an error
 * dialog. The map from the background step is keyed by HTTP status with the body as value, and
 * onPostExecute routes each entry by its code range. Network failures go through
 * networkErrorFlowHandle, which chooses the next move from retryState. Each retry is a new task
 * made by copy with the next state. A retry item stored in preferences under the gateway name plus
 * the transaction id is removed on every definite outcome and stored again after a failed user
 * retry.
 */
package app.payment.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.PaymentCompleteResponse;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.PaymentRetryHandler;

import app.checkout.OrderDetailAsyncTask;
import app.util.AppPreferences;
import app.util.PaymentGateway;
import app.util.PaymentRetryAdditionalDetails;
import app.util.PaymentRetryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the server for the result of a Jalrivik PGW payment (the gateway's complete URL, kept with
 * the stored retry item) and routes from it, as the PGW payment page does: success loads the order
 * and opens the success screen; PAY-E-1005 and 5xx mean the payment failed; other refusals show
 * their message. A network failure retries once silently on the first attempt, then offers a
 * retry, and a failed user retry is stored again for a later attempt.
 */
public class JalrivikPgwPaymentTask extends AsyncTask<String, Activity, Map<Integer, String>> implements PaymentRetryHandler {

    private static final String TAG = "JalrivikPgwPaymentTask";

    private final Activity activity;
    private final String orderTrxId;
    private final String orderAmount;
    private final LinearLayout progressLayout;
    private final TextView statusText;
    /**
     * Which attempt this task is; it decides what networkErrorFlowHandle does.
     */
    private final PayCorpPaymentCompleteTask.RetryState retryState;
    /**
     * Requested in the background, and also saved in the retry item so a later attempt can ask the
     * same URL.
     */
    private final String completeUrl;

    public JalrivikPgwPaymentTask(Activity activity, String orderTrxId, String orderAmount, LinearLayout progressLayout, TextView statusText,
                                  PayCorpPaymentCompleteTask.RetryState retryState, String completeUrl) {
        this.activity = activity;
        this.orderTrxId = orderTrxId;
        this.orderAmount = orderAmount;
        this.progressLayout = progressLayout;
        this.statusText = statusText;
        this.retryState = retryState;
        this.completeUrl = completeUrl;
    }

    /**
     * Keeps the order data and URL and changes only the attempt state.
     */
    private JalrivikPgwPaymentTask copy(PayCorpPaymentCompleteTask.RetryState nextState) {
        return new JalrivikPgwPaymentTask(activity, orderTrxId, orderAmount, progressLayout, statusText, nextState, completeUrl);
    }

    /**
     * Stored items are matched by gateway name joined to the transaction id, e.g. JALRIVIK_PGW
     * with T42 gives JALRIVIK_PGWT42. The loop walks a copy, so removals cannot disturb the
     * iteration; a null list means nothing is stored.
     */
    private void removeRetryPayment() {
        List<PaymentRetryItem> retryItemList = AppPreferences.getRetryPayments(activity);
        if (retryItemList == null) {
            return;
        }
        for (PaymentRetryItem item : new ArrayList<>(retryItemList)) {
            if (item.getPaymentType().equals(PaymentGateway.JALRIVIK_PGW.name() + orderTrxId)) {
                AppPreferences.removeRetryPayments(activity, item);
            }
        }
    }

    /**
     * The current screen is finished and MainActivity is started from it.
     */
    private void returnToMainActivity() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * The payment is over and failed; the only way out is back to the main screen.
     */
    private void showPaymentFailedDialog() {
        // Reuses the PayCorp retry dialog layout, whose button here acts as a close button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_retry_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // A tap outside does not dismiss it, so the button is the way out.
        dialog.setCanceledOnTouchOutside(false);

        Button closeButton = (Button) dialogView.findViewById(R.id.payCorpRetryButton);
        TextView errorMessage = (TextView) dialogView.findViewById(R.id.errorMessage);
        errorMessage.setText(activity.getString(R.string.checkout_payment_apriva_payment_failed_message));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                returnToMainActivity();
            }
        });
        dialog.show();
    }

    /**
     * With isRetryVisible false, only the cancel button is left, and it leads back to the main
     * screen.
     */
    private void showErrorDialog(boolean isRetryVisible, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_common_network_error_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        Button retryButton = (Button) dialogView.findViewById(R.id.paymentRetryButton);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelRetry);
        TextView errorReason = (TextView) dialogView.findViewById(R.id.paymentErrorReason);
        errorReason.setText(message);
        retryButton.setVisibility(isRetryVisible ? View.VISIBLE : View.GONE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                returnToMainActivity();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // An AsyncTask runs once, so a retry is a new task.
                copy(PayCorpPaymentCompleteTask.RetryState.USER_RETRY).execute("");
            }
        });
        dialog.show();
    }

    /**
     * Any older item for this order is removed first, so at most one is kept per order. The item
     * holds the URL, amount, transaction id and current time for the later attempt.
     */
    @Override
    public void addRetryPaymentToSharedPreference(PaymentGateway paymentGateway) {
        removeRetryPayment();
        PaymentRetryItem paymentRetryItem = new PaymentRetryItem();
        paymentRetryItem.setPaymentType(paymentGateway.name() + orderTrxId);
        paymentRetryItem.setUrl(completeUrl);
        PaymentRetryAdditionalDetails additionalDetails = new PaymentRetryAdditionalDetails();
        additionalDetails.setAmount(orderAmount);
        additionalDetails.setTransactionId(orderTrxId);
        additionalDetails.setDate(CommonHelper.getCurrentTime());
        paymentRetryItem.setAdditionalDetails(additionalDetails);
        AppPreferences.addRetryPayment(activity, paymentRetryItem);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the progress view shows for the whole
        // request.
        statusText.setText(activity.getString(R.string.checkout_screen_checkout_payment_processing));
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected Map<Integer, String> doInBackground(String... params) {
        // Stays null when there is no user token or URL, or when the request throws; onPostExecute
        // treats null as a network failure.
        Map<Integer, String> response = null;
        try {
            String userToken = AppPreferences.getUserToken(activity);
            if (userToken != null && completeUrl != null) {
                Log.d(TAG, "Sending Request To [" + completeUrl + "]");
                response = new RestClient(activity).getRequestPaymentWithAuthorization(completeUrl, userToken);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get the payment result : " + e.getMessage());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Map<Integer, String> response) {
        super.onPostExecute(response);
        progressLayout.setVisibility(View.GONE);
        if (response == null) {
            networkErrorFlowHandle(activity.getString(R.string.payment_common_internet_connection_issue));
            return;
        }
        // Each status range has its own path. For example, 201 parses the body as a
        // PaymentCompleteResponse, 503 ends the payment as failed, and 404 or 400 goes to
        // onPaymentFailure with the parsed error.
        for (Integer key : response.keySet()) {
            String body = response.get(key);
            if (key >= 200 && key <= 299) {
                onPaymentSuccess(new Gson().fromJson(body, PaymentCompleteResponse.class));
            } else if (key >= 500 && key <= 599) {
                removeRetryPayment();
                showPaymentFailedDialog();
            } else {
                onPaymentFailure(ErrorResponse.fromBody(body));
            }
        }
    }

    @Override
    public void networkErrorFlowHandle(String message) {
        // INITAIL retries once at once with no dialog. A USER_RETRY that fails shows the dialog
        // and stores the payment for later.
        switch (retryState) {
            case INITAIL:
                copy(PayCorpPaymentCompleteTask.RetryState.AUTOMATIC_RETRY).execute("");
                break;
            case USER_RETRY:
                showErrorDialog(true, message);
                addRetryPaymentToSharedPreference(PaymentGateway.JALRIVIK_PGW);
                break;
            default:
                // AUTOMATIC_RETRY and PAYMENT_RETRY (a stored retry): the stored item is kept and
                // the user may try again.
                showErrorDialog(true, message);
                break;
        }
    }

    @Override
    public void onPaymentFailure(Object o) {
        ErrorResponse errorResponse = (ErrorResponse) o;
        // A refusal is final, so the stored retry item is dropped before the outcome is shown.
        removeRetryPayment();
        // A missing response or code becomes an empty code, so only an explicit PAY-E-1005 reaches
        // the failed dialog.
        String code = errorResponse != null && errorResponse.getCode() != null ? errorResponse.getCode() : "";
        if (code.equals("PAY-E-1005")) {
            showPaymentFailedDialog();
            return;
        }
        // Falls back to the generic internal error text when the server gave no message. Retry is
        // hidden because the server has answered.
        String message = errorResponse != null && !TextUtils.isEmpty(errorResponse.getMessage())
                ? errorResponse.getMessage() : activity.getString(R.string.internal_error);
        showErrorDialog(false, message);
    }

    @Override
    public void onPaymentSuccess(Object o) {
        // The body only confirms the payment; the order itself is loaded for the success screen.
        removeRetryPayment();
        new OrderDetailAsyncTask(orderTrxId, orderAmount, null, null, false, activity, null, null).execute("");
    }
}
