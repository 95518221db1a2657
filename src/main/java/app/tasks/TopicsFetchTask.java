package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.GetTopicsBusiness;
import io.jalrivik.basic.rest.response.TopicListResponse;

import app.checkout3.TaskCallback;
import app.util.AppConstants;
import app.util.AppPreferences;

import java.util.HashMap;

/**
 * Loads the app's notification topics and the customer's subscriptions from the notification
 * service, with the same service and headers as the inbox task. The callback receives a
 * TopicListResponse, an ErrorResponse, or null when the request failed.
 */
public class TopicsFetchTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "TopicsFetchTask";
    private static final String TOPICS_PATH = "/notifications/v1/topics";

    private final Context context;
    private final GetTopicsBusiness content;
    private final String authToken;
    private final TaskCallback callback;

    public TopicsFetchTask(Context context, GetTopicsBusiness content, String authToken, TaskCallback callback) {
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
            String url = AppConstants.cloverServicesFallbackUrl + TOPICS_PATH;
            Log.d(TAG, "Sending Request To [" + url + "]");
            responseObject = new RestClient(context).postWithCustomHeaderParams(url, authToken == null ? "" : authToken, headerParams, content,
                    TopicListResponse.class);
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
