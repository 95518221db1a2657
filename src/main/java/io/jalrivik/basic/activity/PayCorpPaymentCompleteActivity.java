/*
 * Shows the payment window page in a WebView and finishes the order once the page redirects to the
 * completion URL. onCreate reads the order data from the intent extras, calls
 * component.inject(this) and loads the window URL; PayCorpWebViewClient swaps between the page and
 * a progress area and, on a matching redirect, calls completePayment. Its observer either runs
 * executeCompletionTask or passes the failure to handleCompleteError, where a network failure on
 * the first attempt gets one silent automatic retry and other failures open dialogs or go to
 * handleError. Each Rx subscription is added to disposables, which onDestroy disposes.
 */
package io.jalrivik.basic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import io.jalrivik.basic.rest.domain.PurchaseHistory;
import io.jalrivik.basic.rest.response.PaymentCompleteResponse;

import app.util.RetryType;
import app.util.PaymentGateway;
import app.util.AppConstants;
import app.util.AppPreferences;

import app.checkout.OrderDetailAsyncTask;

import app.di.ActivityComponent;

import app.service.CheckoutService;

import app.errors.PaymentError;
import app.errors.AppException;
import app.errors.NetworkException;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The log tags are built from the class's simple name, so the lint check on tag length is
 * suppressed for the whole class.
 */
@SuppressLint("LongLogTag")
public class PayCorpPaymentCompleteActivity extends BaseJalrivikActivity {

    private WebView webView;
    private ActivityComponent component;
    private CompositeDisposable disposables;
    /**
     * Set to this in onCreate; the dialogs, the details toggle listeners and goToMainActivity use
     * it as their context, so it is null until onCreate runs.
     */
    Activity activity;
    /**
     * Nothing in this class assigns it, so it depends on component.inject(this) in onCreate having
     * run before any payment call.
     */
    CheckoutService paymentService;
    private LinearLayout progressArea;
    private TextView processingText;
    /**
     * Order transaction id from the intent; it fills the completion URL pattern and keys the cart
     * release and the purchase-history lookup.
     */
    private String orderTrxId;
    private String orderNumber;
    private String orderAmount;

    /**
     * The two delivery fields stay null unless their extras are present and not blank; both are
     * passed on to OrderDetailAsyncTask.
     */
    private String estimatedDeliveryTime;
    private String deliveryTrackingUrl;
    private String pickupSuccessIntentUrl;
    private String pickupSuccessTitle;


    /**
     * The container is created here so it already exists before any observer's onSubscribe adds to
     * it. onDestroy calls dispose() on it.
     */
    public PayCorpPaymentCompleteActivity() {
        disposables = new CompositeDisposable();
    }

    /**
     * Swaps the visibility of webView and progressArea as pages load, and catches the redirect
     * that ends the payment window.
     */
    private class PayCorpWebViewClient extends WebViewClient{

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reveals the page and hides the spinner; onPageStarted does the reverse, so the
            // waiting text shows between loads.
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

        /**
         * Only main-frame failures open the error dialog; a failed sub-resource such as an image
         * is ignored, and so is any failure on devices below API 23.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // WebResourceError.getDescription() is only available from Marshmallow (API 23) on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                String errorCode = error.getDescription().toString();
                showPayCorpErrorDialog(errorCode);
            }
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Let the platform reject the connection, then offer to cancel the purchase
            super.onReceivedSslError(view, handler, error);
            // The SslError's toString text becomes the hidden details text of the error dialog.
            showPayCorpErrorDialog(error.toString());
        }

        /**
         * Each navigation is compared with the completion URL rebuilt from the preferred store
         * uuid and orderTrxId. On a match it returns true, so the WebView does not load the page,
         * and completePayment is given the whole redirect URL as its trxId argument.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(PayCorpPaymentCompleteActivity.class.getSimpleName(), "Redirecting to Payment Complete Request");
            Log.d(PayCorpPaymentCompleteActivity.class.getSimpleName(), "Redirecting to Payment Complete Request >> "+url);

            // Check if the URL redirection is about card payment completion
            String storeUuid = AppPreferences.getPreferredStore(getApplicationContext());

            // The format string from resources receives two arguments in order, the store uuid and
            // then orderTrxId, and the result is appended to AppConstants.cloverServicesUrl.
            String paymentCompleteUrl = String.format(AppConstants.cloverServicesUrl + getResources().getString(R.string.paycorp_complete_url_format), storeUuid, orderTrxId);

            // The page is shown before the check, so a redirect that does not match leaves the
            // page visible, while a match flips straight back to the progress area.
            progressArea.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            // A prefix match, so a redirect that has more path or query text after the completion
            // URL still counts.
            if (url.startsWith(paymentCompleteUrl)) {
                processingText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
                progressArea.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                completePayment(url, RetryType.INITAIL);
                return true;
            }
            // false lets the WebView load every other URL itself.
            return false;
        }
    }

    /**
     * Retries as USER_RETRY, so another network failure shows the dialog again and also saves the
     * cart item.
     */
    private void onRetryClicked(final AlertDialog dialog, final String trxId, View view) {
        dialog.dismiss();
        completePayment(trxId, RetryType.USER_RETRY);
    }

