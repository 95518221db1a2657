/*
 * Shows a hosted card payment page in a WebView, sending the stored user token as a bearer
 * Authorization header on the first load. The starting intent supplies the page URL, the order
 * transaction id, the amount and a save-card flag. PaymentWebViewClient watches navigations, and
 * when a URL path matches the validate path built from the internal app id and the order id, it
 * hides the page and starts CreditCallValidateAsyncTask instead of loading that URL. Back and the
 * up arrow both open a cancel dialog whose yes button runs PaymentCancelTask for the order.
 */
package io.jalrivik.basic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import app.util.AppPreferences;

import checkout.PaymentCancelTask;

import app.payment.async.CreditCallValidateAsyncTask;
import app.payment.async.PayCorpPaymentCompleteTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class WorldPayPaymentWebViewActivity extends BaseJalrivikActivity {

    private static String LOG_TAG = WorldPayPaymentWebViewActivity.class.getName();
    /**
     * Filled by String.format with the internal app id and then orderTrxId; for example, app id
     * abc and order 42 give /business/abc/purchases/42/payments/creditcall/validate. It is
     * compared only with a URL's path, so the host and query string do not affect the match.
     */
    private static String VALIDATE_PATH_FORMAT = "/business/%s/purchases/%s/payments/creditcall/validate";
    private LinearLayout progressArea;
    private WebView webView;
    private String orderTrxId;
    private String orderAmount;

    /**
     * Read from the SAVE_CARD_ON_FILE_DUPLICATE extra, defaulting to true when that extra is
     * absent, and passed unchanged to the validate task.
     */
    private boolean saveCardOnFile;

    private TextView processingText;
    /**
     * Set to this in onCreate so that the inner client can build dialogs and inflate layouts.
     */
    private Activity activityRef;

    /**
     * The dialog is built from a layout so its two buttons can be wired after create. Yes hides
     * the page, shows the cancelling text and starts PaymentCancelTask with the order id and the
     * progress views; No only dismisses the dialog.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_cancelation_dialog, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button yesBtn = (Button) view.findViewById(R.id.payCorpPaymentCancelVerification);
        Button noBtn = (Button) view.findViewById(R.id.cancelPayCorpPaymentCancelFlow);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.setVisibility(View.GONE);
                processingText.setText(getResources().getString(R.string.checkout_screen_cancel_purchase));
                dialog.dismiss();
                new PaymentCancelTask(WorldPayPaymentWebViewActivity.this, orderTrxId, progressArea, true, processingText).execute("");
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; the user has to confirm cancellation, which then
        // goes through PaymentCancelTask.
        showCancelDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_pay_activity);

        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));

        // The stock back arrow is tinted with the primary button text colour; SRC_ATOP keeps the
        // arrow's shape and replaces its colour.
        Drawable upArrow = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.primary_button_text_color),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras is used without a null check, so the starting intent must carry extras; the
        // URL, order id and amount are all used by later steps.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("WORLD_PAY_PAYMENT_WINDOW_URL");
        orderTrxId = bundle.getString("ORDER_TRX_ID_INTENT");
        orderAmount = bundle.getString("ORDER_AMOUNT_INTENT");

        progressArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        webView = (WebView) findViewById(R.id.webview);
        processingText = (TextView) findViewById(R.id.checkoutProcessingText);

        saveCardOnFile = getIntent().getBooleanExtra("SAVE_CARD_ON_FILE_DUPLICATE", true);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        activityRef = this;
        // Starts with the spinner and waiting text shown and the page hidden; onPageFinished swaps
        // them once a page has loaded.
        progressArea.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        processingText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The token goes only on this first request through the header map; later navigations
        // inside the page do not carry these headers.
        extraHeaders.put("Authorization", "Bearer " + AppPreferences.getUserToken(this));

        // LOAD_NO_CACHE makes each load go to the network instead of reusing cached responses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });

        webView.loadUrl(url, extraHeaders);

        webView.setWebViewClient(new PaymentWebViewClient());


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow opens the same cancel dialog as Back, and the event is still passed on to
        // the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            showCancelDialog();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Drives the progress area and page visibility from WebView events, and turns the validate URL
     * into an in-app validation call.
     */
    private class PaymentWebViewClient extends WebViewClient {
        /**
         * Both buttons call handler.cancel, so a load that raised an SSL error is always stopped;
         * the dialog only informs the user and dismisses itself.
         */
        private void showSslErrorDialog(final SslErrorHandler handler) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
            View view = activityRef.getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_ssl_error_dialog, null);
            builder.setView(view);

            final AlertDialog dialog = builder.create();

            Button yesBtn = (Button) view.findViewById(R.id.proceedButton);
            Button noBtn = (Button) view.findViewById(R.id.cancelButton);

            yesBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    handler.cancel();
                    dialog.dismiss();

                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    handler.cancel();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Starts validation with the order id, the amount, the progress views, the INITAIL retry
         * state and the save-card flag; it runs once for each intercepted validate URL.
         */
        private void sendCompleteRequest() {
            Log.d(LOG_TAG, "Sending WorldPay Complete Request ");
            new CreditCallValidateAsyncTask(WorldPayPaymentWebViewActivity.this, orderTrxId, orderAmount, progressArea, processingText, PayCorpPaymentCompleteTask.RetryState.INITAIL, saveCardOnFile).execute("");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressArea.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String path = String.format(VALIDATE_PATH_FORMAT, getString(R.string.internal_app_id), orderTrxId);
            try {
                URL compareUrl = new URL(url);
                if (compareUrl.getPath().equals(path)) {
                    progressArea.setVisibility(View.VISIBLE);
                    processingText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                    progressArea.setVisibility(View.VISIBLE);
                    processingText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));
                }
            } catch (MalformedURLException e) {

            }
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Load errors are only logged, so the views keep whatever state the last page event
            // set.
            Log.d(LOG_TAG, "On ERROR URL " + view.getUrl());
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            showSslErrorDialog(handler);

        }

        /**
         * Returning true for the validate path stops the WebView from loading it and starts the
         * app's own validation instead. Any other URL, or one that cannot be parsed, returns false
         * so the WebView loads it normally.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String path = String.format(VALIDATE_PATH_FORMAT, getString(R.string.internal_app_id), orderTrxId);
            try {
                URL compareUrl = new URL(url);
                if (compareUrl.getPath().equals(path)) {
                    processingText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
                    progressArea.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    sendCompleteRequest();
                    return true;
                }
            } catch (MalformedURLException e) {

            }

            return false;
        }
    }
}
