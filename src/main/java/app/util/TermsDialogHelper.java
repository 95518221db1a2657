/*
 * Shows a terms-and-conditions page in a WebView inside a dialog built from the signup terms
 * layout. showTermsDialog takes the URL from the business's term-condition details, while
 * showBusinessTermsDialog takes a URL held directly on BusinessInfo. Both get the business info
 * from BusinessHelper and close through the layout's close button.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

public class TermsDialogHelper {

    public static void showTermsDialog(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_signup_term_condions_dialog, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        ImageView dialogCloseBtn = (ImageView) dialogView.findViewById(R.id.dialogCloseBtn);

        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(activity);
        // Stays empty when no business info is stored; the check below then skips loading, and the
        // dialog opens with an empty WebView.
        String termAndConditionsUrl = "";
        if(businessInfo != null){
            termAndConditionsUrl = businessInfo.getBusinessTermConditionDetails().getTermAndConditionsUrl();
        }

        final WebView webView = (WebView) dialogView.findViewById(R.id.urlWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        // JavaScript is on so the terms page's scripts run inside the dialog.
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The client is attached only when a URL is loaded; links followed from that page then
        // stay in the same WebView.
        if(termAndConditionsUrl != null && !termAndConditionsUrl.isEmpty()) {
            webView.loadUrl(termAndConditionsUrl);
            webView.setWebViewClient(new WebViewClient() {
                //Without this method links are opened in an external browser instead of the webview
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }


        dialogCloseBtn.setOnClickListener(view -> dismissDialog(alertDialog,view));

        alertDialog.show();
    }

    private static void dismissDialog(AlertDialog dialog, View view){
        dialog.dismiss();
    }

    public void showBusinessTermsDialog(View view, Activity activity){
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(activity);
        // Nothing is shown when business info or its terms URL is missing.
        if(businessInfo != null && businessInfo.getTermsAndConditionsUrl() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.activity_signup_term_condions_dialog, null);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            final WebView webView = (WebView) dialogView.findViewById(R.id.urlWebView);
            ImageView dialogCloseBtn = (ImageView) dialogView.findViewById(R.id.dialogCloseBtn);
            dialogCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            webView.loadUrl(businessInfo.getTermsAndConditionsUrl());
            // Sets the layout again with zero spacing on all four sides, so the WebView fills the
            // dialog's content area.
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.show();
        }
    }
}
