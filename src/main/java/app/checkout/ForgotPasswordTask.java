/*
 * Requests an account-recovery email for the given address and reports the outcome. On a
 * ForgotPasswordActivity host it swaps the submit button for a progress circle during the request
 * and opens ForgotPasswordSuccessActivity on success. On any other host it looks up a resend
 * layout, hides it when the request ends, and shows a short message instead. onPreExecute must run
 * before onPostExecute because it fills the view fields that updateLoadingViews reads.
 */
package app.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.ForgotPasswordActivity;
import io.jalrivik.basic.activity.ForgotPasswordSuccessActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.ForgotPasswordErrorResponse;
import io.jalrivik.basic.rest.response.ForgotPasswordResponse;

import app.util.AppPreferences;

public class ForgotPasswordTask extends AsyncTask<String, Activity, Object> {
    private Activity activity;
    private String email;
    private ProgressBar progressBar;
    private Button submitButton;
    private LinearLayout resendLayout;

    public ForgotPasswordTask(Activity activity, String str) {
        this.activity = activity;
        this.email = str;
    }

    /**
     * On ForgotPasswordActivity the circle hides and the button returns; on other hosts the resend
     * layout is hidden.
     */
    private void updateLoadingViews() {
        if (this.activity instanceof ForgotPasswordActivity) {
            this.progressBar.setVisibility(8);
            this.submitButton.setVisibility(0);
            return;
        }
        this.resendLayout.setVisibility(8);
    }

    @Override
    protected Object doInBackground(String... strArr) {
        // The app id comes from the internal_app_id string resource, and the email goes into the
        // path as given.
        String string = this.activity.getString(R.string.internal_app_id);
        try {
            return new RestClient(this.activity).getRecoverObject(String.format("/business/%s/user/recover/channels/email/%s", string, this.email));
        } catch (Exception e) {
            Log.e("Failed to get Response", e.getMessage());
            // Any exception gives null, which ends in the generic recovery-error message.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // Views are reset before any branch, so every outcome, including the silent returns, ends
        // the loading state.
        updateLoadingViews();
        if (obj != null) {
            if (obj instanceof ForgotPasswordResponse) {
                // Only the exact message "Success" counts; any other message returns with no
                // feedback.
                if (!((ForgotPasswordResponse) obj).getMessage().equals("Success")) {
                    return;
                }
                Activity activity = this.activity;
                if (activity instanceof ForgotPasswordActivity) {
                    Intent startIntent = new Intent(this.activity, ForgotPasswordSuccessActivity.class);
                    // The address rides along under the recover_email extra.
                    startIntent.putExtra("recover_email", this.email);
                    this.activity.startActivity(startIntent);
                    return;
                } else {
                    AppPreferences.showShortMessage(activity.getString(R.string.forgot_password_send_email_success), this.activity);
                    return;
                }
            } else if (!(obj instanceof ForgotPasswordErrorResponse)) {
                return;
            } else {
                ForgotPasswordErrorResponse forgotPasswordErrorResponse = (ForgotPasswordErrorResponse) obj;
                String string = this.activity.getString(R.string.internal_error);
                String code = forgotPasswordErrorResponse.getCode();
                // Only E1101 maps to the not-found message; any other code, such as E1201, shows
                // internal_error.
                if (!code.equals("E1101")) {
                    AppPreferences.showShortMessage(string, this.activity);
                    return;
                }
                AppPreferences.showShortMessage(this.activity.getString(R.string.forgot_password_not_found_email_address), this.activity);
                return;
            }
        }
        // Reached only when the result is null.
        AppPreferences.showShortMessage(this.activity.getString(R.string.forgot_password_error_recover_accound), this.activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Activity activity = this.activity;
        if (activity instanceof ForgotPasswordActivity) {
            this.progressBar = (ProgressBar) activity.findViewById(R.id.progressCircle);
            this.submitButton = (Button) this.activity.findViewById(R.id.resetPasswordSubmitBtn);
            this.progressBar.setVisibility(0);
            this.submitButton.setVisibility(8);
            return;
        }
        // The resend layout is only looked up here; it is hidden later in updateLoadingViews.
        this.resendLayout = (LinearLayout) activity.findViewById(R.id.resendLayout);
    }
}
