/*
 * Shows a dialog whose WebView loads the refund policy link. Business info comes from the
 * preferred business, or the general one if that is null. The link is the value of the first legal
 * config named "Refund.Policy.Link". With no business info, no legal configs or no such entry, the
 * dialog still opens, with the WebView left unloaded. The close image dismisses it.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.LegalConfig;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

public class RefundPolicyDialog {
    public static void show(Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.activity_refund_policy_dialog, null);
        alertDialogBuilder.setView(dialogView);

        AlertDialog alertDialog = alertDialogBuilder.create();
        ImageView dismissDialog = dialogView.findViewById(R.id.dialogCloseBtn);
        BusinessInfo businessInfo = BusinessHelper.getPreferredBusinessInfo(activity);
        // Read every time, though it is used only when the preferred info is null.
        BusinessInfo businessInfoBackup = BusinessHelper.getBusinessInfo(activity);
        if (businessInfo == null) {
            businessInfo = businessInfoBackup;
        }

        if (businessInfo != null) {
            if (businessInfo.getLegalConfigs() != null) {
                com.annimon.stream.Optional<String> refundPolicyLink = com.annimon.stream.Stream.of(businessInfo.getLegalConfigs())
                        .filter(RefundPolicyDialog::isRefundPolicyLink)
                        .map(RefundPolicyDialog::getLegalLink)
                        .findFirst();

                WebView webView = dialogView.findViewById(R.id.urlWebView);
                webView.getSettings().setLoadsImagesAutomatically(true);
                // The policy page is loaded with JavaScript enabled.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                if (refundPolicyLink.isPresent()) {
                    webView.loadUrl(refundPolicyLink.get());

                    // Loads each link the user follows in this same WebView, so it does not open
                    // in an outside app.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                }
            }
        }

        dismissDialog.setOnClickListener((view) -> RefundPolicyDialog.dismissDialog(alertDialog, view));

        alertDialog.show();
    }

    private static boolean isRefundPolicyLink(LegalConfig legalConfig) {
        // An exact, case-sensitive match on the config name.
        return legalConfig.getName().equals("Refund.Policy.Link");
    }

    private static String getLegalLink(LegalConfig legalConfig) {
        return legalConfig.getValue();
    }

    private static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }
}
