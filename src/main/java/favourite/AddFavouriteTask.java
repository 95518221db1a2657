/*
 * Sends the favourite request on a background thread and hands the outcome to the callback on the
 * UI thread. doInBackground builds a store-scoped path, posts the request with the stored user
 * token and returns the client's result; onPostExecute forwards that value unchanged.
 */
package favourite;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteProduct;
import io.jalrivik.basic.rest.request.ConsumerFavouriteProductRequest;

import app.checkout.TaskCallback;
import app.util.AppPreferences;

/**
 * Saves a cart line (product, variant and add-ons) as a favourite of the signed-in consumer. The
 * callback receives the saved ConsumerFavouriteProduct, an ErrorResponse, or null when the request
 * failed; the caller caches a saved favourite.
 */
public class AddFavouriteTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "AddFavouriteTask";
    /**
     * The %s is filled with the preferred store from AppPreferences, so the favourite is saved
     * under the currently chosen store.
     */
    private static final String FAVOURITES_PATH = "/business/%s/favourites";

    private final ConsumerFavouriteProductRequest request;
    private final Context context;
    private final TaskCallback callback;

    public AddFavouriteTask(ConsumerFavouriteProductRequest request, Context context, TaskCallback callback) {
        this.request = request;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String path = String.format(FAVOURITES_PATH, AppPreferences.getPreferredStore(context));
            Log.d(TAG, "Sending Request To [" + path + "]");
            responseObject = new RestClient(context).postObjectWithAuthorization(path, AppPreferences.getUserToken(context), request,
                    ConsumerFavouriteProduct.class);
        } catch (Exception e) {
            // Any exception is only logged; responseObject then stays null, which the callback
            // reads as a failed request.
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A null callback is allowed; the result is then simply dropped.
        if (callback != null) {
            callback.onTaskCompleted(result);
        }
    }
}
