package app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.RewardsResponse;

import app.checkout.TaskCallback;

/**
 * Fetches the consumer's stamp cards and reward campaigns for a store. The callback receives a
 * RewardsResponse, an ErrorResponse, or null when the request failed.
 */
public class RewardsFetchTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "RewardsFetchTask";
    private static final String REWARDS_PATH = "/business/%s/rewards/stamp-cards";

    private final Activity activity;
    private final String storeId;
    private final String authToken;
    private final TaskCallback callback;

    public RewardsFetchTask(Activity activity, String storeId, String authToken, TaskCallback callback) {
        this.activity = activity;
        this.storeId = storeId;
        this.authToken = authToken;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String path = String.format(REWARDS_PATH, storeId);
            Log.d(TAG, "Sending Request To [" + path + "]");
            responseObject = new RestClient(activity).getObjectWithAuthorization(path, authToken, RewardsResponse.class);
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
