package app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.CancelReserveStampRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;

import app.checkout.TaskCallback;
import app.util.AppPreferences;

/**
 * Cancels a stamp card reward reservation, which gives the reward back to the card. The server
 * answers 204, reported to the callback as a plain non-null Object; a refusal is an ErrorResponse.
 * Callers take anything but an ErrorResponse as success, so a failed request is reported as an
 * ErrorResponse (code NE-E-3001) and never as null.
 */
public class CancelReserveTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "CancelReserveTask";
    private static final String CANCEL_PATH = "/business/%s/rewards/stamp-cards/reserve/cancel";

    private final String authToken;
    private final Activity activity;
    private final CancelReserveStampRequest request;
    private final TaskCallback callback;

    public CancelReserveTask(String authToken, Activity activity, CancelReserveStampRequest request, TaskCallback callback) {
        this.authToken = authToken;
        this.activity = activity;
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String path = String.format(CANCEL_PATH, AppPreferences.getPreferredStore(activity));
            Log.d(TAG, "Sending Request To [" + path + "]");
            responseObject = new RestClient(activity).postObjectEmptyResponseWithAuthorization(path, authToken, request);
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
