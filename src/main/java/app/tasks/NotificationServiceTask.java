package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.Request;

import app.checkout.TaskCallback;
import app.util.AppConstants;
import app.util.AppPreferences;

import java.util.HashMap;

/**
 * Posts a request to the notification service, with the same service and headers as the inbox
 * task. The callback receives the parsed response, an ErrorResponse, or null when the request
 * failed.
 */
public class NotificationServiceTask extends AsyncTask<String, Activity, Object> {

    private final String tag;
    private final String path;
    private final Class responseClass;
    private final Context context;
    private final Request content;
    private final String authToken;
    private final TaskCallback callback;

    protected NotificationServiceTask(String tag, String path, Class responseClass, Context context, Request content,
                                      String authToken, TaskCallback callback) {
        this.tag = tag;
        this.path = path;
        this.responseClass = responseClass;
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
            String url = AppConstants.cloverServicesFallbackUrl + path;
            Log.d(tag, "Sending Request To [" + url + "]");
            responseObject = new RestClient(context).postWithCustomHeaderParams(url, authToken == null ? "" : authToken, headerParams, content,
                    responseClass);
        } catch (Exception e) {
            Log.d(tag, e.getMessage(), e.fillInStackTrace());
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