    /**
     * Only navigates; handleCompleteError already released the pending cart entry before this
     * dialog was shown.
     */
    private void onCancelRetryClicked(View view) {
            goToMainActivity();
    }

    /**
     * The request runs on the io scheduler and the result arrives on the main thread, because the
     * observer touches views. The RetryType travels with the observer, so a failure knows which
     * attempt it came from.
     */
    private void completePayment(final String trxId, RetryType type) {
        paymentService.getPaymentResult(trxId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PaymentCompleteObserver(trxId, type));
    }

    /**
     * The pending cart entry for orderTrxId is removed first, for every kind of error.
     * PaymentError goes to handlePayCorpError, NetworkException goes to the retry logic, and
     * anything else is wrapped into an AppException for handleError.
     */
    private void handleCompleteError(Throwable error, final String trxId, RetryType type) {

        releasePendingPayment();

        if(error instanceof PaymentError) {
            PaymentError retryAble = (PaymentError) error;
            handlePayCorpError(trxId, retryAble);
        } else if (error instanceof NetworkException) {
            NetworkException retryAble = (NetworkException) error;
            handleRetryableError(retryAble, trxId, type);
        } else {
            AppException appException = null;

            if (error instanceof AppException) {
                appException = (AppException) error;
            } else {
                appException = AppException.fromInternalError(error, getApplicationContext());
            }

            handleError(appException);
        }
    }

    private void handlePayCorpError(String trxId, PaymentError paycorpError) {

        // Code PAY-E-1005 gets the failed-payment dialog; any other code gets the network error
        // dialog with its retry button hidden and the error's display message.
        if(paycorpError.getCode().equals("PAY-E-1005")){
            showPaymentFailedDialog();
        } else {
            showNetworkErrorDialog(false, paycorpError.getDisplayMessage(), trxId);
        }


    }
    private void hideProgressArea() {
        progressArea.setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        progressArea.setVisibility(View.GONE);
    }

    /**
     * Replaces the waiting text that onPageStarted set with the processing string.
     */
    private void showProcessingState() {
        processingText.setText(activity.getResources().getString(R.string.checkout_screen_checkout_payment_processing));
        progressArea.setVisibility(View.VISIBLE);
    }

    private void showProgressArea() {
        progressArea.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps errors the same way as the last branch of handleCompleteError, but leaves the cart
     * entry alone.
     */
    private void showError(Throwable error) {
        AppException str = null;

        if (error instanceof AppException) {
            str = (AppException) error;
        } else {
            str = AppException.fromInternalError(error, getApplicationContext());
        }
        handleError(str);
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Removes the cart items stored under PAY_CORP for orderTrxId.
     */
    private void  releasePendingPayment(){

        paymentService.removeCartItems(PaymentGateway.PAY_CORP, orderTrxId);
    }

    /**
     * Starts the purchase-history lookup and finishes the activity without waiting for it. The
     * subscription sits in disposables, so if the lookup is still running when onDestroy disposes
     * the container, its observer receives nothing.
     */
    private void  cancelPurchase(){

        paymentService.getPurchaseHistory(orderTrxId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PurchaseHistoryObserver());

        activity.finish();
    }

    /**
     * Shows the progress area on subscribe, then closes the screen on success or shows the error
     * on failure; the history itself is never read.
     */
    private final class PurchaseHistoryObserver implements SingleObserver<PurchaseHistory> {

        @Override
        public void onSuccess(PurchaseHistory purchaseHistory) {
            hideProgressBar();
            closeScreen();
        }

        @Override
        public void onError(Throwable error) {
            hideProgressBar();
            showError(error);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            showProgressArea();
            disposables.add(disposable);
        }
    }

    /**
     * showRetry sets the retry button's visibility. Cancel always goes to MainActivity, and retry
     * re-runs completePayment as USER_RETRY with the same trxId.
     */
    private void showNetworkErrorDialog(boolean showRetry, String errorMessage, final String trxId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        //Inflate the dialog layout.
        View dialogLayout = inflater.inflate(R.layout.activity_checkout_common_network_error_dialog, null);
        builder.setView(dialogLayout);

        final AlertDialog dialog = builder.create();
        // A tap outside the dialog does not close it, so the user has to pick one of its buttons.
        dialog.setCanceledOnTouchOutside(false);
        final Button retryButton = (Button) dialogLayout.findViewById(R.id.paymentRetryButton);
        final Button cancelButton = (Button) dialogLayout.findViewById(R.id.cancelRetry);
        final TextView errorReason = (TextView) dialogLayout.findViewById(R.id.paymentErrorReason);
        //Populate the error message to the text view.
        errorReason.setText(errorMessage);

        if(showRetry) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(view -> onCancelRetryClicked(view));
        retryButton.setOnClickListener(view -> onRetryClicked(dialog, trxId, view));
        dialog.show();
    }

    /**
     * The message goes into the details text, which starts hidden until a click on the details
     * area expands it through PayCorpDetailsToggleListener. The button found as retryBtn dismisses
     * the dialog, cancels the purchase and finishes the activity.
     */
    private void showPayCorpErrorDialog(String errorMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        //Inflate the dialog layout.
        View dialogLayout = inflater.inflate(R.layout.activity_checkout_paycorp_error_dialog, null);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        final Button retryButton = (Button) dialogLayout.findViewById(R.id.retryBtn);
        final TextView viewMoreDetailText = (TextView) dialogLayout.findViewById(R.id.viewMoreDetails);
        final LinearLayout moreDetailsArea = (LinearLayout) dialogLayout.findViewById(R.id.moreDetailsArea);
        final ImageView arrowDown = (ImageView) dialogLayout.findViewById(R.id.arrowDown);
        final TextView moreDetailsValue = (TextView) dialogLayout.findViewById(R.id.moreDetailsValue);
        moreDetailsValue.setText(errorMessage);
        moreDetailsArea.setOnClickListener(new PayCorpDetailsToggleListener(this, moreDetailsValue, viewMoreDetailText, arrowDown));
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                cancelPurchase();
                activity.finish();
            }
        });
        dialog.show();
    }

