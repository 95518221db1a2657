/*
 * Asks the server to sync an order's transaction and, when it returns a PurchaseHistory, opens the
 * order tracking screen. doInBackground calls the store's sync endpoint and yields null on any
 * failure. In that case onPostExecute does nothing and the user stays on the current screen.
 */
package app.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.activity.OrderTrackingActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.PurchaseHistory;

import app.util.AppPreferences;

public class TransactionSyncAsyncTask extends AsyncTask<String, Activity, Object> {

    private String orderTrxId;
    private String trackingToken;
    private String deliveryTrackingUrl;
    private String orderAmount;
    private Activity activity;

    public TransactionSyncAsyncTask(String orderTrxId, String trackingToken, String deliveryTrackingUrl, String orderAmount,Activity activity) {
        this.orderTrxId = orderTrxId;
        this.trackingToken = trackingToken;
        this.deliveryTrackingUrl = deliveryTrackingUrl;
        this.orderAmount = orderAmount;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String authorizationToken = AppPreferences.getUserToken(activity);
            // For example, store 12 and order 345 give /business/12/purchases/345/sync.
            String url = String.format("/business/%s/purchases/%s/sync", AppPreferences.getPreferredStore(activity), orderTrxId);
            Log.d("TransactionAsyncTask", "Sending Request To [" + url + "]");
            RestClient restClient = new RestClient(activity);
            responseObject = restClient.getObjectWithAuthorization(url,authorizationToken, PurchaseHistory.class);
            Log.d("JSON","JSON object recieved in Async Task  \n >> " + responseObject.toString());
        }
        catch(Exception e){
            // Any exception is logged and swallowed, leaving null.
            Log.d("TransactionAsyncTask",e.getMessage(),e.fillInStackTrace());
        }

        return responseObject;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // The estimated time and order number come from the synced response, while the tracking
        // URL and amount come from the constructor. This path requires the response to carry
        // delivery info and its gateway info.
        if(o != null && o instanceof PurchaseHistory) {
            PurchaseHistory purchaseHistory = (PurchaseHistory) o;
            Intent intent = new Intent(activity, OrderTrackingActivity.class);

            intent.putExtra("ORDER_TRX_ID_INTENT", orderTrxId);
            intent.putExtra("ORDER_AMOUNT_INTENT", orderAmount);
            intent.putExtra("ESTIMATED_DELIVERY_TIME", purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getDeliveryEstimatedTime());
            intent.putExtra("DELIVERY_TRACKING_URL", deliveryTrackingUrl);
            intent.putExtra("TRANSACTION_TRX_ID_INTENT", purchaseHistory.getOrderNumber());
            // Unlike the checkout success paths, the current activity is not finished, so back
            // returns to it.
            activity.startActivity(intent);
        }

    }
}
