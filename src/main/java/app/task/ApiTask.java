package app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteProduct;

import app.checkout.TaskCallback;
import app.util.AppPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fetches the signed-in consumer's favourites for the preferred store. The callback receives an
 * ArrayList of ConsumerFavouriteProduct, an ErrorResponse, or null when the request failed. On
 * anything but a list the loading overlay in rootView is hidden here, since the caller only hides
 * it for a list.
 */
public class ApiTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "ApiTask";
    private static final String FAVOURITES_PATH = "/business/%s/favourites";

    private final Activity activity;
    private final View rootView;
    private final TaskCallback callback;

    public ApiTask(Activity activity, View rootView, TaskCallback callback) {
        this.activity = activity;
        this.rootView = rootView;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String path = String.format(FAVOURITES_PATH, AppPreferences.getPreferredStore(activity));
            Log.d(TAG, "Sending Request To [" + path + "]");
            Type listType = new TypeToken<ArrayList<ConsumerFavouriteProduct>>() {
            }.getType();
            responseObject = new RestClient(activity).getArrayWithAuthorization(path, AppPreferences.getUserToken(activity), listType);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (!(result instanceof ArrayList) && rootView != null) {
            View loading = rootView.findViewById(R.id.loadingFavouriteLayout);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        }
        if (callback != null) {
            callback.onTaskCompleted(result);
        }
    }
}
