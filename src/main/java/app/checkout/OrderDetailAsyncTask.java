/*
 * Fetches a placed order's details and then always moves on to the checkout success screen, adding
 * whatever details it fetched. doInBackground GETs the order from the preferred store and returns
 * null on any failure. onPostExecute builds the CheckoutSuccessActivity intent from the
 * constructor values. Only when a PurchaseHistory arrived does it add the order number, delivery,
 * payment and collection details and the rewards status, and, when analytics is enabled, build
 * per-item and transaction parameter bundles. The current activity is finished before the success
 * screen starts.
 */
package app.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.data.source.SessionManager;

import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.PurchaseHistory;
import io.jalrivik.basic.rest.domain.PurchaseOrderItem;
import io.jalrivik.basic.util.helper.BusinessHelper;

import app.util.AppPreferences;

public class OrderDetailAsyncTask extends AsyncTask<String,Activity,Object> {

    private String orderTrxId;
    private Activity activity;
    private String amount;
    private String pickupTitle;
    private String pickupMessage;
    private boolean saveCardFlow;
    private String checkoutLabel;
    private String statusMessage;
    /**
     * customerSession and analytics are created in onPostExecute on the UI thread, not in the
     * constructor.
     */
    private SessionManager customerSession;
    private FirebaseAnalytics analytics;

    public OrderDetailAsyncTask(String orderTrxId, String amount, String pickupTitle, String pickupMessage, boolean saveCardFlow, Activity activity, String checkoutLabel, String statusMessage) {
        this.orderTrxId = orderTrxId;
        this.activity = activity;
        this.amount = amount;
        this.pickupTitle = pickupTitle;
        this.pickupMessage = pickupMessage;
        this.saveCardFlow = saveCardFlow;
        this.checkoutLabel = checkoutLabel;
        this.statusMessage = statusMessage;
    }

    /**
     * Any exception is logged and swallowed, and the resulting null still leads to the success
     * screen carrying only the constructor's extras.
     */
    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try{
            String authorizationToken = AppPreferences.getUserToken(activity);
            // For example, store 12 and order 345 give /business/12/purchases/345.
            String url = String.format("/business/%s/purchases/%s", AppPreferences.getPreferredStore(activity), orderTrxId);
            Log.d("SpecificOrderDetailAsyncTask","Sending Request To ["+url+"]");
            RestClient restClient = new RestClient(activity);
            responseObject = restClient.getObjectWithAuthorization(url,authorizationToken, PurchaseHistory.class);
            Log.d("JSON","JSON object recieved in Async Task  \n >> " + responseObject.toString());
        }
        catch(Exception e){
            Log.d("SpecificOrderDetailAsyncTask",e.getMessage(),e.fillInStackTrace());
        }

        return responseObject;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // These base extras come only from the constructor, so the success screen still opens when
        // the fetch failed.
        Intent intent = new Intent(activity, CheckoutSuccessActivity.class);

        intent.putExtra("ORDER_TRX_ID_INTENT", orderTrxId);
        intent.putExtra("ORDER_AMOUNT_INTENT", amount);
        intent.putExtra("ORDER_AMOUNT_INTENT", amount);
        intent.putExtra("SAVE_CARD_ONFILE_FLOW_ENALED",false);
        intent.putExtra("PICKUP_POST_CHECKOUT_SUCCESS_TITLE",pickupTitle);
        intent.putExtra("PICKUP_POST_CHECKOUT_SUCCESS_INTENT",pickupMessage);
        analytics =  FirebaseAnalytics.getInstance(activity);
        customerSession = new SessionManager(activity);

        // Only a PurchaseHistory adds the extras and analytics below; null or any other type falls
        // straight through to the navigation at the end.
        if(o != null && o instanceof PurchaseHistory) {
            PurchaseHistory purchaseHistory = (PurchaseHistory) o;
            // The rewards flag is sent as the string "true" or "false", and only when a session
            // account exists.
            if(customerSession.getSessionAccount()!=null) {
                intent.putExtra("IS_CUSTOMER_ENROLLED_FOR_REWARDS", String.valueOf(customerSession.getSessionAccount().isEnrolledForRewards()));
            }
            intent.putExtra("ORDER_NUMBER_INTENT", purchaseHistory.getOrderNumber());
            // Estimated time and tracking URL are added only when both the delivery info and its
            // gateway info are present; otherwise neither extra is set.
            if(purchaseHistory.getDeliveryInfo()!=null) {
                if(purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo()!=null) {
                    intent.putExtra("ESTIMATED_DELIVERY_TIME", purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getDeliveryEstimatedTime());
                    intent.putExtra("DELIVERY_TRACKING_URL", purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl());
                }
            }
            intent.putExtra("CHECKOUT_PAYMENT_TYPE",purchaseHistory.getPaymentMethod());
            intent.putExtra("CHECKOUT_ORDER_TYPE",purchaseHistory.getCollectionMethod());

            if (BusinessHelper.isGoogleAnalyticsEnabled(activity)) {
                // Builds one bundle per purchase entry with product id, name, variant,
                // tax-inclusive price and count.
                for (PurchaseOrderItem purchaseOrderItem : purchaseHistory.getPurchaseEntries()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, purchaseOrderItem.getProductId());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, purchaseOrderItem.getProductName());
                    // getVariantName must be non-null here. For a base variant, "[base]" or
                    // "[base] - [base]" in any case, the variant param is overwritten with the
                    // product name, so product Latte with variant [BASE] reports Latte.
                    if (purchaseOrderItem.getVariantName().equalsIgnoreCase("[base]") || purchaseOrderItem.getVariantName().equalsIgnoreCase("[base] - [base]")) {
                        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, purchaseOrderItem.getVariantName());
                        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, purchaseOrderItem.getProductName());
                    } else {
                        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, purchaseOrderItem.getVariantName());
                    }
                    bundle.putDouble(FirebaseAnalytics.Param.PRICE, purchaseOrderItem.getTaxInclusivePrice());
                    bundle.putLong(FirebaseAnalytics.Param.QUANTITY, purchaseOrderItem.getCount());
                }
                // Transaction-level params always include the id and total value; tax, shipping,
                // currency and coupon are added only when their objects are present.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchaseHistory.getTransactionId());
                params.putDouble(FirebaseAnalytics.Param.VALUE, purchaseHistory.getTotalAmount());
                if (purchaseHistory.getTax() != null)
                    params.putDouble(FirebaseAnalytics.Param.TAX, purchaseHistory.getTax().getAmount());
                if (purchaseHistory.getDeliveryCharge() != null) {
                    // The delivery charge amount is a string and is parsed, so "2.50" becomes 2.5,
                    // while a non-numeric string throws NumberFormatException.
                    params.putDouble(FirebaseAnalytics.Param.SHIPPING, Double.parseDouble(purchaseHistory.getDeliveryCharge().getAmount()));
                }
                if (purchaseHistory.getCurrency() != null)
                    params.putString(FirebaseAnalytics.Param.CURRENCY, purchaseHistory.getCurrency().getCode());
                if (purchaseHistory.getPromo() != null)
                    params.putString(FirebaseAnalytics.Param.COUPON, purchaseHistory.getPromo().getPromoCode());
            }

        }

        // Finishing first keeps the checkout screen off the back stack.
        activity.finish();
        activity.startActivity(intent);
    }

}
