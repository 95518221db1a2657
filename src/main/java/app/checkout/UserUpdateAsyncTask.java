/*
 * Sends a JSON Patch that replaces the user's lastAccessedDate with an empty string and hands the
 * server's reply to a callback. The context is held weakly: if it is gone when the background work
 * runs, no request is made and the callback receives null. Any exception also yields null.
 */
package app.checkout;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.request.JsonPatch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserUpdateAsyncTask extends AsyncTask<String, Activity, Object> {
    /**
     * Held weakly so a pending task does not keep the activity alive.
     */
    private final WeakReference<Context> contextRef;
    private String logTag = UserUpdateAsyncTask.class.getSimpleName();
    private final String businessId;
    private final String userId;
    private final TaskCallback callback;

    public UserUpdateAsyncTask(String businessId,
                               String userId, Context activityRef, TaskCallback callback) {
        this.businessId = businessId;
        this.userId = userId;
        this.contextRef = new WeakReference<>(activityRef);
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        List<JsonPatch> fields = new ArrayList<>();
        fields.add(new JsonPatch("replace", "/lastAccessedDate",""));//patch for updating last accessed date
        Object responseObject = null;
        try {
            var context = contextRef.get();
            if(context!=null) {
                var restClient = new RestClient(context);
                // For example, business 12 and user 7 give /business/12/user/update-details/7.
                responseObject = restClient.putObject(String.format("/business/%s/user/update-details/%s", businessId, userId),
                        fields, ConsumerUserEntry.class);
            }
        } catch (Exception e) {
            Log.d(logTag, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    /**
     * Runs on the UI thread. callback must be non-null, and it receives the response or null.
     */
    @Override
    protected void onPostExecute(Object response) {
        super.onPostExecute(response);
        callback.onTaskCompleted(response);
    }
}
