/*
 * Shows a payment provider's page in a WebView and turns the result the page reports into a
 * completion request. onCreate reads the window URL, order transaction id and amount from the
 * intent extras, sets up the WebView, loads the URL and registers PaymentJsBridge under the name
 * "INTERFACE". Each time a page finishes, PaymentWebViewClient injects script that passes the
 * inner HTML of the element divManualCreditSaleResponse to processContent. processContent parses
 * that HTML as JSON and forwards the unique identifier to sendCompleteRequest, which runs
 * AprivaPaymentCompleteTask. A main-frame load error or an SSL error aborts the purchase, and the
 * back and home actions ask for confirmation before returning to MainActivity.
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
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.AprivaTransactionResponse;

import app.util.AppPreferences;

import app.checkout.RemovePurchaseAsyncTask;

import app.payment.async.AprivaPaymentCompleteTask;
import app.payment.async.PayCorpPaymentCompleteTask;

@Deprecated
@SuppressLint("LongLogTag")
public class AprivaPaymentWebViewActivity extends BaseJalrivikActivity {


    private static String TAG = "AprivaPaymentWebViewActivity";
    private WebView webView;
    private LinearLayout progressArea;
    private TextView processingText;
    private String orderTrxId;
    private String orderAmount;
    private String sessionId;

    /**
     * Set to this in onCreate and used by abortPayment and goToMain, so those methods rely on
     * onCreate having run.
     */
    private Activity activity;


    /**
     * Reached from PaymentJsBridge.processContent, which WebView calls on its own bridge thread
     * rather than the UI thread.
     */
    private void sendCompleteRequest(String url) {
        Log.d(TAG, "Sending Apriva Complete Request " + url);
        // The url argument is the unique identifier parsed from the page response, not a page
        // address.
        final AprivaPaymentCompleteTask task = new AprivaPaymentCompleteTask(this, orderTrxId, orderAmount, progressArea, url, processingText, PayCorpPaymentCompleteTask.RetryState.INITAIL);
        // View changes and AsyncTask.execute must happen on the UI thread, so the task is built on
        // the bridge thread and started here.
        runOnUiThread(() -> {
                    webView.setVisibility(View.GONE);
                    progressArea.setVisibility(View.VISIBLE);
                    task.execute("");
                }
        );

    }

    /**
     * Starts removing the purchase and closes the screen at once, without waiting for the removal
     * to finish.
     */
    private void abortPayment() {
        RemovePurchaseAsyncTask task = new RemovePurchaseAsyncTask(activity, orderTrxId, progressArea, false, processingText);
        task.execute("");
        activity.finish();
    }

    /**
     * Confirming only hides the page and leaves for MainActivity; unlike abortPayment, it does not
     * start RemovePurchaseAsyncTask.
     */
    private void showCancelDialog() {
        AlertDialog.Builder paycorpPaymentCancelationdialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_paycorp_cancelation_dialog, null);
        paycorpPaymentCancelationdialog.setView(dialogView);

        AlertDialog dialog = paycorpPaymentCancelationdialog.create();
        dialog.show();

        Button ok = (Button) dialogView.findViewById(R.id.payCorpPaymentCancelVerification);
        Button cancel = (Button) dialogView.findViewById(R.id.cancelPayCorpPaymentCancelFlow);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.GONE);
                processingText.setText(getResources().getString(R.string.checkout_screen_cancel_purchase));
                dialog.dismiss();
                goToMain();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * finish is called before startActivity; the launch still goes ahead because the activity
     * stays usable until it is destroyed.
     */
    public void goToMain() {

        Intent intent = new Intent(activity, MainActivity.class);

        activity.finish();
        activity.startActivity(intent);

    }

    /**
     * super is not called, so Back never closes this screen directly; it can only leave through
     * the cancel dialog.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apriva_payment_complete_screen);

        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));

        Drawable drawable = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.primary_button_text_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras, because getExtras() is dereferenced for all
        // three keys.
        String url = getIntent().getExtras().getString("PAY_CORP_PAYMENT_WINDOW_URL");
        orderTrxId = getIntent().getExtras().getString("ORDER_TRX_ID_INTENT");
        orderAmount = getIntent().getExtras().getString("ORDER_AMOUNT_INTENT");
        this.webView = (WebView) findViewById(R.id.webview);
        this.progressArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        this.processingText = (TextView) findViewById(R.id.checkoutProcessingText);

        activity = this;
        sessionId = AppPreferences.getPreferredStore(activity);
        // The progress area stays visible until the first page finishes, when onPageFinished swaps
        // it for the WebView.
        progressArea.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        processingText.setText(activity.getResources().getString(R.string.checkout_screen_checkout_waiting));
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        // LOAD_NO_CACHE makes every load fetch from the network instead of reusing cached pages.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.loadUrl(url);
        // The name "INTERFACE" must match window.INTERFACE in the script injected by
        // onPageFinished.
        webView.addJavascriptInterface(new PaymentJsBridge(), "INTERFACE");

        WebViewClient webViewClient = new PaymentWebViewClient();

        webView.setWebViewClient(webViewClient);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home asks for confirmation first, but the item is still passed on to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            showCancelDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    private class PaymentWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "Finished Url :" + url);
            // Runs after every finished page. On a page without that element, getElementById
            // returns null, reading innerHTML throws inside the page, and processContent is not
            // reached.
            view.loadUrl("javascript:window.INTERFACE.processContent(document.getElementById('divManualCreditSaleResponse').innerHTML);");
            progressArea.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap b) {
            Log.d(TAG, "Started Url :" + url);
            progressArea.setVisibility(View.VISIBLE);
            processingText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
            webView.setVisibility(View.GONE);
        }


        @Override
        public void onReceivedError(WebView view2, WebResourceRequest req, WebResourceError rerr) {
            Log.d(TAG, "Error Loading  :");
            // Failures of subresources such as images or scripts are ignored; only a failure of
            // the main document aborts the payment.
            if (!req.isForMainFrame()) {
                return;
            }
            Toast.makeText(getApplicationContext(), "Payment Provider failed to load.Please try again later", Toast.LENGTH_SHORT).show();
            abortPayment();
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.d(TAG, "SSL Error :");
            // The default WebViewClient handling cancels the load, and the purchase is then
            // aborted.
            super.onReceivedSslError(view, handler, error);
            abortPayment();
        }

    }


    class PaymentJsBridge {

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void processContent(String aContent) {
            final String content = aContent;
            Gson gson = new Gson();
            // Any failure, such as malformed JSON, a null result or missing transaction data, is
            // swallowed here, so the page simply stays on screen.
            try {
                AprivaTransactionResponse transactionResponse = gson.fromJson(content, AprivaTransactionResponse.class);
                String url = transactionResponse.getTransactionRequestData().getUniqueIdentifier();
                sendCompleteRequest(url);
            } catch (Exception e) {
                //DO nothing
            }

        }

    }
}
