package app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.request.JsonPatch;

import app.checkout.TaskCallback;

import java.util.List;

/**
 * Sends the profile fields a social sign-in left empty as JSON Patch replace operations on one
 * user. The callback receives the updated ConsumerUserEntry, an ErrorResponse, or null when the
 * request failed.
 */
public class SocialUserUpdateTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "SocialUserUpdateTask";
    private static final String UPDATE_DETAILS_PATH = "/business/%s/user/update-details/%s";

    private final String businessId;
    private final String userId;
    private final List<JsonPatch> fields;
    private final Activity activity;
    private final TaskCallback callback;

    public SocialUserUpdateTask(String businessId, String userId, List<JsonPatch> fields,
                                Activity activity, TaskCallback callback) {
        this.businessId = businessId;
        this.userId = userId;
        this.fields = fields;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String path = String.format(UPDATE_DETAILS_PATH, businessId, userId);
            Log.d(TAG, "Sending Request To [" + path + "]");
            responseObject = new RestClient(activity).putObject(path, fields, ConsumerUserEntry.class);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskCompleted(result);
        }
    }
}
