/*
 * Asks the server to validate a card payment for one purchase and turns the answer into the next
 * checkout screen or an error dialog. doInBackground builds the validate URL from the preferred
 * store and the transaction id and makes an authorized request. It returns a map from HTTP status
 * to body, or null when there is no user token or the call throws. onPostExecute hides the
 * progress area and sends each map entry to onPaymentSuccess, onPaymentFailure or the retry
 * store's dialog. A null result goes to networkErrorFlowHandle, which acts on retryMode; every
 * retry runs a fresh copy, since an AsyncTask instance can be executed only once.
 */
package app.payment.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.WorldPayCompleteResponse;
import io.jalrivik.basic.util.helper.PaymentRetryHandler;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.PaymentGateway;
import app.util.PaymentRetryStore;

import java.util.Map;

public class CreditCallValidateAsyncTask extends AsyncTask<String, Activity, Map<Integer, String>> implements PaymentRetryHandler {

    private String amount;
    private Activity activity;

    private String transactionId;
    /**
     * Set only in doInBackground when a user token exists; otherwise it stays null, and that null
     * is what addRetryPaymentToSharedPreference saves.
     */
    private String validateUrl;
    private LinearLayout progressArea;
    /**
     * Chooses what networkErrorFlowHandle does when no response came back; copies made for a retry
     * always carry USER_RETRY.
     */
    private PayCorpPaymentCompleteTask.RetryState retryMode;
    private PaymentRetryStore retryStore;
    private TextView statusText;
    private boolean saveCardOnFileDuplicate;

    private static String TAG = "WorldPayCompleteAsyncTask";

