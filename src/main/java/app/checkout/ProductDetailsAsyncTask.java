/*
 * Fetches one product from the preferred store in the background, then on the main thread always
 * hides the loading view and either hides the description section or stores the new description in
 * the cache and shows its rendered text. doInBackground returns the response, or null when the
 * request throws, and onPostExecute decides what to show from the type of that result. The section
 * is shown only when both the raw description and its rendered plain text are non-empty.
 */
package app.checkout;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import html.HtmlTagHandler;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.ProductResponse;

import app.melvitro.BusinessCacheHelper;
import app.util.AppPreferences;

/**
 * Loads the full description of a product whose cached description was cut short, stores it in
 * the cache and shows it. While it runs the caller shows descriptionLoadingView. A failed load
 * hides the description section, as an empty description does.
 */
public class ProductDetailsAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "ProductDetailsAsyncTask";
    /**
     * The first slot takes the store id and the second the product id, so store "12" and product
     * "p7" give "/business/12/products/p7".
     */
    private static final String PRODUCT_PATH = "/business/%s/products/%s";

    private final Activity activity;
    private final String productId;
    private final LinearLayout descriptionLoadingView;
    private final LinearLayout descriptionView;
    private final TextView descriptionTextView;
    private final BusinessCacheHelper productRepository;

    public ProductDetailsAsyncTask(Activity activity, String productId, LinearLayout descriptionLoadingView, LinearLayout descriptionView,
                                   TextView descriptionTextView, BusinessCacheHelper productRepository) {
        this.activity = activity;
        this.productId = productId;
        this.descriptionLoadingView = descriptionLoadingView;
        this.descriptionView = descriptionView;
        this.descriptionTextView = descriptionTextView;
        this.productRepository = productRepository;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String path = String.format(PRODUCT_PATH, AppPreferences.getPreferredStore(activity), productId);
            Log.d(TAG, "Sending Request To [" + path + "]");
            responseObject = new RestClient(activity).getObject(path, ProductResponse.class);
        } catch (Exception e) {
            // A failure is only logged, and null goes on to onPostExecute, which hides the
            // description section.
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // This is done before any other check, so the loading view also goes away after a failed
        // request.
        descriptionLoadingView.setVisibility(View.GONE);
        // Null, or any result type other than ProductResponse, counts as no description.
        String description = result instanceof ProductResponse ? ((ProductResponse) result).getDescription() : null;
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
            return;
        }
        // The cache is updated on the main thread, the thread its Realm belongs to.
        if (productRepository != null && productRepository.getProductCache(productId) != null) {
            // Only a product that already has a cache entry is updated; a product with no entry is
            // not added to the cache.
            productRepository.updateProductDescription(productId, description);
        }
        // There is no image getter, so images in the HTML are not loaded; HtmlTagHandler handles
        // the tags that fromHtml does not know.
        Spanned htmlDescription = Html.fromHtml(description, null, new HtmlTagHandler());
        // The cache keeps the raw HTML, but only trimmed plain text is shown. Markup with no text,
        // such as "<p> </p>", gives "" and hides the section.
        String text = htmlDescription.toString().trim();
        if (text.isEmpty()) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionTextView.setText(text);
            descriptionView.setVisibility(View.VISIBLE);
        }
    }
}