    private void showSslErrorDialog(SslErrorHandler handler) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        //Inflate the dialog layout.
        View dialogLayout = inflater.inflate(R.layout.activity_checkout_paycorp_ssl_error_dialog, null);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        final Button proceedButton = (Button) dialogLayout.findViewById(R.id.proceedButton);
        final Button cancelButton = (Button) dialogLayout.findViewById(R.id.cancelButton);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.proceed();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.cancel();
                cancelPurchase();
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * The only button releases the PAY_CORP cart entry and finishes the screen;
     * handleCompleteError has already called releasePendingPayment once before this dialog
     * appears.
     */
    private void showPaymentFailedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        //Inflate the dialog layout.
        View dialogLayout = inflater.inflate(R.layout.activity_checkout_paycorp_retry_dialog, null);
        builder.setView(dialogLayout);

        // Create the alert dialog using builder class.
        final AlertDialog dialog = builder.create();
        final Button payCorpRetryButton = (Button) dialogLayout.findViewById(R.id.payCorpRetryButton);

        final TextView tv = (TextView) dialogLayout.findViewById(R.id.errorMessage);
        tv.setText(activity.getString(R.string.checkout_payment_apriva_payment_failed_message));

        payCorpRetryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                releasePendingPayment();
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Confirming hides the page, switches the processing text to the cancel string and goes to
     * MainActivity; no service call is made here. The other button only closes the dialog.
     */
    private void showCancelConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View costumDialog = inflater.inflate(R.layout.activity_checkout_paycorp_cancelation_dialog, null);
        builder.setView(costumDialog);
        AlertDialog dialog = builder.create();
        dialog.show();

        Button payCorpPaymentCancelVerification = (Button) costumDialog.findViewById(R.id.payCorpPaymentCancelVerification);
        Button cancelPayCorpPaymentCancelFlow = (Button) costumDialog.findViewById(R.id.cancelPayCorpPaymentCancelFlow);

