/*
 * Asks the server to send a password to the given email and, on success, opens SignInActivity with
 * the address in the RECOVERY_EMAIL extra. The progress circle and submit button are looked up and
 * swapped only when the host is ForgotPasswordV2Activity; on other hosts those fields stay null
 * and are never touched. doInBackground turns an exception into false, so onPostExecute only
 * chooses between the sign-in screen and the recovery-error message.
 */
package app.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.ForgotPasswordV2Activity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.rest.RestClient;

import app.util.AppPreferences;

public class ForgotPasswordV2Task extends AsyncTask<String, Activity, Boolean> {
    private Activity activity;
    private String email;
    private ProgressBar progressBar;
    private Button submitButton;

    public ForgotPasswordV2Task(Activity activity, String str) {
        this.activity = activity;
        this.email = str;
    }

    private void updateLoadingViews() {
        if (this.activity instanceof ForgotPasswordV2Activity) {
            this.progressBar.setVisibility(8);
            this.submitButton.setVisibility(0);
        }
    }

    @Override
    protected Boolean doInBackground(String... strArr) {
        String string = this.activity.getString(R.string.internal_app_id);
        boolean z = false;
        try {
            // The boolean from getRecoverObjectV2 is boxed; with the catch below returning false,
            // this method never hands null to onPostExecute.
            return Boolean.valueOf(new RestClient(this.activity).getRecoverObjectV2(String.format("/business/%s/user/sendPassword/channels/email/%s", string, this.email)));
        } catch (Exception e) {
            Log.e("Failed to get Response", e.getMessage());
            return z;
        }
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        super.onPostExecute(bool);
        updateLoadingViews();
        // true opens sign-in; false, from a refusal or an exception, shows
        // forgot_password_error_recover_accound.
        if (bool.booleanValue()) {
            Intent intent = new Intent(this.activity, SignInActivity.class);
            intent.putExtra("RECOVERY_EMAIL", this.email);
            this.activity.startActivity(intent);
            return;
        }
        AppPreferences.showShortMessage(this.activity.getString(R.string.forgot_password_error_recover_accound), this.activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Activity activity = this.activity;
        if (activity instanceof ForgotPasswordV2Activity) {
            this.progressBar = (ProgressBar) activity.findViewById(R.id.progressCircle);
            this.submitButton = (Button) this.activity.findViewById(R.id.resetPasswordSubmitBtn);
            this.progressBar.setVisibility(0);
            this.submitButton.setVisibility(8);
        }
    }
}
