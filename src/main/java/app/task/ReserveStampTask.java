package app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.ReserveStampRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.ReserveStampResponse;

import app.checkout.TaskCallback;
import app.util.AppPreferences;

/**
 * Reserves a completed stamp card's reward items so they can go into the cart for free. The
 * callback receives a ReserveStampResponse or an ErrorResponse; a failed request is reported as an
 * ErrorResponse too (code NE-E-3001), because callers restore their buttons only for one.
 */
public class ReserveStampTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "ReserveStampTask";
    private static final String RESERVE_PATH = "/business/%s/rewards/stamp-cards/reserve";

    private final String authToken;
    private final Activity activity;
    private final ReserveStampRequest request;
    private final TaskCallback callback;

    public ReserveStampTask(String authToken, Activity activity, ReserveStampRequest request, TaskCallback callback) {
        this.authToken = authToken;
        this.activity = activity;
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String path = String.format(RESERVE_PATH, AppPreferences.getPreferredStore(activity));
            Log.d(TAG, "Sending Request To [" + path + "]");
            responseObject = new RestClient(activity).postObjectWithAuthorization(path, authToken, request, ReserveStampResponse.class);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (result == null) {
            result = networkError();
        }
        if (callback != null) {
            callback.onTaskCompleted(result);
        }
    }

    private ErrorResponse networkError() {
        ErrorResponse error = new ErrorResponse();
        error.setCode("NE-E-3001");
        error.setMessage(activity.getString(R.string.network_error_no_internet));
        return error;
    }
}
