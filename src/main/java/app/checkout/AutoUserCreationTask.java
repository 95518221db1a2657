/*
 * Creates a user account in the background and, on success, stores the returned token and account
 * and opens the main screen. onPreExecute looks up the loading view, button set, progress circle
 * and loading text from the activity and switches them to the loading state. doInBackground builds
 * a sign-up request, attaching the stored push token as a notification channel when there is one,
 * and posts it to the app's user-create endpoint. onPostExecute then acts on the result on the UI
 * thread, relying on the view fields that onPreExecute filled, which AsyncTask runs first on
 * execute.
 */
package app.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.ConsumerNotificationChannel;
import io.jalrivik.basic.rest.request.SignUpRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.SignUpResponse;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class AutoUserCreationTask extends AsyncTask<String, Activity, Object> {
    /**
     * Supplies the context for preferences, REST calls, string resources and view lookups, and is
     * the screen finished on success.
     */
    Activity activity;
    /**
     * These four view fields stay null until onPreExecute looks them up.
     */
    LinearLayout buttonSet;
    LinearLayout loadingView;
    TextView loadingText;
    ProgressBar progressBar;

    public AutoUserCreationTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(String... strArr) {
        List<ConsumerNotificationChannel> consumerNotificationChannels;
        SignUpRequest signUpRequest = new SignUpRequest();
        signUpRequest.setFirstName("");
        signUpRequest.setLastName("");
        signUpRequest.setUsername("");
        signUpRequest.setPassword("");
        signUpRequest.setMsisdn("");
        // An empty stored token leaves the channel list null; a non-empty one becomes a
        // one-element channel list.
        String gcmToken = AppPreferences.getGcmToken(this.activity);
        if (!gcmToken.isEmpty()) {
            consumerNotificationChannels = new ArrayList<>();
            consumerNotificationChannels.add(new ConsumerNotificationChannel(gcmToken));
        } else {
            consumerNotificationChannels = null;
        }
        Object obj = null;
        // Only a non-empty list passes, so setConsumerNotificationChannels is never called when no
        // token is stored.
        if (!(consumerNotificationChannels == null || consumerNotificationChannels.isEmpty())) {
            signUpRequest.setConsumerNotificationChannels(consumerNotificationChannels);
        }
        try {
            // The path is built from the internal_app_id string resource; the result is either a
            // SignUpResponse or, as onPostExecute assumes, an ErrorResponse.
            obj = new RestClient(this.activity).postObject(String.format("/business/%s/user/create", this.activity.getString(R.string.internal_app_id)), signUpRequest, SignUpResponse.class);
        } catch (Exception e) {
            // Any exception leaves obj null, which onPostExecute turns into the generic error
            // text.
            Log.d("AutoUserCreationAsyncTask", e.getMessage(), e.fillInStackTrace());
        }
        Log.d("JSON", "JSON object recieved in Async Task  \n >> " + obj);
        return obj;
    }

    @Override
    protected void onPostExecute(Object obj) {
        String string;
        super.onPostExecute(obj);
        if (obj != null) {
            // Any non-null result that is not a SignUpResponse is cast to ErrorResponse.
            if (!(obj instanceof SignUpResponse)) {
                ErrorResponse errorResponse = (ErrorResponse) obj;
                // E1201 shows the server's own details, E1102 shows the login_E1002 string, and
                // other codes show the internal error. On these paths the loading view is hidden
                // and the button set is shown again.
                this.loadingView.setVisibility(8);
                this.buttonSet.setVisibility(0);
                if (errorResponse.getCode().equals("E1201")) {
                    string = errorResponse.getAdditionalErrorDetails();
                } else if (!errorResponse.getCode().equals("E1102")) {
                    AppPreferences.showInternalError(this.activity);
                    return;
                } else {
                    string = this.activity.getString(R.string.login_E1002);
                }
                AppPreferences.showShortMessage(string, this.activity);
                return;
            }
            SignUpResponse signUpResponse = (SignUpResponse) obj;
            Log.d("AutoUserCreationAsyncTask", "Sign Up Token Received");
            // A SignUpResponse with a null token falls through to the same error text as a null
            // result.
            if (signUpResponse.getToken() != null) {
                AppPreferences.setUserToken(this.activity, signUpResponse.getToken());
                AppPreferences.setUserAccountDetails(this.activity, signUpResponse.getAccount());
                Intent intent = new Intent(this.activity, MainActivity.class);
                // The current activity is finished so it does not stay on the back stack beneath
                // the main screen.
                this.activity.finish();
                this.activity.startActivity(intent);
                return;
            }
        } else {
            Log.d("AutoUserCreationAsyncTask", "Error occurred Auto User Creation Aync Task");
        }
        // Reached for a null result or a tokenless response: the progress circle goes (8 is GONE)
        // and the text becomes the error string, while the loading view stays shown and the
        // buttons stay hidden.
        this.progressBar.setVisibility(8);
        this.loadingText.setText(this.activity.getString(R.string.standalone_starter_screen_error_500));
    }

    @Override
    protected void onPreExecute() {
        this.loadingView = (LinearLayout) this.activity.findViewById(R.id.businessLoadingView);
        this.buttonSet = (LinearLayout) this.activity.findViewById(R.id.buttonSet);
        this.progressBar = (ProgressBar) this.activity.findViewById(R.id.progressCircle);
        this.loadingText = (TextView) this.activity.findViewById(R.id.loadingViewText);
        // 0 is VISIBLE and 8 is GONE, so the loading view, text and circle show and the buttons
        // hide until onPostExecute decides.
        this.loadingView.setVisibility(0);
        this.loadingText.setText(this.activity.getString(R.string.standalone_starter_screen_loading_product_data));
        this.progressBar.setVisibility(0);
        this.buttonSet.setVisibility(8);
    }
}
