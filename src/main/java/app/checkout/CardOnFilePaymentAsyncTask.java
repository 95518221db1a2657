/*
 * Charges a stored card for an order on a background thread and routes the user by the server's
 * reply. onPreExecute shows the loading view. doInBackground posts the card request to the store's
 * card-on-file pay endpoint. onPostExecute hides the loading view and then opens the success
 * screen, starts a partial-payment web flow through createPaymentFlow and redirectToPaymentFlow,
 * or shows an error dialog whose cancel button calls returnToMain. The constructor's activity,
 * request, order id, amount and payment type are read on both threads, so they must be set before
 * execute is called.
 */
package app.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.PartialPaymentWebFlow;
import io.jalrivik.basic.rest.domain.PurchaseOrderItem;
import io.jalrivik.basic.rest.request.CardOnFileRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.helper.payment.AprivaCartOnFilePartialPaymentHandler;
import io.jalrivik.basic.util.helper.payment.DefaultCardOnFilePartialPaymentHandler;
import io.jalrivik.basic.util.helper.payment.WorldPayCardOnFilePartialPaymentHandler;

import app.payment.error.PaymentException;
import app.util.AppPreferences;
import app.util.PaymentGateway2;

@Deprecated
public class CardOnFilePaymentAsyncTask extends AsyncTask<String, Activity, Object> {
    /**
     * Log tag taken from the fully qualified class name.
     */
    private static String TAG = CardOnFilePaymentAsyncTask.class.getName();
    private Activity activity;
    private CardOnFileRequest cardRequest;
    private String orderId;
    private String amount;
    private LinearLayout loadingView;
    private TextView statusText;
    /**
     * Gateway id that createPaymentFlow maps through PaymentGateway2.fromId; it is read only when
     * the server answers with the partial-payment code.
     */
    private String paymentType;

    public CardOnFilePaymentAsyncTask(Activity activity, CardOnFileRequest request, String orderId, String amount, LinearLayout loadingView, TextView statusText, String paymentType) {
        this.activity = activity;
        this.cardRequest = request;
        this.orderId = orderId;
        this.amount = amount;
        this.loadingView = loadingView;
        this.statusText = statusText;
        this.paymentType = paymentType;
    }

    /**
     * Chooses a card-on-file partial payment handler by gateway and lets it build the web flow for
     * this order, the amount and the error URL the server returned. CREDIT_CALL and APRIVA each
     * have their own handler, and any other gateway uses the default handler. A PaymentException
     * from a handler propagates to onPostExecute, which then shows the generic error dialog.
     */
    private PartialPaymentWebFlow createPaymentFlow(String paymentType, String orderId, String amount, String paymentErrorUrl) throws PaymentException {
        PartialPaymentWebFlow paymentWebFlow;
        switch (PaymentGateway2.fromId(paymentType)) {
            case CREDIT_CALL:
                WorldPayCardOnFilePartialPaymentHandler webPaymentFlow = new WorldPayCardOnFilePartialPaymentHandler();
                paymentWebFlow = webPaymentFlow.paymentFlowHandle(orderId, amount, paymentErrorUrl);
                break;
            case APRIVA:
                AprivaCartOnFilePartialPaymentHandler aprivaPaymentFlow = new AprivaCartOnFilePartialPaymentHandler();
                paymentWebFlow = aprivaPaymentFlow.paymentFlowHandle(orderId, amount, paymentErrorUrl);
                break;
            default:
                DefaultCardOnFilePartialPaymentHandler vPaymentFlow = new DefaultCardOnFilePartialPaymentHandler();
                paymentWebFlow = vPaymentFlow.paymentFlowHandle(orderId, amount, paymentErrorUrl);
        }
        return paymentWebFlow;
    }

    /**
     * Opens the activity class named by the flow and passes the transaction id and amount. The URL
     * goes under the extra key that the flow itself supplies, so each gateway's screen reads its
     * own key. The save-card duplicate extra is always false. This activity is not finished here,
     * so back navigation returns to it.
     */
    private void redirectToPaymentFlow(PartialPaymentWebFlow paymentFlow) {
        Intent telrWebViewActivity = new Intent(activity, paymentFlow.getRedirectionClass());
        telrWebViewActivity.putExtra("ORDER_TRX_ID_INTENT", paymentFlow.getTransactionId());
        telrWebViewActivity.putExtra("ORDER_AMOUNT_INTENT", paymentFlow.getAmount());
        telrWebViewActivity.putExtra(paymentFlow.getRedirectUrlId(), paymentFlow.getUrl());
        telrWebViewActivity.putExtra("SAVE_CARD_ON_FILE_DUPLICATE", false);
        activity.startActivity(telrWebViewActivity);
    }

