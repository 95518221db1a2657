/*
 * Posts a prepared recommendation request to the checkout recommendation path and passes whatever
 * comes back straight to the callback on the main thread. The store is the business info's id when
 * it is non-empty, otherwise the preferred store, and the URL is absolute, built on
 * AppConstants.cloverServicesUrl. Any exception is logged and becomes a null result.
 */
package recommendation;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.ProductRecommendationSummaryAtCheckout;
import io.jalrivik.basic.rest.request.RecommendationRequest;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.checkout.TaskCallback;
import app.util.AppConstants;
import app.util.AppPreferences;

/**
 * Fetches the cross-sell products offered when checkout starts, for the cart's lines given in the
 * request. The callback receives a ProductRecommendationSummaryAtCheckout, an ErrorResponse, or
 * null when the request failed.
 */
public class RecommendationTask2 extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "RecommendationTask2";
    private static final String CHECKOUT_RECOMMENDATION_PATH = "/business/%s/recommendations/checkout";

    private final Activity activity;
    private final RecommendationRequest request;
    private final BusinessInfo businessInfo;
    private final TaskCallback callback;

    public RecommendationTask2(Activity activity, RecommendationRequest request, BusinessInfo businessInfo, TaskCallback callback) {
        this.activity = activity;
        this.request = request;
        this.businessInfo = businessInfo;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            // A null or empty business id falls back to the preferred store, so the path never has
            // an empty store segment.
            String storeId = businessInfo != null && businessInfo.getBusinessId() != null && !businessInfo.getBusinessId().isEmpty()
                    ? businessInfo.getBusinessId() : AppPreferences.getPreferredStore(activity);
            // Store abc gives cloverServicesUrl followed by
            // /business/abc/recommendations/checkout.
            String url = AppConstants.cloverServicesUrl + String.format(CHECKOUT_RECOMMENDATION_PATH, storeId);
            Log.d(TAG, "Sending Request To [" + url + "]");
            String token = AppPreferences.getUserToken(activity);
            // A null token is replaced by an empty string before the call.
            responseObject = new RestClient(activity).postWithCustomHeaderParams(url, token == null ? "" : token, null, request,
                    ProductRecommendationSummaryAtCheckout.class);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // With no callback the result is dropped; the execute params are never read.
        if (callback != null) {
            callback.onTaskCompleted(result);
        }
    }
}