    public CreditCallValidateAsyncTask(Activity activity,
                                       String transactionId, String amount, LinearLayout progressArea,
                                       TextView statusText,
                                       PayCorpPaymentCompleteTask.RetryState retryMode,
                                       boolean saveCardOnFileDuplicate) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.amount = amount;
        this.progressArea = progressArea;
        this.statusText = statusText;
        this.retryMode = retryMode;
        // Each task, including each retry copy, builds its own PaymentRetryStore.
        this.retryStore = new PaymentRetryStore();
        this.saveCardOnFileDuplicate = saveCardOnFileDuplicate;
    }

    /**
     * Keeps every input except the mode, which becomes USER_RETRY. A failed first attempt
     * therefore retries once on its own, and a second network failure shows the dialog and saves a
     * retry item.
     */
    private CreditCallValidateAsyncTask copyForRetry() {
        CreditCallValidateAsyncTask creditCallValidateRequestAsyncTask = new CreditCallValidateAsyncTask(
                activity,
                transactionId,
                amount,
                progressArea,
                statusText,
                PayCorpPaymentCompleteTask.RetryState.USER_RETRY,
                saveCardOnFileDuplicate);

        return creditCallValidateRequestAsyncTask;
    }

    /**
     * Touching outside the dialog does not close it. Cancel dismisses it and restarts the app
     * through the retry store. Retry dismisses it and runs a new copy of this task.
     */
    private void showErrorDialog(boolean isRetry, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.activity_checkout_common_network_error_dialog, null);
        dialogBuilder.setView(view);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        final Button retryButton = (Button) view.findViewById(R.id.paymentRetryButton);
        Button cancelButton = (Button) view.findViewById(R.id.cancelRetry);
        TextView errorReasonText = (TextView) view.findViewById(R.id.paymentErrorReason);
        errorReasonText.setText(message);

        if (isRetry) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                retryStore.restartApp(activity);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The empty string argument is ignored, because doInBackground never reads params.
                copyForRetry().execute("");
            }
        });

        alertDialog.show();
    }

    @Override
    public void addRetryPaymentToSharedPreference(PaymentGateway paymentGateway) {
        retryStore.saveRetryItem(activity, paymentGateway,
                transactionId, amount, validateUrl);
    }

    @Override
    protected Map<Integer, String> doInBackground(String... params) {
        // Stays null when there is no token or the request throws; onPostExecute treats that as a
        // network error.
        Map<Integer, String> response = null;
        try {
            String userToken = AppPreferences.getUserToken(activity);
            if (userToken != null) {
                // With preferred store 12 and transaction abc, the URL is cloverServicesUrl
                // followed by /business/12/purchases/abc/payments/creditcall/validate.
                validateUrl = AppConstants.cloverServicesUrl + String.format("/business/%s/purchases/%s/payments/creditcall/validate",
                        AppPreferences.getPreferredStore(activity),
                        transactionId);
                response = new RestClient(activity).getRequestPaymentWithAuthorization(validateUrl, userToken);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to do transaction : " + e.getMessage());
        }

        return response;
    }

    @Override
    protected void onPostExecute(Map<Integer, String> response) {
        super.onPostExecute(response);
        progressArea.setVisibility(View.GONE);

        if(response != null){
            // Keys are HTTP status codes. Every entry is handled, so a map with two entries would
            // set off two outcomes.
            for (Integer key : response.keySet()) {
                String reponseBody = response.get(key);
                // Status 201 parses the body as a success. Status 404 becomes a failure dialog,
                // and 503 goes to the retry store. Any other code, such as 302, is also treated as
                // a failure built from the body.
                if (key >= 200 && key <= 299) {
                    Log.d(TAG, "Payment Complete Success");
                    WorldPayCompleteResponse paymentCompleteResponse = new Gson().fromJson(reponseBody, WorldPayCompleteResponse.class);
                    onPaymentSuccess(paymentCompleteResponse);
                } else if (key >= 400 && key <= 499) {
                    Log.d(TAG, "Payment Complete Failed");
                    ErrorResponse errorResponse = ErrorResponse.fromBody(reponseBody);
                    onPaymentFailure(errorResponse);
                } else if (key >= 500 && key <= 599) {
                    // No local dialog is shown here; the retry store shows its own dialog for the
                    // CREDIT_CALL gateway.
                    retryStore.showRetryDialog(activity, transactionId, PaymentGateway.CREDIT_CALL);
                } else {
                    ErrorResponse errorResponse = ErrorResponse.fromBody(reponseBody);
                    onPaymentFailure(errorResponse);
                }
            }

        }else{
            networkErrorFlowHandle(activity.getString(R.string.payment_common_internet_connection_issue));
        }
    }

    @Override
    public void networkErrorFlowHandle(String message) {
        // INITAIL quietly reruns once. AUTOMATIC_RETRY shows the dialog only. USER_RETRY shows the
        // dialog and also stores the payment so it can be retried later.
        switch (retryMode) {
            case INITAIL:
                copyForRetry().execute("");
                break;
            case AUTOMATIC_RETRY:
                showErrorDialog(true, message);
                break;
            case USER_RETRY:
                showErrorDialog(true, message);
                addRetryPaymentToSharedPreference(PaymentGateway.CREDIT_CALL);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPaymentFailure(Object o) {
        String message = null;
        ErrorResponse paymentCompleteErrorResponse = (ErrorResponse) o;

        // Saved retry items for this transaction are removed first, because a failure reported by
        // the server is final and should not be retried.
        retryStore.removeRetryItems(activity, transactionId, PaymentGateway.CREDIT_CALL);

        // A missing ErrorResponse or code falls back to the internal error message.
        if (paymentCompleteErrorResponse == null || paymentCompleteErrorResponse.getCode() == null) {
            message = activity.getString(R.string.internal_error);
        } else if (paymentCompleteErrorResponse.getCode().equals("E6021")) {
            message = activity.getString(R.string.checkout_payment_apriva_not_supported);
        } else if (paymentCompleteErrorResponse.getCode().equals("E6022")
                || paymentCompleteErrorResponse.getCode().equals("E6023")) {
            message = activity.getString(R.string.checkout_payment_apriva_validation_error);
        } else {
            message = activity.getString(R.string.internal_error);
        }
        // The retry button is hidden, so the only way out is cancel, which restarts the app.
        showErrorDialog(false, message);
    }

    @Override
    public void onPaymentSuccess(Object o) {
        WorldPayCompleteResponse paymentCompleteResponse = (WorldPayCompleteResponse) o;

        // A null parsed body does nothing. The progress area is already hidden, so the screen
        // stays as it was.
        if (paymentCompleteResponse != null) {
            Intent intent = new Intent(activity, CheckoutSuccessActivity.class);
            intent.putExtra("ORDER_TRX_ID_INTENT", transactionId);
            intent.putExtra("ORDER_AMOUNT_INTENT", amount);
            intent.putExtra("ORDER_AMOUNT_INTENT", amount);
            intent.putExtra("SAVE_CARD_ONFILE_FLOW_ENALED", true);
            intent.putExtra("SAVE_CARD_ON_FILE_DUPLICATE", saveCardOnFileDuplicate);

            // The retry record is cleared before leaving, so a completed payment is not offered
            // for retry.
            retryStore.removeRetryItems(activity, transactionId, PaymentGateway.CREDIT_CALL);

            // The current activity is finished before the success screen starts, so back
            // navigation does not return to the payment step.
            activity.finish();
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Hidden again at the start of onPostExecute, whatever the outcome.
        progressArea.setVisibility(View.VISIBLE);
    }
}
