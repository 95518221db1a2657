/*
 * Runs a payment gateway checkout inside a WebView and turns the gateway's completion redirect
 * into an in-app order completion. onCreate reads the order extras from the intent, loads the
 * payment window URL and installs PaymentWebViewClient. That client watches each navigation, and
 * when a URL starts with the store- and transaction-specific completion prefix it calls
 * requestPaymentComplete. That method asks CheckoutService for the result on an IO thread and
 * delivers it to PaymentCompleteCallback on the main thread. On success OrderDetailAsyncTask runs;
 * failures pass through handlePaymentError to dialogs that retry, return to MainActivity or
 * finish. All subscriptions collect in one CompositeDisposable, which onDestroy clears.
 */
package io.jalrivik.basic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.response.PaymentCompleteResponse;

import app.checkout.OrderDetailAsyncTask;
import app.di.ActivityComponent;
import app.errors.AppException;
import app.errors.NetworkException;
import app.errors.PaymentError;
import app.service.CheckoutService;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.LocaleUtils;
import app.util.PaymentGateway;
import app.util.RetryType;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@SuppressLint("LongLogTag")
public class JalrivikPgwPaymentCompleteActivity extends BaseJalrivikActivity {

    /**
     * Nothing in this class assigns this field, so the injection at the start of onCreate must set
     * it before any payment call uses it.
     */
    CheckoutService paymentService;
    /**
     * Holds this activity once onCreate has set it. Dialog builders and finish calls go through
     * it, and the animation listeners use it as the context for loading drawables.
     */
    Activity hostActivity;

    private WebView webView;
    private ActivityComponent activityComponent;
    /**
     * Comes from the ORDER_TRX_ID_INTENT extra. It keys the cart entry in CheckoutService and
     * fills the second placeholder of the completion URL prefix.
     */
    private String orderTrxId;
    private String pickupSuccessTitle;
    private String pickupSuccessIntent;
    private String orderNumber;
    private String orderAmount;
    /**
     * Stays null unless the ESTIMATED_DELIVERY_TIME extra is present and not blank, and
     * deliveryTrackingUrl below follows the same rule. Both values are passed on to
     * OrderDetailAsyncTask.
     */
    private String estimatedDeliveryTime;
    private String deliveryTrackingUrl;
    private LinearLayout progressArea;
    private TextView processingText;
    /**
     * Collects the subscription of every payment result request, so that onDestroy can dispose of
     * the ones still running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Back never leaves the screen directly. It opens the same cancel confirmation as the up
     * button, so the user has to confirm before the purchase is abandoned.
     */
    @Override
    public void onBackPressed() {
        showCancelConfirmDialog();
    }

    /**
     * Runs after a successful payment result. It starts OrderDetailAsyncTask with the order
     * fields, passing false as the fifth argument, and then calls removeCartItems for the
     * JALRIVIK_PGW gateway and this transaction.
     */
    private void completePayment() {
        OrderDetailAsyncTask orderDetailAsyncTask = new OrderDetailAsyncTask(orderTrxId, orderAmount,
                pickupSuccessTitle, pickupSuccessIntent, false, this, estimatedDeliveryTime, deliveryTrackingUrl);
        orderDetailAsyncTask.execute("");
        releasePaymentLock();
    }

