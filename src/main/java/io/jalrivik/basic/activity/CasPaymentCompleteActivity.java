/*
 * Runs a card payment web page in a WebView and watches for the app's results path,
 * "/business/<internal_app_id>/tap/web-payments/results". onCreate reads the transaction id,
 * amount and page URL from the extras and loads the page. PaymentWebViewClient switches between
 * the progress area and the WebView while pages load. When navigation reaches the results path, it
 * takes refId from the query, builds a validation URL from the preferred store and transaction id,
 * and starts CasPaymentCompleteTask with it. The back key and the home arrow both open the
 * cancel-payment dialog instead of leaving.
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
import app.payment.async.CasPaymentCompleteTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class CasPaymentCompleteActivity extends BaseJalrivikActivity {


    private static String logTag = "io.jalrivik.basic.activity.CasPaymentCompleteActivity";
    private String orderTrxId;
    private String orderAmount;
    private WebView webView;
    private PayCorpDialogHelper paymentHelper;
    private TextView processingText;
    private LinearLayout progressArea;
    private Activity activity;
    /**
     * The %s is filled with R.string.internal_app_id, and the result is compared with URL paths
     * only, so query strings do not affect the match.
     */
    private String urlTemplate = "/business/%s/tap/web-payments/results";
    /**
     * Example: "a=1&b=2" gives {a=1, b=2}. Values are not URL-decoded, and a repeated name keeps
     * its last value. A parameter without "=" or with an empty value maps to "", and a null query
     * gives an empty map.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null) {
            return map;
        }
        // An empty query "" yields one empty parameter and a map holding ""="".
        String[] params = query.split("&");
        for (String param : params) {
            // split("=") returns every piece, so "a=b=c" keeps only "b" as the value of "a".
            String[] pair = param.split("=");
            String name = pair[0];
            String value = pair.length > 1 ? pair[1] : "";
            map.put(name, value);
        }
        return map;
    }

    private void exitPaymentFlow() {
        paymentHelper.showCancelPaymentDialog(this, webView, processingText, orderTrxId, progressArea);
    }
    /**
     * super is not called, so back never closes the screen directly; the helper's cancel dialog
     * decides.
     */
    @Override
    public void onBackPressed() {
        exitPaymentFlow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cas_payment_complete_screen);
        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));

        // Tints the stock back arrow with the primary button text colour before it is used as the
        // home indicator.
        Drawable upArrow = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.primary_button_text_color),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Requires the extras bundle; without it the following reads throw.
        Bundle bundle = getIntent().getExtras();
        // Stored so the inner WebViewClient can read strings and pass this screen to the dialog
        // helper and the payment task.
        activity = this;
        orderTrxId = bundle.getString("ORDER_TRX_ID_INTENT");
        orderAmount = bundle.getString("ORDER_AMOUNT_INTENT");
         String cashPaymentUrl = bundle.getString("CAS_PAYMENT_WINDOW_URL");
        paymentHelper = new PayCorpDialogHelper();
        webView = (WebView) findViewById(R.id.webview);
        progressArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        processingText = (TextView) findViewById(R.id.checkoutProcessingText);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(cashPaymentUrl);
        webView.setWebViewClient(new PaymentWebViewClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow opens the same cancel dialog as back, and the default handling still runs
        // afterwards.
        if (menuItem.getItemId() == android.R.id.home) {
            exitPaymentFlow();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page load hides the WebView and shows the waiting text until onPageFinished
            // decides what to show.
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.GONE);
            progressArea.setVisibility(View.VISIBLE);
            processingText.setText(getResources()
                    .getString(R.string.checkout_screen_checkout_waiting));

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            String redirectURL = String.format(urlTemplate, activity.getString(R.string.internal_app_id));

            try {
                // On the results page the progress area stays up while validation runs; any other
                // page is shown. A malformed URL is only printed, leaving the progress view from
                // onPageStarted.
                if (new URL(url).getPath().equals(redirectURL)) {
                    progressArea.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                } else {
                    progressArea.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler
                handler, SslError error) {
            Log.d(logTag, "On Received SSL Error " + error.getUrl());
            // The SslErrorHandler goes to the helper's dialog, which is left to decide whether the
            // load proceeds or is cancelled.
            paymentHelper.showSslErrorDialog(handler, activity, processingText, orderTrxId, progressArea);

        }

        /**
         * Returning true stops the WebView from loading the results URL and hands control to the
         * validation task; false lets any other URL load in the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final String redirectURL = String.format(urlTemplate, activity
                    .getString(R.string.internal_app_id));

            try {
                final URL redirect = new URL(url);

                if (redirect.getPath().equals(redirectURL)) {
                    processingText.setText(getResources()
                            .getString(R.string.checkout_screen_checkout_payment_processing));
                    progressArea.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);

                    final URL resultUrl = new URL(url);
                    final String queryString = resultUrl.getQuery();
                    // Example: ".../business/X/tap/web-payments/results?refId=R1" gives "R1"; with
                    // no refId parameter the value is null and the formatted URL carries "null".
                    String refId = parseQuery(queryString).get("refId");

                    String validationUrl = String.format("/business/%s/purchases/%s/payments/tap/validate?refId=%s",
                            AppPreferences.getPreferredStore(activity), orderTrxId, refId);
                    String finalUrl = AppConstants.cloverServicesUrl + validationUrl;
                    // Only spaces are escaped, for instance in a preferred store value; no other
                    // character is encoded.
                    finalUrl = finalUrl.replace(" ", "%20");

                    // The task gets the amount, transaction id, full validation URL and the views
                    // it updates, and starts as an initial try.
                    new CasPaymentCompleteTask(orderAmount, orderTrxId, finalUrl, activity, progressArea, processingText, RetryType.INITAIL).execute("");
                    return true;
                }

                progressArea.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } catch (MalformedURLException e) {
                Log.e(logTag, "Failed to Convert URL :" + e.getCause());
            }
            return false;
        }
    }
}
