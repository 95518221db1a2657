/*
 * Sends the delete request with the user's token in the background. On the main thread, only a
 * PurchaseHistory answer counts as success and clears the purchase's payment retries. Every
 * outcome is logged. All screen work in onPreExecute and onPostExecute depends on returnToCart. In
 * that mode, any non-success result also shows the internal error message before the cart opens.
 */
package app.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.PurchaseHistory;
import io.jalrivik.basic.rest.response.ErrorResponse;

import app.util.AppPreferences;
import app.util.PaymentRetryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cancels an unpaid purchase on the server (DELETE of the purchase) and drops any stored payment
 * retry for it. With returnToCart set, the progress area shows the cancel text while the request
 * runs and the main screen then opens on the cart; otherwise the caller has already closed its
 * screen and the removal runs quietly.
 */
public class RemovePurchaseAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "RemovePurchaseAsyncTask";

    private final Activity activity;
    private final String orderTrxId;
    private final LinearLayout progressArea;
    /**
     * When this is false, no view is touched and the activity is neither finished nor replaced.
     */
    private final boolean returnToCart;
    private final TextView statusText;

    public RemovePurchaseAsyncTask(Activity activity, String orderTrxId, LinearLayout progressArea, boolean returnToCart, TextView statusText) {
        this.activity = activity;
        this.orderTrxId = orderTrxId;
        this.progressArea = progressArea;
        this.returnToCart = returnToCart;
        this.statusText = statusText;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The progress area and the status text may each be null, and each is checked on its own.
        if (returnToCart) {
            if (progressArea != null) {
                progressArea.setVisibility(View.VISIBLE);
            }
            if (statusText != null) {
                statusText.setText(activity.getString(R.string.checkout_screen_cancel_purchase));
            }
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String url = String.format("/business/%s/purchases/%s", AppPreferences.getPreferredStore(activity), orderTrxId);
            Log.d(TAG, "Sending Request To [" + url + "]");
            // The removed purchase is expected back as a PurchaseHistory; a server refusal comes
            // back as an ErrorResponse.
            responseObject = new RestClient(activity).deleteWithAuthorization(url, AppPreferences.getUserToken(activity), PurchaseHistory.class);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Retries are removed only on success; after a refusal or a failure they are left as they
        // were.
        if (result instanceof PurchaseHistory) {
            removeRetryPayments();
            Log.d(TAG, "Purchase removed " + orderTrxId);
        } else if (result instanceof ErrorResponse) {
            Log.d(TAG, "Purchase removal refused with " + ((ErrorResponse) result).getCode());
        } else {
            Log.d(TAG, "Purchase removal failed " + orderTrxId);
        }
        if (returnToCart) {
            if (progressArea != null) {
                progressArea.setVisibility(View.GONE);
            }
            // A refusal and a failed request both show the same internal error message.
            if (!(result instanceof PurchaseHistory)) {
                AppPreferences.showShortMessage(activity.getString(R.string.internal_error), activity);
            }
            Intent intent = new Intent(activity, MainActivity.class);
            // The extra's key and value are both "SHOW_MY_CART".
            intent.putExtra("SHOW_MY_CART", "SHOW_MY_CART");
            // With CLEAR_TOP, a MainActivity already in the task is brought forward and the
            // activities above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!activity.isFinishing()) {
                activity.finish();
            }
            // This is still called on the activity even after it has been asked to finish.
            activity.startActivity(intent);
        }
    }

    /**
     * A cancelled purchase can't be paid any more, so its retry entries are removed.
     */
    private void removeRetryPayments() {
        List<PaymentRetryItem> retryItems = AppPreferences.getRetryPayments(activity);
        // When no retries are stored there is nothing to remove.
        if (retryItems == null) {
            return;
        }
        // The loop walks a copy, so removals made through AppPreferences cannot disturb it.
        for (PaymentRetryItem item : new ArrayList<>(retryItems)) {
            // Entries without additional details are skipped, and so is everything when orderTrxId
            // is null. Every matching entry is removed, not just the first.
            if (item.getAdditionalDetails() != null && orderTrxId != null
                    && orderTrxId.equals(item.getAdditionalDetails().getTransactionId())) {
                AppPreferences.removeRetryPayments(activity, item);
            }
        }
    }
}
