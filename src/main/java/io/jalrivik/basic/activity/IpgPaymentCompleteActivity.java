/*
 * Shows a card payment page in a WebView and watches its navigation for the order's completion
 * path. The page is loaded from the intent's URL, with a bearer token from AppPreferences in the
 * Authorization header. Each page start hides the WebView behind a progress area, and each finish
 * shows it again unless the completion path was reached. When a link to that path is about to
 * load, the navigation is cancelled and IpgPaymentTask completes the payment against the services
 * URL. Back, the home arrow and SSL errors are all handed to PayCorpDialogHelper.
 */
package io.jalrivik.basic.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.PayCorpDialogHelper;
import app.util.RetryType;

import app.payment.async.IpgPaymentTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class IpgPaymentCompleteActivity extends BaseJalrivikActivity {
    private static String TAG = "io.jalrivik.basic.activity.IpgPaymentCompleteActivity";
    private LinearLayout progressArea;
    private TextView processingText;
    private WebView webView;
    private String orderTrxId;
    private String orderAmount;
    /**
     * Holds this activity so the inner WebViewClient can pass it to the dialog helper and the
     * task.
     */
    private Activity activity;
    /**
     * Formatted with the internal_app_id string and the order transaction id. For example, 42 and
     * 9001 give /business/42/purchases/9001/payments/dtp/complete. Only URL paths are compared
     * with it, so host and query string do not matter.
     */
    private String completeUrlTemplate = "/business/%s/purchases/%s/payments/dtp/complete";
    private PayCorpDialogHelper paymentHelper;
    /**
     * The helper shows the cancel-payment dialog and is given the WebView, status text, order id
     * and progress area to act on.
     */
    private void exitPayment() {
        paymentHelper.showCancelPaymentDialog(this, webView, processingText, orderTrxId, progressArea);
    }
    @Override
    public void onBackPressed()
    {
        exitPayment();
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cas_payment_complete_screen);
        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));
        Drawable icon = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        icon.setColorFilter(getResources().getColor(R.color.primary_button_text_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Extras are read without a null check, so the activity must be started with the order id,
        // amount and CAS_PAYMENT_WINDOW_URL extras.
        Bundle extras = getIntent().getExtras();
        activity = this;
        orderTrxId = extras.getString("ORDER_TRX_ID_INTENT");
        orderAmount = extras.getString("ORDER_AMOUNT_INTENT");

        String ipgPaymentWindowUrl = extras.getString("CAS_PAYMENT_WINDOW_URL");
        Map<String, String> headers = new HashMap<String, String>();
        // Headers passed to loadUrl go only with this initial request; later navigations inside
        // the page are made by the WebView without them.
        headers.put("Authorization", "Bearer " + AppPreferences.getUserToken(this));
        paymentHelper = new PayCorpDialogHelper();
        webView = (WebView) findViewById(R.id.webview);
        progressArea = (LinearLayout)findViewById(R.id.progressCircleArea);
        processingText = (TextView)findViewById(R.id.checkoutProcessingText);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(ipgPaymentWindowUrl, headers);

        webView.setWebViewClient(new PaymentWebViewClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                exitPayment();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The completion path is rebuilt on each callback from the current order id.
            String completeUrl = String.format(completeUrlTemplate, activity.getString(R.string.internal_app_id), orderTrxId);
            try {
                // If new URL cannot parse the string, the exception is printed and the visibility
                // set by onPageStarted stays, which leaves the WebView hidden.
                Boolean orderComplete = (new URL(url)).getPath().equals(completeUrl);
                if(orderComplete) {
                    progressArea.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                else {
                    progressArea.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every navigation starts with the WebView hidden and the waiting text shown, until
            // onPageFinished decides what to show.
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.GONE);
            progressArea.setVisibility(View.VISIBLE);
            processingText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
            // super is not called, and its default would cancel the load; the SslErrorHandler is
            // left to the helper's dialog.
            paymentHelper.showSslErrorDialog(handler, activity, processingText, orderTrxId, progressArea);
        }

        // On reaching the completion path the payment is completed by the task instead of the web view
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String completeUrl = String.format(completeUrlTemplate, activity.getString(R.string.internal_app_id), orderTrxId);
            try {
                Boolean orderComplete = (new URL(url)).getPath().equals(completeUrl);
                if(orderComplete) {
                    processingText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
                    progressArea.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    // This is the same path as completeUrl. It is prefixed with
                    // AppConstants.cloverServicesUrl and its spaces become %20, so an app id of
                    // "my app" yields .../business/my%20app/purchases/...
                    String nextStepUrl =  String.format(completeUrlTemplate, activity.getString(R.string.internal_app_id), orderTrxId);
                    String url1 = (AppConstants.cloverServicesUrl + nextStepUrl).replace(" ", "%20");
                    // Returning true cancels this navigation, so the WebView itself never requests
                    // the completion page.
                    new IpgPaymentTask(orderAmount, orderTrxId, url1, activity, progressArea, processingText, RetryType.INITAIL).execute("");
                    return true;
                }
                else {
                    progressArea.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "Failed to Convert URL :" + e.getCause());
            }
            // false lets the WebView load the URL as usual, including after a malformed-URL error
            // has been logged.
            return false;
        }
    }
}
