/*
 * Sends a DELETE for one favourite of the preferred store on a background thread, then hands the
 * server's answer to the callback on the main thread. The path is built from the preferred store
 * id and the favourite's product id, and the request carries the stored user token. Any exception
 * is logged and turns into a null result.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteProduct;

import app.checkout.TaskCallback;
import app.util.AppPreferences;

/**
 * Removes one favourite on the server, by its product id. The callback receives the removed
 * ConsumerFavouriteProduct, an ErrorResponse, or null when the request failed; the caller then
 * updates the cache and the list.
 */
public class RemoveFavouriteTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "RemoveFavouriteTask";
    private static final String FAVOURITE_PATH = "/business/%s/favourites/%s";

    private final ConsumerFavouriteProduct favourite;
    private final Context context;
    private final TaskCallback callback;

    public RemoveFavouriteTask(ConsumerFavouriteProduct favourite, Context context, TaskCallback callback) {
        this.favourite = favourite;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            // Both ids are read when the task runs; a favourite without product info throws here,
            // so the callback gets null.
            String path = String.format(FAVOURITE_PATH, AppPreferences.getPreferredStore(context), favourite.getProductInfo().getId());
            Log.d(TAG, "Sending Request To [" + path + "]");
            responseObject = new RestClient(context).deleteWithAuthorization(path, AppPreferences.getUserToken(context), ConsumerFavouriteProduct.class);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The callback is optional; without one the result is dropped.
        if (callback != null) {
            callback.onTaskCompleted(result);
        }
    }
}
