/*
 * Builds a one-item recommendation request from the product id and variant SKU and sends it
 * through RecommendationTask.post with placement "cart", so the URL and store choice follow that
 * method. Any exception, including one thrown by post, is logged and turns into a null result.
 * onPostExecute hands the result to the callback unchanged on the main thread.
 */
package recommendationtasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.rest.domain.ProductDetailsForRecommendation;
import io.jalrivik.basic.rest.domain.ProductRecommendationResponse;
import io.jalrivik.basic.rest.request.RecommendationRequest;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.checkout.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the up-sell and cross-sell recommendations offered right after a variant of a product
 * is added to the cart. The callback receives a ProductRecommendationResponse (groups with
 * sub-type UP_SELL or CROSS_SELL), an ErrorResponse, or null when the request failed.
 */
public class RecommendationFetchTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "RecommendationFetchTask";

    private final Activity activity;
    private final String productId;
    private final String variantSku;
    private final BusinessInfo businessInfo;
    private final TaskCallback callback;

    public RecommendationFetchTask(Activity activity, String productId, String variantSku, BusinessInfo businessInfo, TaskCallback callback) {
        this.activity = activity;
        this.productId = productId;
        this.variantSku = variantSku;
        this.businessInfo = businessInfo;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            ProductDetailsForRecommendation baseProduct = new ProductDetailsForRecommendation();
            baseProduct.setProductId(productId);
            // The SKU goes into the variant id field; the detail-page request in
            // RecommendationTask leaves this field unset.
            baseProduct.setVariantId(variantSku);
            List<ProductDetailsForRecommendation> baseProducts = new ArrayList<>();
            baseProducts.add(baseProduct);
            RecommendationRequest request = new RecommendationRequest();
            request.setBaseProductList(baseProducts);
            // Store abc gives cloverServicesUrl followed by /business/abc/recommendations/cart.
            responseObject = RecommendationTask.post(activity, businessInfo, "cart", request, ProductRecommendationResponse.class);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // With no callback the result is dropped.
        if (callback != null) {
            callback.onTaskCompleted(result);
        }
    }
}