    /**
     * Shown for API error code PAY-E-1005. Its only button, payCorpRetryButton, leads to
     * cancelPaymentAndFinish, which removes the cart entry and finishes the activity without
     * making another attempt.
     */
    private void showPaymentFailedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostActivity);
        final LayoutInflater inflater = hostActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_retry_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog paymentFailed = dialogBuilder.create();

        Button payCorpRetryButton = (Button) dialogView.findViewById(R.id.payCorpRetryButton);
        TextView errorHeading = (TextView) dialogView.findViewById(R.id.errorMessage);
        errorHeading.setText(hostActivity.getString(R.string.checkout_payment_apriva_payment_failed_message));

        payCorpRetryButton.setOnClickListener(v -> cancelPaymentAndFinish(paymentFailed, v));

        paymentFailed.show();
    }

    private void cancelPaymentAndFinish(AlertDialog paymentFailed, View v) {
        paymentFailed.dismiss();
        paymentService.removeCartItems(PaymentGateway.JALRIVIK_PGW, orderTrxId);
        hostActivity.finish();
    }

    /**
     * In each dialog button handler below, the dialog is dismissed before the activity finishes or
     * a new request starts, so no dialog is left on screen over a finishing activity.
     */
    private void dismissAndReturnHome(AlertDialog dialog, View v) {
        dialog.dismiss();
        returnToMainActivity();
    }

    /**
     * The retry runs as USER_RETRY, so a further network failure saves the cart entry and shows
     * the dialog again instead of retrying on its own.
     */
    private void dismissAndRetryPayment(AlertDialog dialog, String url, View v) {
        dialog.dismiss();
        requestPaymentComplete(url, RetryType.USER_RETRY);
    }

    private void dismissAndCancelRetry(AlertDialog dialog, View v) {
        dialog.dismiss();
        returnToMainActivity();
    }

    private void dismissAndRetryCompletion(AlertDialog dialog, String url, View v) {
        dialog.dismiss();
        requestPaymentComplete(url, RetryType.USER_RETRY);
    }
    /**
     * Handles a confirmed cancellation. The web page is hidden and the progress area shows the
     * cancel text before the app returns to MainActivity.
     */
    private void cancelPurchaseAndReturnHome(AlertDialog dialog, View v) {
        webView.setVisibility(View.GONE);
        processingText.setText(getResources().getString(R.string.checkout_screen_cancel_purchase));
        dialog.dismiss();
        returnToMainActivity();
    }

    /**
     * Shows the progress area, fetches the payment result for url on an IO thread and observes it
     * on the main thread, because PaymentCompleteCallback changes views. retryType travels with
     * the callback so that a failure knows which stage it came from: INITAIL, then
     * AUTOMATIC_RETRY, then USER_RETRY.
     */
    private void requestPaymentComplete(String url, RetryType retryType) {
        showProgress();
        paymentService.getPaymentResult(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PaymentCompleteCallback(url, retryType));
    }

    /**
     * Routes a failed result by type. A PaymentError goes to handleApiError by its code, a
     * NetworkException goes to handleRetryableError by its stage, and anything else goes to
     * handleError, wrapped first if it is not an AppException. The cart entry is removed before
     * routing, so a network failure at the USER_RETRY stage saves it again afterwards.
     */
    private void handlePaymentError(Throwable t, String url, RetryType retryType) {

        releasePaymentLock();
        if (t instanceof PaymentError) {
            handleApiError(url, (PaymentError) t);
        } else if (t instanceof NetworkException) {
            handleRetryableError((NetworkException) t, url, retryType);
        } else {
            AppException exception = (t instanceof AppException) ? (AppException) t : AppException.fromInternalError(t, getApplicationContext());
            handleError(exception);
        }
    }

    private void hideProgress() {
        progressArea.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressArea.setVisibility(View.VISIBLE);
    }

    private void releasePaymentLock() {
        paymentService.removeCartItems(PaymentGateway.JALRIVIK_PGW, orderTrxId);
    }

    /**
     * Used for API codes E20001, E20002 and E20003 with isRetryable false, so only the cancel
     * button is shown. When the retry button is visible, it requests the same url again as
     * USER_RETRY. The dialog does not close on an outside touch, so the user has to choose one of
     * its buttons.
     */
    private void showNetworkErrorDialog(boolean isRetryable, String message, String url) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_common_network_error_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);

        Button retryButton = (Button) dialogView.findViewById(R.id.paymentRetryButton);
        Button cancelRetry = (Button) dialogView.findViewById(R.id.cancelRetry);
        TextView errorHeading = (TextView) dialogView.findViewById(R.id.errorHeading);
        TextView paymentErrorReason = (TextView) dialogView.findViewById(R.id.paymentErrorReason);
        errorHeading.setText("Oops! Error Placing Your Order");
        paymentErrorReason.setText(message);

        if (isRetryable) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }

        cancelRetry.setOnClickListener(v -> dismissAndReturnHome(dialog, v));
        retryButton.setOnClickListener(v -> dismissAndRetryPayment(dialog, url, v));

        dialog.show();
    }

    /**
     * Uses the same layout as the network dialog but keeps the layout's own heading. Network
     * failures show it with retry enabled; other API codes show it without retry, which leaves
     * only the button that returns to MainActivity.
     */
    private void showPaymentErrorDialog(boolean isRetryable, String message, String url) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_common_network_error_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);

        Button retryButton = (Button) dialogView.findViewById(R.id.paymentRetryButton);
        Button cancelRetry = (Button) dialogView.findViewById(R.id.cancelRetry);
        TextView paymentErrorReason = (TextView) dialogView.findViewById(R.id.paymentErrorReason);
        paymentErrorReason.setText(message);

        if (isRetryable) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }

        cancelRetry.setOnClickListener(v -> dismissAndCancelRetry(dialog, v));
        retryButton.setOnClickListener(v -> dismissAndRetryCompletion(dialog, url, v));

        dialog.show();
    }

    /**
     * Shown for WebView load errors and SSL errors, with the raw error text inside a collapsible
     * details area. The retry button dismisses the dialog and finishes the activity; it does not
     * reload the page.
     */
    private void showPaycorpErrorDialog(String error) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostActivity);
        final LayoutInflater inflater = hostActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_error_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog paypayCorpWebViewClient = dialogBuilder.create();

        Button retryBtn = (Button) dialogView.findViewById(R.id.retryBtn);
        TextView viewMoreDetails = (TextView) dialogView.findViewById(R.id.viewMoreDetails);
        LinearLayout moreDetailsArea = (LinearLayout) dialogView.findViewById(R.id.moreDetailsArea);
        ImageView arrowDown = (ImageView) dialogView.findViewById(R.id.arrowDown);
        TextView moreDetailsValue = (TextView) dialogView.findViewById(R.id.moreDetailsValue);
        moreDetailsValue.setText(error);
        // The toggle listener holds this activity and the three views, so its animation listeners
        // can change the text, the label and the arrow after each toggle.
        moreDetailsArea.setOnClickListener(new ToggleDetailsClickListener(this, moreDetailsValue, viewMoreDetails, arrowDown));

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paypayCorpWebViewClient.dismiss();
                hostActivity.finish();
            }
        });
        paypayCorpWebViewClient.show();
    }



    private void showSslErrorDialog(SslErrorHandler handler) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostActivity);
        final LayoutInflater inflater = hostActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_ssl_error_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog sslErrorDialog = dialogBuilder.create();

        Button proceedButton = (Button) dialogView.findViewById(R.id.proceedButton);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.proceed();
                sslErrorDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.cancel();
                sslErrorDialog.dismiss();
            }
        });

        sslErrorDialog.show();

    }

    /**
     * Confirming leads to cancelPurchaseAndReturnHome. The other button only dismisses the dialog
     * and leaves the payment page as it was.
     */
    private void showCancelConfirmDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_cancelation_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog paypalPaymentCancelDialog = dialogBuilder.create();
        paypalPaymentCancelDialog.show();
        Button payCorpPaymentCancelVerification = (Button) dialogView.findViewById(R.id.payCorpPaymentCancelVerification);
        Button cancelPayCorpPaymentCancelFlow = (Button) dialogView.findViewById(R.id.cancelPayCorpPaymentCancelFlow);

        payCorpPaymentCancelVerification.setOnClickListener(v -> cancelPurchaseAndReturnHome(paypalPaymentCancelDialog, v));
        cancelPayCorpPaymentCancelFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paypalPaymentCancelDialog.dismiss();
            }
        });
        paypalPaymentCancelDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){

        // The up arrow gets the same confirmation as Back, and the event is still passed to the
        // superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            showCancelConfirmDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Injection runs first, so paymentService is in place before any later step of onCreate.
        activityComponent = ((JalrivikApp) getApplicationContext()).appComponent.orderInjector().build();
        activityComponent.inject(this);

        hostActivity = this;
        String languageCode = AppPreferences.getLanguageCode(this);
        // The title is read from a context localized to the stored language code, so it follows
        // the app's language preference.
        Context lContext = LocaleUtils.getLocalizedContext(hostActivity, languageCode);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycorp_payment_complete_screen);
        getSupportActionBar().setTitle(lContext.getString(R.string.pay_with_credit_card_title));
        // The standard back arrow is tinted with the primary button text color and used as the up
        // indicator.
        Drawable upArrow = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.primary_button_text_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extras must not be null, because every value below is read from them without a
        // check, including the payment window URL that is loaded at the end.
        Bundle extras = getIntent().getExtras();
        String paymentWindowUrl = extras.getString("JALRIVIK_PGW_PAYMENT_WINDOW_URL");
        orderTrxId = extras.getString("ORDER_TRX_ID_INTENT");
        pickupSuccessTitle = extras.getString("PICKUP_POST_CHECKOUT_SUCCESS_TITLE");
        pickupSuccessIntent = extras.getString("PICKUP_POST_CHECKOUT_SUCCESS_INTENT");
        orderNumber = extras.getString("ORDER_NUMBER_INTENT");
        orderAmount= extras.getString("ORDER_AMOUNT_INTENT");

        // A blank or whitespace-only extra counts as missing and the field stays null. For
        // example, "  " trims to "" and is skipped.
        if(getIntent().getStringExtra("ESTIMATED_DELIVERY_TIME") !=null && !getIntent().getStringExtra("ESTIMATED_DELIVERY_TIME").trim().equals("") ) {
            estimatedDeliveryTime = extras.getString("ESTIMATED_DELIVERY_TIME");
        }
        if(getIntent().getStringExtra("DELIVERY_TRACKING_URL") !=null && !getIntent().getStringExtra("DELIVERY_TRACKING_URL").trim().equals("") ) {
            deliveryTrackingUrl = extras.getString("DELIVERY_TRACKING_URL");
        }
        webView = (WebView) findViewById(R.id.webview);
        progressArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        processingText = (TextView) findViewById(R.id.checkoutProcessingText);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(paymentWindowUrl);
        webView.setWebViewClient(new PaymentWebViewClient());
    }

    /**
     * Observes one payment result request. It keeps the url and the retry stage it was created
     * with, so an error can retry the same url at the next stage.
     */
    private final class PaymentCompleteCallback implements SingleObserver<PaymentCompleteResponse> {
        private final String paymentUrl;
        private final RetryType retryType;

        private PaymentCompleteCallback(String paymentUrl, RetryType retryType) {
            this.paymentUrl = paymentUrl;
            this.retryType = retryType;
        }

        @Override
        public void onSuccess(PaymentCompleteResponse response) {
            // The progress area is hidden before completion runs; the error path below hides it in
            // the same way before any dialog appears.
            hideProgress();
            completePayment();
        }

        @Override
        public void onError(Throwable t) {
            Log.e("JalrivikPgwPaymentCompleteActivity", "An error occurred while completing payment", t);
            hideProgress();
            handlePaymentError(t, paymentUrl, retryType);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // Registering the subscription here lets onDestroy clear it. CompositeDisposable.clear
            // disposes every member, so no callback reaches a destroyed activity.
            disposables.add(disposable);
        }
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
    /**
     * Escalates network failures by stage. The first failure (INITAIL) retries once straight away
     * as AUTOMATIC_RETRY with no dialog, a failed automatic retry shows a retry dialog, and a
     * failed user retry shows the same dialog and also saves the url and amount through
     * saveCartItem. A retry started from that dialog always runs as USER_RETRY.
     */
    public void handleRetryableError(NetworkException e, String url, RetryType retryType) {
        switch (retryType) {
            case AUTOMATIC_RETRY:
                showPaymentErrorDialog(true, e.getDisplayMessage(), url);
                break;
            case USER_RETRY:
                showPaymentErrorDialog(true, e.getDisplayMessage(), url);
                paymentService.saveCartItem(PaymentGateway.JALRIVIK_PGW, orderTrxId, url, orderAmount);
                break;
            case INITAIL:
                requestPaymentComplete(url, RetryType.AUTOMATIC_RETRY);
                break;
        }
    }

    /**
     * Picks a dialog by error code. PAY-E-1005, matched case-sensitively, gives the failed dialog
     * that finishes the activity. E20001, E20002 or E20003, in any case, give the network dialog
     * with its heading. Every other code gives the generic error dialog, and none of the three
     * dialogs offers a retry.
     */
    public void handleApiError(String url, PaymentError e) {
        if (e.getCode().equals("PAY-E-1005")) {
            showPaymentFailedDialog();
        } else if (e.getCode().equalsIgnoreCase("E20002") ||
                e.getCode().equalsIgnoreCase("E20001") ||
                e.getCode().equalsIgnoreCase("E20003")) {
            showNetworkErrorDialog(false, e.getLocalizedMessage(), url);
        } else {
            showPaymentErrorDialog(false, e.getLocalizedMessage(), url);
        }
    }

    /**
     * Shows the WebView and the progress area one at a time. A page start shows the waiting text
     * over a hidden WebView, a page finish reveals the page, and a completion redirect switches
     * back to progress while the result is fetched.
     */
    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressArea.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.GONE);
            progressArea.setVisibility(View.VISIBLE);
            processingText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures open the dialog, so a failed image or script does not
            // interrupt the page. This overload receives a WebResourceRequest only from API 23
            // onwards, which the check also requires.
            if (Build.VERSION.SDK_INT >= 23 && request.isForMainFrame()) {
                String errorDescription = error.getDescription().toString();
                showPaycorpErrorDialog(errorDescription);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // WebViewClient's default handling cancels the load. The dialog then shows the
            // SslError's toString text in its details area.
            super.onReceivedSslError(view, handler, error);
            showPaycorpErrorDialog(error.toString());
        }

        // Intercepts the redirect to the payment completion endpoint and completes the payment in the app
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("JalrivikPgwPaymentCompleteActivity", "Redirecting to Payment Complete Request  " + url);
            // Success prefix, e.g. store "s1", trx "t9" gives
            // <cloverServicesUrl>/business/s1/purchases/t9/payments/jalrivik-pgw/complete; it must
            // match the gateway's redirect exactly.
            String successUrlNeedToChk = String.format(AppConstants.cloverServicesUrl +"/business/%s/purchases/%s/payments/jalrivik-pgw/complete", AppPreferences.getPreferredStore(hostActivity), orderTrxId);
            Log.d("JalrivikPgwPaymentCompleteActivity", "url to check  " + successUrlNeedToChk);
            // Each redirect first shows the WebView again, and only a URL matching the completion
            // prefix switches back to the progress area.
            progressArea.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // startsWith also accepts anything the gateway appends after the prefix. For example,
            // …/purchases/t9/payments/jalrivik-pgw/complete?status=x matches for transaction t9.
            if (url.startsWith(successUrlNeedToChk)) {
                processingText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
                progressArea.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                // Returning true stops the WebView from loading the completion URL itself; the app
                // requests it through CheckoutService at the INITAIL stage instead. Any other URL
                // returns false and loads in the WebView as usual.
                requestPaymentComplete(url, RetryType.INITAIL);
                return true;
            }

            return false;
        }
    }

    /**
     * Finishes this activity and then starts MainActivity with a plain intent that carries no
     * extras or flags. The cancel paths of the error and confirmation dialogs use it.
     */
    public void returnToMainActivity() {
        Intent intent = new Intent(hostActivity, MainActivity.class);
        hostActivity.finish();
        hostActivity.startActivity(intent);
    }
}
