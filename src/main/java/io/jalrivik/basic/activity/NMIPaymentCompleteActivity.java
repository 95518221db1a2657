/*
 * Shows a hosted card-payment page in a WebView and hands its completion redirect to a background
 * task. onCreate reads the payment URL, order id and amount from the intent, turns on JavaScript
 * and loads the page with a language header. PaymentWebViewClient switches between the page and a
 * progress area as pages load. Every intercepted navigation hides the page, and one that matches
 * the completion URL built from the service base URL, the preferred store and the order id starts
 * NmiPaymentCompleteTask. An error loading the page itself starts RemovePurchaseAsyncTask and
 * closes the screen; Back and the up arrow both ask for confirmation before going to MainActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import app.util.AppConstants;
import app.util.AppPreferences;

import app.checkout.RemovePurchaseAsyncTask;
import app.payment.async.NmiPaymentCompleteTask;
import app.payment.async.PayCorpPaymentCompleteTask;

import java.util.HashMap;
import java.util.Map;

@Deprecated
@SuppressLint("LongLogTag")
public class NMIPaymentCompleteActivity extends BaseJalrivikActivity {

    private static String logTag = "NMIPaymentCompleteActivity";
    private WebView webView;
    private LinearLayout progressArea;
    private TextView processingText;
    private String orderTrxId;
    private String orderAmount;
    /**
     * Set to this in onCreate and used by the inner classes and tasks; it is null before onCreate.
     */
    private Activity activity;
    /**
     * Starts true and becomes false once the completion task is started, so later onPageFinished
     * calls never show the web page again. Nothing resets it.
     */
    private boolean pageVisible = true;

    private void onPaymentFailed() {
        // The removal task gets the order id and the progress views to report into; finish() runs
        // right after execute(), without waiting for the task.
        new RemovePurchaseAsyncTask(
                activity, orderTrxId, progressArea,
                false, processingText).
                execute("");
        activity.finish();
    }

    /**
     * Confirming hides the page, sets the cancel text and returns to MainActivity. Unlike
     * onPaymentFailed, it starts no removal task. Dismissing only closes the dialog.
     */
    private void showCancelDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_cancelation_dialog, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        Button cancelVerificationButton = (Button) dialogView.findViewById(R.id.payCorpPaymentCancelVerification);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelPayCorpPaymentCancelFlow);

        cancelVerificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.GONE);
                processingText.setText(getResources().getString(R.string.checkout_screen_cancel_purchase));
                dialog.dismiss();
                returnToMain();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void returnToMain() {
        // MainActivity is started with no flags, so any existing instances below this screen stay
        // on the stack.
        Intent mainActivityIntent = new Intent(activity, MainActivity.class);
        activity.finish();
        activity.startActivity(mainActivityIntent);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it always goes through the confirmation dialog.
        showCancelDialog();
    }

    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(logTag, "Redirecting to Payment Complete Request");
            String nmiPaymentCompleteEndpoint = AppConstants.cloverServicesUrl + getResources().getString(R.string.nmi_complete_url_format);
            // The resource is a format string filled with the preferred store and the order id, in
            // that order, and appended to the service base URL.
            String paymentCompleteUrl  = String.format(nmiPaymentCompleteEndpoint, AppPreferences.getPreferredStore(activity), orderTrxId);

            webView.setVisibility(View.GONE);
            processingText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));

            // A prefix match, so a redirect that appends query parameters to the completion URL
            // still matches. The full redirect URL is passed to the task.
            if (url.startsWith(paymentCompleteUrl)) {
                NmiPaymentCompleteTask paycorpComplete = new NmiPaymentCompleteTask(NMIPaymentCompleteActivity.this,
                        url, orderTrxId, orderAmount, progressArea, processingText,
                        PayCorpPaymentCompleteTask.RetryState.INITAIL);
                // Cleared before the task starts, so the page's own finish callback cannot bring
                // the web page back over the progress area.
                pageVisible = false;
                paycorpComplete.execute("");
            }
            // Returning true for every URL means the WebView never follows a navigation itself. A
            // URL that does not match leaves the page hidden with the processing text showing.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page load hides the web page and shows the waiting text until onPageFinished
            // runs.
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.GONE);
            progressArea.setVisibility(View.VISIBLE);
            processingText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(logTag, "onPageFinished");
            super.onPageFinished(view, url);
            if (pageVisible) {
                progressArea.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload can also report failures of single resources on the page; only a
            // failure of the page itself shows the message and removes the purchase.
            if (!request.isForMainFrame()) {
                return;
            }
            Toast.makeText(getApplicationContext(), activity.getString(R.string.nmi_payemnet_on_error_message), Toast.LENGTH_SHORT).show();
            onPaymentFailed();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            // A page with an invalid certificate is never loaded
            handler.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycorp_payment_complete_screen);

        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));
        // SRC_ATOP keeps the arrow's shape and replaces its colour with the button text colour.
        Drawable upArrow = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.primary_button_text_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Bundle bundle = this.getIntent().getExtras();
        activity = this;

        // The extras must exist and hold the payment URL, order id and amount under these keys.
        String paymentUrl = bundle.getString("NMI_PAYMENT_WINDOW_URL");

        Log.d(logTag, paymentUrl);

        orderTrxId = bundle.getString("ORDER_TRX_ID_INTENT");
        orderAmount = bundle.getString("ORDER_AMOUNT_INTENT");

        webView = (WebView) findViewById(R.id.webview);
        progressArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        processingText = (TextView) findViewById(R.id.checkoutProcessingText);

        webView.getSettings().setJavaScriptEnabled(true);

        Map<String, String> languageHeader = new HashMap<>();
        // Headers passed to loadUrl go only with this first request, not with later navigations.
        languageHeader.put("Accept-Language", "en-GB;q=0.8");
        webView.loadUrl(paymentUrl, languageHeader);

        webView.setWebViewClient(new PaymentWebViewClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow opens the same confirmation as Back; the result of the super call is
            // still returned.
            showCancelDialog();
        }
        return super.onOptionsItemSelected(item);
    }
}