    /**
     * Builds a modal error dialog from the shared checkout error layout, with the given message,
     * that a touch outside does not dismiss. The retry button is visible only when cardHasBeenPaid
     * is true, and every call in this class passes false. Cancel dismisses the dialog and leaves
     * checkout through returnToMain.
     */
    private void showNetworkErrorDialog(boolean cardHasBeenPaid, String errorMessage) {
        var builder = new AlertDialog.Builder(activity);
        var dialogLayout = activity.getLayoutInflater().inflate(R.layout.activity_checkout_common_network_error_dialog, null);
        builder.setView(dialogLayout);
        var dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        var retryButton = (Button) dialogLayout.findViewById(R.id.paymentRetryButton);
        var cancel = (Button) dialogLayout.findViewById(R.id.cancelRetry);
        var reason = (TextView) dialogLayout.findViewById(R.id.paymentErrorReason);
        reason.setText(errorMessage);
        if (cardHasBeenPaid) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                returnToMain();
            }
        });
    }

    /**
     * Runs on the worker thread. Any exception, whether from reading preferences or from the REST
     * call, is logged and swallowed, which leaves null, and onPostExecute treats null as the
     * generic error.
     */
    @Override
    protected Object doInBackground(String... strings) {
        Object responseObject = null;
        try {
            String authorizationToken = AppPreferences.getUserToken(activity);
            // The path combines the preferred store id and the order id; for example, store 12 and
            // order 345 give /business/12/purchases/345/payments/card-on-file/pay.
            String uri = String.format("/business/%s/purchases/%s/payments/card-on-file/pay", AppPreferences.getPreferredStore(activity), orderId);
            RestClient restClient = new RestClient(activity);
            responseObject = restClient.postObjectWithAuthorization(uri, authorizationToken, cardRequest, PurchaseOrderItem.class);

        } catch (Exception ex) {
            Log.e(TAG, "Error Occurred while using card on file : " + ex.getMessage());
        }
        return responseObject;
    }

    /**
     * Finishes the current activity before starting MainActivity, so the checkout screen is not
     * left on the back stack.
     */
    public void returnToMain() {
        Intent mainIntent = new Intent(activity, MainActivity.class);
        activity.finish();
        activity.startActivity(mainIntent);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        loadingView.setVisibility(View.GONE);
        // Starts as the generic internal error text; only the E6204 branch swaps it for the
        // saved-card message.
        var internalErrorMessage = R.string.internal_error;
        if (o != null) {
            // On success this activity is finished and the success screen opens with the order id
            // and amount this task was created with, not values read from the response.
            if (o instanceof PurchaseOrderItem) {
                Intent intent = new Intent(activity, CheckoutSuccessActivity.class);
                intent.putExtra("ORDER_TRX_ID_INTENT", orderId);
                intent.putExtra("ORDER_AMOUNT_INTENT", amount);
                activity.finish();
                activity.startActivity(intent);
            } else {
                // Any other non-null result must be an ErrorResponse, because it is cast directly.
                ErrorResponse errorResponse = (ErrorResponse) o;
                if ("E6204".equals(errorResponse.getCode())) {
                    internalErrorMessage = R.string.card_on_file_saved_error_message;
                    showNetworkErrorDialog(false, activity.getString(internalErrorMessage));
                } else if ("E6205".equals(errorResponse.getCode())) {
                    Log.d(TAG, "Partial Payment");
                    Log.d(TAG, "Error URL :" + errorResponse.getAdditionalErrorDetails());
                    PartialPaymentWebFlow paymentFlow = null;
                    try {
                        paymentFlow = createPaymentFlow(paymentType, orderId, amount, errorResponse.getAdditionalErrorDetails());
                        redirectToPaymentFlow(paymentFlow);
                    } catch (PaymentException e) {
                        showNetworkErrorDialog(false, activity.getString(internalErrorMessage));
                    }
                } else {
                    showNetworkErrorDialog(false, activity.getString(internalErrorMessage));
                }
            }
        } else {
            // A null result comes from a swallowed exception in doInBackground.
            showNetworkErrorDialog(false, activity.getString(internalErrorMessage));
        }
    }

    /**
     * Runs on the UI thread before doInBackground. onPostExecute hides the loading view again on
     * every path.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingView.setVisibility(View.VISIBLE);
        statusText.setText(activity.getString(R.string.checkout_screen_checkout_payment_processing));
    }

}
