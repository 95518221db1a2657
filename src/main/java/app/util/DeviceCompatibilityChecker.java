/*
 * Holds two separate helpers. The static isTls12Supported reports whether "TLSv1.2" is among the
 * default SSLContext's default protocols. The deprecated showCompatibilityError shows a dialog
 * whose proceed button removes the pending purchase with RemovePurchaseAsyncTask and finishes the
 * activity.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import app.checkout.RemovePurchaseAsyncTask;

public class DeviceCompatibilityChecker {

    private static String tlsProtocolVersion = "TLSv1.2";

    /**
     * The match is exact and case-sensitive; the loop does not stop early, but any match leaves
     * the result true.
     */
    public static boolean isTls12Supported() {
        SSLParameters sslParams = null;
        boolean isTls12Supported = false;
        try {
            SSLContext sslContext = SSLContext.getDefault();
            sslParams = sslContext.getDefaultSSLParameters();
        } catch (NoSuchAlgorithmException e) {
            // ignored
        }

        // These are the protocols enabled by default, which can be fewer than the ones the
        // provider supports.
        String[] protocols = sslParams.getProtocols();
        for (String protocol : protocols) {
            if (protocol.equals(tlsProtocolVersion)) {
                isTls12Supported = true;
            }
        }

        return isTls12Supported;
    }

    @Deprecated
    public void showCompatibilityError(Activity activity, String purchaseKey, LinearLayout progressBar, TextView messageView) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.activity_checkout_device_compatibility_error_dialog, null);
        alertDialogBuilder.setView(dialogView);

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Only a touch outside is ignored; the proceed button is the dialog's own way out.
        alertDialog.setCanceledOnTouchOutside(false);
        Button proceedButton = dialogView.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startTaskAndFinish(activity, purchaseKey, progressBar, messageView);
            }
        });

        alertDialog.show();
    }

    private void startTaskAndFinish(Activity activity, String purchaseKey, LinearLayout progressBar, TextView messageView) {
        // execute starts the task and finish() follows at once, without waiting for the task to
        // finish.
        RemovePurchaseAsyncTask removePurchaseAsyncTask = new RemovePurchaseAsyncTask(activity, purchaseKey, progressBar, true, messageView);
        removePurchaseAsyncTask.execute("");
        activity.finish();
    }
}
