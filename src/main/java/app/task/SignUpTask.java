package app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.OauthUserLoginRequest;
import io.jalrivik.basic.rest.response.SignUpResponse;

import app.checkout.TaskCallback;

/**
 * Exchanges a social provider token (Facebook) for an app account: the server signs the user in,
 * creating the account on first use. The callback receives a SignUpResponse, an ErrorResponse, or
 * null when the request failed.
 */
public class SignUpTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "SignUpTask";
    private static final String OAUTH_LOGIN_PATH = "/business/%s/user/oauth/login";

    private final OauthUserLoginRequest request;
    private final Activity activity;
    private final TaskCallback callback;

    public SignUpTask(OauthUserLoginRequest request, Activity activity, TaskCallback callback) {
        this.request = request;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String path = String.format(OAUTH_LOGIN_PATH, activity.getString(R.string.internal_app_id));
            Log.d(TAG, "Sending Request To [" + path + "]");
            responseObject = new RestClient(activity).postObject(path, request, SignUpResponse.class);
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