        payCorpPaymentCancelVerification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.setVisibility(View.GONE);
                processingText.setText(getResources().getString(R.string.checkout_screen_cancel_purchase));
                dialog.dismiss();
                goToMainActivity();
            }
        });

        cancelPayCorpPaymentCancelFlow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Called from PaymentCompleteObserver.onSuccess with the order data read in onCreate; the
     * delivery fields may be null when their extras were missing or blank.
     */
    public void executeCompletionTask(){

        OrderDetailAsyncTask orderDetailAsyncTask = new OrderDetailAsyncTask(orderTrxId, orderAmount, pickupSuccessTitle, pickupSuccessIntentUrl, false,this, estimatedDeliveryTime, deliveryTrackingUrl);
        orderDetailAsyncTask.execute("");
    }

    /**
     * AUTOMATIC_RETRY and USER_RETRY show the dialog with retry. USER_RETRY also saves a cart item
     * under JALRIVIK_PGW with both ids and the amount. INITAIL calls completePayment once more as
     * AUTOMATIC_RETRY and shows no dialog.
     */
    public void handleRetryableError(NetworkException retryableError, final String trxId, RetryType retryType) {

        // Example trace: a redirect fails with a network error as INITAIL, then completePayment
        // runs again as AUTOMATIC_RETRY. If that attempt also fails, the retry dialog appears, and
        // each USER_RETRY failure after that shows it again.
        switch(retryType) {
            case AUTOMATIC_RETRY:
                showNetworkErrorDialog(true, retryableError.getDisplayMessage(), trxId);
                break;
            case USER_RETRY:
                showNetworkErrorDialog(true, retryableError.getDisplayMessage(), trxId);
                // For retries that started from a redirect, trxId here is the full redirect URL,
                // passed down unchanged from shouldOverrideUrlLoading.
                paymentService.saveCartItem(PaymentGateway.JALRIVIK_PGW, orderTrxId, trxId, orderAmount);
                break;
            case INITAIL:
                completePayment(trxId, RetryType.AUTOMATIC_RETRY);
                break;
        }
    }

    //Overriding the back button to display alert dialog
    @Override
    public void onBackPressed() {
        showCancelConfirmDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Injection runs before super.onCreate and before any view or service is used.
        component = ((JalrivikApp) getApplicationContext()).appComponent.orderInjector().build();
        component.inject(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycorp_payment_complete_screen);

        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));
        // The default back arrow is tinted with the primary button text color before it is set as
        // the up indicator.
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.primary_button_text_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Bundle extras = getIntent().getExtras();
        activity = this;
        // extras is used without a null check, so the activity must be started with an extras
        // bundle.
        String payCorpPaymentWindowUrl = extras.getString("PAY_CORP_PAYMENT_WINDOW_URL");
        orderTrxId = extras.getString("ORDER_TRX_ID_INTENT");
        orderNumber = extras.getString("ORDER_NUMBER_INTENT");
        pickupSuccessTitle = extras.getString("PICKUP_POST_CHECKOUT_SUCCESS_TITLE");
        pickupSuccessIntentUrl = extras.getString("PICKUP_POST_CHECKOUT_SUCCESS_INTENT");

        // A missing or whitespace-only value, such as "  ", leaves the field null.
        if (getIntent().getStringExtra("ESTIMATED_DELIVERY_TIME") != null && !getIntent().getStringExtra("ESTIMATED_DELIVERY_TIME").trim().equals("")) {
            estimatedDeliveryTime = extras.getString("ESTIMATED_DELIVERY_TIME");
        }

        if (getIntent().getStringExtra("DELIVERY_TRACKING_URL") != null && !getIntent().getStringExtra("DELIVERY_TRACKING_URL").trim().equals("")) {
            deliveryTrackingUrl = extras.getString("DELIVERY_TRACKING_URL");
        }

        orderAmount = extras.getString("ORDER_AMOUNT_INTENT");

        webView = (WebView)findViewById(R.id.webview);
        progressArea = (LinearLayout)findViewById(R.id.progressCircleArea);
        processingText = (TextView)findViewById(R.id.checkoutProcessingText);

        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is turned on for the payment page loaded on the next line.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(payCorpPaymentWindowUrl);

        webView.setWebViewClient(new PayCorpWebViewClient());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow asks for cancel confirmation, the same as the back key; the
            // event still goes on to super.
            case android.R.id.home: showCancelConfirmDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * finish only schedules destruction, so calling startActivity on the same instance afterwards
     * still launches MainActivity.
     */
    public void goToMainActivity(){
        final Intent intent = new Intent(activity, MainActivity.class);
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Holds the trxId and attempt type of one completePayment call so onError can pick the retry
     * step. onSubscribe shows the processing state and registers the subscription for disposal.
     */
    private final class PaymentCompleteObserver implements SingleObserver<PaymentCompleteResponse> {
        private final RetryType retryType;
        private final String trxId;

        public PaymentCompleteObserver(String trxId, RetryType type) {
            this.retryType = type;
            this.trxId = trxId;
        }

        @Override
        public void onSuccess(PaymentCompleteResponse paymentCompleteResponse) {
            hideProgressArea();
            executeCompletionTask();
        }

        @Override
        public void onError(Throwable t) {
            Log.e(PayCorpPaymentCompleteActivity.class.getSimpleName(), "An error occurred while completing paycorp payment", t);
            hideProgressArea();
            handleCompleteError(t, trxId, retryType);
        }

        @Override
        public void onSubscribe(Disposable d) {
            showProcessingState();
            disposables.add(d);
        }
    }

}
