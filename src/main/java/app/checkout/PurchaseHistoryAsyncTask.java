/*
 * Fetches a purchase by its transaction id, sending the user's token, then on the main thread
 * turns it into one Firebase Analytics purchase event. Each order entry becomes an item bundle,
 * and the purchase itself supplies transaction id, value and the optional tax, shipping, currency
 * and coupon. An optional part that is missing or unreadable is left out of the event, and the
 * event is still logged. No event is logged unless the result is a PurchaseHistory.
 */
package app.checkout;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.PurchaseHistory;
import io.jalrivik.basic.rest.domain.PurchaseOrderItem;

import app.util.AppPreferences;

import java.util.ArrayList;

/**
 * Fetches a just-placed purchase and logs it as a Google Analytics purchase event. The checkout
 * screen finishes right after starting this task, so only the application context is kept.
 */
public class PurchaseHistoryAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "PurchaseHistoryAsyncTask";

    private final String orderTrxId;
    /**
     * Preferences, RestClient and FirebaseAnalytics are all reached through this context.
     */
    private final Context context;

    public PurchaseHistoryAsyncTask(String orderTrxId, Activity activity) {
        this.orderTrxId = orderTrxId;
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            // With store "12" and transaction "T1", this gives "/business/12/purchases/T1".
            String url = String.format("/business/%s/purchases/%s", AppPreferences.getPreferredStore(context), orderTrxId);
            Log.d(TAG, "Sending Request To [" + url + "]");
            responseObject = new RestClient(context).getObjectWithAuthorization(url, AppPreferences.getUserToken(context), PurchaseHistory.class);
        } catch (Exception e) {
            // The error is only logged; null is returned and onPostExecute then skips the event.
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // This covers null from a failed request and any other response object.
        if (!(o instanceof PurchaseHistory)) {
            Log.d(TAG, "No purchase to log for " + orderTrxId);
            return;
        }
        PurchaseHistory purchaseHistory = (PurchaseHistory) o;
        ArrayList<Bundle> items = new ArrayList<>();
        // A purchase with no entry list still logs its event, with an empty item list.
        if (purchaseHistory.getPurchaseEntries() != null) {
            for (PurchaseOrderItem purchaseOrderItem : purchaseHistory.getPurchaseEntries()) {
                Bundle item = new Bundle();
                item.putString(FirebaseAnalytics.Param.ITEM_ID, purchaseOrderItem.getProductId());
                item.putString(FirebaseAnalytics.Param.ITEM_NAME, purchaseOrderItem.getProductName());
                String variantName = purchaseOrderItem.getVariantName();
                // Base variants are logged under the product name, as the order detail task does.
                if (variantName == null || variantName.equalsIgnoreCase("[base]") || variantName.equalsIgnoreCase("[base] - [base]")) {
                    // The check ignores case, so null, "[BASE]" and "[base] - [base]" all take the
                    // product name, while "Large" is kept as "Large".
                    item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, purchaseOrderItem.getProductName());
                } else {
                    item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, variantName);
                }
                // The price is the per-entry tax-inclusive price, and the quantity is the entry
                // count stored as a long.
                item.putDouble(FirebaseAnalytics.Param.PRICE, purchaseOrderItem.getTaxInclusivePrice());
                item.putLong(FirebaseAnalytics.Param.QUANTITY, purchaseOrderItem.getCount());
                items.add(item);
            }
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchaseHistory.getTransactionId());
        params.putDouble(FirebaseAnalytics.Param.VALUE, purchaseHistory.getTotalAmount());
        if (purchaseHistory.getTax() != null)
            params.putDouble(FirebaseAnalytics.Param.TAX, purchaseHistory.getTax().getAmount());
        // The delivery charge amount is a string and must be parsed. A value such as "free" makes
        // parseDouble throw, so SHIPPING is left out.
        if (purchaseHistory.getDeliveryCharge() != null && purchaseHistory.getDeliveryCharge().getAmount() != null) {
            try {
                params.putDouble(FirebaseAnalytics.Param.SHIPPING, Double.parseDouble(purchaseHistory.getDeliveryCharge().getAmount()));
            } catch (NumberFormatException e) {
                Log.d(TAG, "Delivery charge is not a number: " + purchaseHistory.getDeliveryCharge().getAmount());
            }
        }
        if (purchaseHistory.getCurrency() != null)
            params.putString(FirebaseAnalytics.Param.CURRENCY, purchaseHistory.getCurrency().getCode());
        if (purchaseHistory.getPromo() != null)
            params.putString(FirebaseAnalytics.Param.COUPON, purchaseHistory.getPromo().getPromoCode());
        // This is always put, even when the list is empty.
        params.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items);

        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.PURCHASE, params);
    }
}
