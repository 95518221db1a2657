/*
 * Asks the server whether a custom delivery location is acceptable and hands the outcome to a
 * callback. onPreExecute shows the given layout. doInBackground posts the request to the preferred
 * store's checkLocation endpoint with the signed-in user's token. onPostExecute passes the
 * response, or null after any failure, to the callback on the main thread.
 */
package app.checkout;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.CustomDeliveryValidationResponse;
import io.jalrivik.basic.rest.request.CustomDeliveryValidationRequest;

import app.util.AppPreferences;

import fragment.CustomDeliveryFragment;

@Deprecated
public class CustomDeliveryValidationTask extends AsyncTask<String, Activity, Object> {
    /**
     * Log entries are tagged with CustomDeliveryFragment's simple name, not this class's name.
     */
    private static final String LOG_TAG = CustomDeliveryFragment.class.getSimpleName();
    private Context context;
    private CustomDeliveryValidationRequest request;
    private TaskCallback callback;
    private LinearLayout layout;

    public CustomDeliveryValidationTask(Context context, CustomDeliveryValidationRequest request, TaskCallback callback, LinearLayout layout) {
        this.context = context;
        this.request = request;
        this.callback = callback;
        this.layout = layout;
    }

    @Override
    protected Object doInBackground(String... params) {
        CustomDeliveryValidationResponse response = null;
        try {

            String accessToken = AppPreferences.getUserToken(context);

            String storeId = AppPreferences.getPreferredStore(context);

            String checkLocationEP = String.format("/business/%s/purchases/checkLocation", storeId);

            RestClient restClient = new RestClient(context);

            response = (CustomDeliveryValidationResponse) restClient.postObjectWithAuthorization(
                    checkLocationEP,
                    accessToken,
                    request,
                    CustomDeliveryValidationResponse.class
            );

        } catch (Exception e) {
            // The failure is only logged, so in that case the callback receives null.
            Log.e(LOG_TAG, "Error Occurred while getting custom delivery location : " + e.getMessage());
        }

        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // This task never hides the layout again.
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        callback.onTaskCompleted(o);

    }
}
