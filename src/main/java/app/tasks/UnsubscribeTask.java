package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.TopicUnsubscriptionContent;
import io.jalrivik.basic.rest.response.TopicsResponse;

import app.checkout3.TaskCallback;
import app.util.AppConstants;
import app.util.AppPreferences;

import java.util.HashMap;

/**
 * Unsubscribes the user from a notification topic on the notification service, with the same
 * service and headers as the inbox task. The callback receives the updated TopicsResponse, an
 * ErrorResponse, or null when the request failed.
 */
public class UnsubscribeTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "UnsubscribeTask";
    private static final String UNSUBSCRIBE_PATH = "/notifications/v1/topics/unsubscribe";

    private final Context context;
    private final TopicUnsubscriptionContent content;
    private final String authToken;
    private final TaskCallback callback;

    public UnsubscribeTask(Context context, TopicUnsubscriptionContent content, String authToken, TaskCallback callback) {
        this.context = context;
        this.content = content;
        this.authToken = authToken;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            HashMap<String, String> headerParams = new HashMap<>();
            String systemUserId = AppPreferences.getNotificationsSystemUserId(context);
            if (systemUserId != null && !systemUserId.equals("")) {
                headerParams.put("X-System-User-Id", systemUserId);
            }
            String url = AppConstants.cloverServicesFallbackUrl + UNSUBSCRIBE_PATH;
            Log.d(TAG, "Sending Request To [" + url + "]");
            responseObject = new RestClient(context).postWithCustomHeaderParams(url, authToken == null ? "" : authToken, headerParams, content,
                    TopicsResponse.class);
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
