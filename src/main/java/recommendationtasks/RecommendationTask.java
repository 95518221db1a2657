/*
 * Holds the request logic shared by recommendation placements and runs the product-detail one.
 * storeId picks the store, post builds the absolute URL from RECOMMENDATION_PATH and sends the
 * request, and doInBackground wraps the product id in a one-item request for placement
 * "product-details". RecommendationFetchTask in this package reuses post with another placement,
 * so a change to storeId or post reaches both tasks.
 */
package recommendationtasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.ProductDetailsForRecommendation;
import io.jalrivik.basic.rest.domain.ProductRecommendationResponse;
import io.jalrivik.basic.rest.request.RecommendationRequest;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.checkout.TaskCallback;
import app.util.AppConstants;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the recommendations shown on a product's detail page, for the product as a whole. The
 * callback receives a ProductRecommendationResponse, an ErrorResponse, or null when the request
 * failed. Guests are served too: the bearer token is sent only when one is stored.
 */
public class RecommendationTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "RecommendationTask";
    /**
     * Package-visible; the placeholders are the store id and then the placement, e.g. abc and
     * product-details give /business/abc/recommendations/product-details.
     */
    static final String RECOMMENDATION_PATH = "/business/%s/recommendations/%s";

    private final Activity activity;
    private final String productId;
    private final BusinessInfo businessInfo;
    private final TaskCallback callback;

    public RecommendationTask(Activity activity, String productId, BusinessInfo businessInfo, TaskCallback callback) {
        this.activity = activity;
        this.productId = productId;
        this.businessInfo = businessInfo;
        this.callback = callback;
    }

    /**
     * The store of the business info shown, else the preferred store.
     */
    static String storeId(Activity activity, BusinessInfo businessInfo) {
        // An empty business id counts as missing, so the path never gets an empty store segment.
        if (businessInfo != null && businessInfo.getBusinessId() != null && !businessInfo.getBusinessId().isEmpty()) {
            return businessInfo.getBusinessId();
        }
        return AppPreferences.getPreferredStore(activity);
    }

    /**
     * Throws whatever the client throws; both callers catch it and return null. responseClass is
     * the type the response is read as.
     */
    static Object post(Activity activity, BusinessInfo businessInfo, String placement, RecommendationRequest request, Class responseClass) throws Exception {
        String url = AppConstants.cloverServicesUrl + String.format(RECOMMENDATION_PATH, storeId(activity, businessInfo), placement);
        Log.d(TAG, "Sending Request To [" + url + "]");
        String token = AppPreferences.getUserToken(activity);
        // A null token is replaced by an empty string before the call.
        return new RestClient(activity).postWithCustomHeaderParams(url, token == null ? "" : token, null, request, responseClass);
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            ProductDetailsForRecommendation baseProduct = new ProductDetailsForRecommendation();
            // Only the product id is set; no variant is named for this placement.
            baseProduct.setProductId(productId);
            List<ProductDetailsForRecommendation> baseProducts = new ArrayList<>();
            baseProducts.add(baseProduct);
            RecommendationRequest request = new RecommendationRequest();
            request.setBaseProductList(baseProducts);
            responseObject = post(activity, businessInfo, "product-details", request, ProductRecommendationResponse.class);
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
