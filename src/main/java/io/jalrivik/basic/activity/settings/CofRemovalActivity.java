/*
 * Loads a page into a WebView by POSTing a form to the PGW_BASE_URL extra plus
 * AppConstants.loginTokenPath. The form carries the user token, preferred store, the
 * COF_REMOVAL_URL extra as redirectUrl, the sales channel and a theme colour. PaymentWebViewClient
 * hides the WebView behind a progress area while each page loads. When the main page fails, it
 * opens a failure dialog whose details row is toggled by DetailsToggleListener.
 */
package io.jalrivik.basic.activity.settings;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import io.jalrivik.basic.activity.BaseJalrivikActivity;

import app.util.AppConstants;
import app.util.AppPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CofRemovalActivity extends BaseJalrivikActivity {

    private WebView webView;
    LinearLayout progressArea;
    TextView processingText;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cof_removal_screen);

        getSupportActionBar().setTitle(getString(R.string.mangage_payments_title));
        Drawable menuIcon = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
        menuIcon
                .setColorFilter(getResources().getColor(R.color.app_bar_text_color),
                        PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(menuIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry extras with both COF_REMOVAL_URL and PGW_BASE_URL,
        // because they are read without checks.
        Bundle extras = getIntent().getExtras();

        String cofRemovalUrl = extras.getString("COF_REMOVAL_URL");
        String pgwBaseUrl = extras.getString("PGW_BASE_URL");

        webView = findViewById(R.id.cofRemovalWebView);
        progressArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        processingText = (TextView) findViewById(R.id.processingText);
        WebSettings webSettings = webView.getSettings();

        // JavaScript and DOM storage are on because the loaded page runs as a web app in the
        // WebView.
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);


        String googleCheckoutUrl = pgwBaseUrl + AppConstants.loginTokenPath;
        String postData = buildPostBody(cofRemovalUrl);
        // postUrl sends the bytes as a form body. Every value was already URL-encoded to ASCII, so
        // the default charset used by getBytes does not change the bytes.
        webView.postUrl(googleCheckoutUrl, postData.getBytes());
        webView.setWebViewClient(new PaymentWebViewClient());
    }

    /**
     * Builds an application/x-www-form-urlencoded body: each value is URL-encoded as UTF-8 and the
     * pairs are joined with &. For example, a token "a b&c" is sent as "a+b%26c". Token, store and
     * URL must be non-null for URLEncoder. If encoding throws, the empty string is returned and
     * posted.
     */
    private String buildPostBody(String angularURL) {
        String postData = "";
        String token = AppPreferences.getUserToken(getApplicationContext());
        String store = AppPreferences.getPreferredStore(getApplicationContext());
        // The colour resource is read with getString, so its text form is what is sent as
        // themeColorHex.
        String primaryTheme = getApplicationContext().getResources().getString(R.color.theme_main_color);
        // The channel sent is always the RETAIL_APP constant's name.
        String channel = CofRemovalActivity.SalesChannel.RETAIL_APP.name();
        try {
            postData =
                    "token=" + URLEncoder.encode(token, "UTF-8")
                            + "&businessId=" + URLEncoder.encode(store, "UTF-8")
                            + "&redirectUrl=" + URLEncoder.encode(angularURL, "UTF-8")
                            + "&channel=" + URLEncoder.encode(channel, "UTF-8")
                            + "&themeColorHex=" + URLEncoder.encode(primaryTheme, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return postData;
    }

    /**
     * The retry button closes both the dialog and this activity; it does not reload the page.
     */
    private void showPaymentFailedDialog(String errorMessage) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View customAlertDialogView = getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_error_dialog, null);
        dialogBuilder.setView(customAlertDialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        Button retryButton = (Button) customAlertDialogView.findViewById(R.id.retryBtn);
        TextView failedHeaderText = (TextView) customAlertDialogView.findViewById(R.id.transaction_failed_header_text);
        TextView viewMoreDetails = (TextView) customAlertDialogView.findViewById(R.id.viewMoreDetails);
        LinearLayout moreDetailsArea = (LinearLayout) customAlertDialogView.findViewById(R.id.moreDetailsArea);
        ImageView arrowDown = (ImageView) customAlertDialogView.findViewById(R.id.arrowDown);
        TextView moreDetailsValue = (TextView) customAlertDialogView.findViewById(R.id.moreDetailsValue);

        failedHeaderText.setText(getApplicationContext().getResources().getString(R.string.payment_methods_loading_failed));

        moreDetailsValue.setText(errorMessage);

        // The listener receives this activity so the animation callbacks can look up strings and
        // drawables.
        moreDetailsArea.setOnClickListener(new DetailsToggleListener(CofRemovalActivity.this, moreDetailsValue, viewMoreDetails, arrowDown));

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Each button passes the user's choice to the WebView's SslErrorHandler, proceed or cancel,
     * before closing the dialog.
     */
    private void showSslErrorDialog(final SslErrorHandler handler) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View customAlertDialogView = getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_ssl_error_dialog, null);
        dialogBuilder.setView(customAlertDialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        Button proceedButton = (Button) customAlertDialogView.findViewById(R.id.proceedButton);
        Button cancelButton = (Button) customAlertDialogView.findViewById(R.id.cancelButton);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.proceed();
                alertDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.cancel();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // The home arrow is routed through onBackPressed, and the result of super is still
        // returned.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public enum SalesChannel {
        RETAIL_APP,
        WEB_STORE
    }

    private class PaymentWebViewClient extends WebViewClient {

        /**
         * Each new page load hides the WebView and shows the progress area until onPageFinished
         * reverses it.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.GONE);
            progressArea.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressArea.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is only called from API 23 on, and the check also guards
            // getDescription(). Failed subresources are reported here too; only a failure of the
            // main page shows the dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                String errorMessage = error.getDescription().toString();
                showPaymentFailedDialog(errorMessage);
            }
        }

        /**
         * Returning false lets the WebView load every navigation itself instead of handing it to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient behaviour cancels the load, so an SSL error ends the page
            // without a dialog.
            super.onReceivedSslError(view, handler, error);
        }
    }
}
