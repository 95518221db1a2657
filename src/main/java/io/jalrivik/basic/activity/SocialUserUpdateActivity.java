/*
 * Collects whichever of email and mobile number the stored social account lacks, sends them as
 * JSON Patch "replace" operations through SocialUserUpdateTask, and finishes the sign-in from the
 * task callback. onCreate loads the token and stored account into fields that the submit handler
 * and completeSignIn rely on later, and it sets which input areas are shown. That visibility then
 * decides both the validation and which patch operations are built. onTaskCompleted restores the
 * form and acts on the response type, and Back or a failed start drops the stored account and
 * returns to the welcome screen.
 */
package io.jalrivik.basic.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.rest.request.JsonPatch;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.checkout.TaskCallback;
import app.task.SocialUserUpdateTask;
import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile completion after a social (Facebook) sign-in that gave no email or no mobile number.
 * FacebookLoginHelper has stored the account but not its token, which arrives here as
 * SOCIAL_OAUTH_USER_TOKEN_INTENT. Only the missing fields are asked for; once the server has them
 * the token is saved and the user carries on as after sign-up.
 */
public class SocialUserUpdateActivity extends BaseJalrivikActivity implements TaskCallback {

    private static final String TAG = "SocialUserUpdateActivity";

    /**
     * Held only in memory until completeSignIn or the nothing-missing path saves it; it stays null
     * until onCreate reads the extra.
     */
    private String oauthToken;
    /**
     * The stored SessionAccount, changed in place by completeSignIn and then written back;
     * navigateAfterUpdate reads its verified flags.
     */
    private SessionAccount account;

    private LinearLayout emailArea;
    private LinearLayout msisdnArea;
    private EditText emailInput;
    private EditText msisdnInput;
    private Button submitButton;
    private ProgressBar progressBar;

    /**
     * Uses emailInput and msisdnInput, so it must run after those fields are looked up in
     * onCreate, or the light branch fails on null.
     */
    private void applyBackground() {
        ImageView backgroundImage = (ImageView) findViewById(R.id.social_update_screen_background);
        LinearLayout layout = (LinearLayout) findViewById(R.id.social_update_screen_layout);
        if (getResources().getString(R.string.starter_screen_background).equals("light")) {
            int textColor = ContextCompat.getColor(this, R.color.light_theme_text_color);
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.sign_up_screen_background_color));
            ((TextView) findViewById(R.id.socialUpdateHeaderText)).setTextColor(textColor);
            ((TextView) findViewById(R.id.socialUpdateNoteText)).setTextColor(textColor);
            ((TextView) findViewById(R.id.socialUpdateEmailLabel)).setTextColor(textColor);
            ((TextView) findViewById(R.id.socialUpdateMsisdnLabel)).setTextColor(textColor);
            // Drawable alpha runs from 0 (clear) to 255 (opaque); the level comes from a resource
            // integer so it can vary by theme.
            emailInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            emailInput.setTextColor(textColor);
            msisdnInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            msisdnInput.setTextColor(textColor);
            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg_light, backgroundImage);
        } else {
            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg, backgroundImage);
        }
    }

    private void showForm() {
        submitButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hiding the button while the task runs stops a second submit from starting another update.
     */
    private void showProgress() {
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves without a usable session: the stored account of the unfinished sign-in is dropped
     * and the welcome screen, which the Facebook flow finished, is opened again.
     */
    private void abandonSocialSignIn() {
        // With the account cleared, reopening this screen fails the null check in onCreate and
        // abandons again.
        AppPreferences.setUserAccountDetails(this, null);
        Intent intent = new Intent(this, StarterActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Same order as after sign-up: mobile verification first, then email verification, then the
     * store list (multi-store) or the main screen.
     */
    private void navigateAfterUpdate() {
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(this);
        Intent intent;
        // With no business info both verification steps are skipped, so only the multi-store flag
        // decides the target.
        if (businessInfo != null && businessInfo.isConsumerMsisdnVerificationEnabled() && !account.isMsisdnVerified()) {
            intent = new Intent(this, MobileNumberVerificationActivity.class);
            intent.putExtra("MSISDN", account.getMsisdn());
        } else if (businessInfo != null && businessInfo.isConsumerEmailVerificationEnabled() && !account.isEmailVerified()) {
            intent = new Intent(this, EmailVerificationActivity.class);
            intent.putExtra("EMAIL", account.getUsername());
        } else if (AppPreferences.isMultiStoreBusiness(getApplicationContext())) {
            intent = new Intent(this, BusinessStoresActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        finish();
        startActivity(intent);
    }

    /**
     * The stored account takes the server's values; the session token is saved only now, so the
     * user counts as signed in only with a complete profile.
     */
    private void completeSignIn(ConsumerUserEntry entry) {
        // The account is updated before navigateAfterUpdate because that method decides from these
        // flags. For example, entry.isMsisdnVerified() false while the business requires mobile
        // verification leads to MobileNumberVerificationActivity.
        account.setEmail(entry.getEmail());
        account.setMsisdn(entry.getMsisdn());
        account.setEmailVerified(entry.isEmailVerified());
        account.setMsisdnVerified(entry.isMsisdnVerified());
        AppPreferences.setUserAccountDetails(this, account);
        AppPreferences.setEmailVerified(this, entry.isEmailVerified());
        AppPreferences.setMobileNumberVerified(this, entry.isMsisdnVerified());
        // Saved last, after the account and flags, so that a stored token always sits beside the
        // updated profile.
        AppPreferences.setUserToken(this, oauthToken);
        navigateAfterUpdate();
    }

    /**
     * Codes and messages as for the social sign-in itself: E1201 shows the server's own detail
     * text, other known codes map to local strings.
     */
    private void showUpdateError(ErrorResponse errorResponse) {
        // Switching on a null String throws NullPointerException, so a missing code becomes "" and
        // ends in the default message.
        String code = errorResponse.getCode() != null ? errorResponse.getCode() : "";
        switch (code) {
            case "E1201":
                showErrorMessage(errorResponse.getAdditionalErrorDetails());
                break;
            case "E1102":
                emailInput.requestFocus();
                emailInput.setError(getString(R.string.already_have_account));
                break;
            case "E1103":
                msisdnInput.requestFocus();
                msisdnInput.setError(getString(R.string.msisdn_already_exists));
                break;
            case "E1114":
                msisdnInput.requestFocus();
                msisdnInput.setError(getString(R.string.msisdn_invalid));
                break;
            default:
                showErrorMessage(getString(R.string.sign_up_default_error_message));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_user_update_screen);

        // The portrait lock applies only below Android 8.0 (API 26); newer versions keep the
        // orientation from the manifest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        emailArea = (LinearLayout) findViewById(R.id.socialUpdateEmailArea);
        msisdnArea = (LinearLayout) findViewById(R.id.socialUpdateMsisdnArea);
        emailInput = (EditText) findViewById(R.id.socialUpdateEmailEditText);
        msisdnInput = (EditText) findViewById(R.id.socialUpdateMsisdnEditText);
        submitButton = (Button) findViewById(R.id.socialUpdateSubmitBtn);
        progressBar = (ProgressBar) findViewById(R.id.progressCircle);
        // Must come after the field lookups above, because it styles the two inputs.
        applyBackground();

        oauthToken = getIntent().getStringExtra("SOCIAL_OAUTH_USER_TOKEN_INTENT");
        account = AppPreferences.getUserAccountDetails(this);
        // Both come from FacebookLoginHelper; without them there is no sign-in to complete.
        if (TextUtils.isEmpty(oauthToken) || account == null) {
            AppPreferences.showInternalError(this);
            abandonSocialSignIn();
            return;
        }

        // An area is shown only when the stored value is null or empty. An account with an email
        // but no mobile number shows only the mobile field. This visibility is the only record of
        // which fields still need to be collected.
        emailArea.setVisibility(TextUtils.isEmpty(account.getEmail()) ? View.VISIBLE : View.GONE);
        msisdnArea.setVisibility(TextUtils.isEmpty(account.getMsisdn()) ? View.VISIBLE : View.GONE);

        // Tapping a field clears the error that validation or showUpdateError put on it.
        emailInput.setOnClickListener(v -> emailInput.setError(null));
        msisdnInput.setOnClickListener(v -> msisdnInput.setError(null));
    }

    @Override
    public void onBackPressed() {
        abandonSocialSignIn();
    }

    /**
     * Every shown field is required; the email must look like an address. Values are trimmed and
     * only the shown fields are sent.
     */
    public void onSocialUserUpdateSubmit(View view) {
        SignUpActivity.hideKeyboard(this);
        List<JsonPatch> fields = new ArrayList<>();

        // Email is checked before mobile number and the first failure returns, so only one field
        // error shows at a time.
        if (emailArea.getVisibility() == View.VISIBLE) {
            String email = emailInput.getText().toString().trim();
            if (email.isEmpty()) {
                emailInput.requestFocus();
                emailInput.setError(getString(R.string.signup_email_empty_error_message));
                return;
            }
            // Patterns.EMAIL_ADDRESS checks only the general form, so a well-formed address the
            // server refuses still comes back as an error code.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailInput.requestFocus();
                emailInput.setError(getString(R.string.social_update_email_invalid));
                return;
            }
            // Each shown field adds one "replace" operation on its JSON path; if both were missing
            // the patch carries two operations, email first.
            fields.add(new JsonPatch("replace", "/email", email));
        }
        if (msisdnArea.getVisibility() == View.VISIBLE) {
            String msisdn = msisdnInput.getText().toString().trim();
            // The mobile number is checked only for emptiness here; a bad format comes back from
            // the server as E1114.
            if (msisdn.isEmpty()) {
                msisdnInput.requestFocus();
                msisdnInput.setError(getString(R.string.signup_msisdn_empty_error_message));
                return;
            }
            fields.add(new JsonPatch("replace", "/msisdn", msisdn));
        }

        // Nothing was missing after all (the screen was reopened): the sign-in completes as is.
        if (fields.isEmpty()) {
            AppPreferences.setUserToken(this, oauthToken);
            navigateAfterUpdate();
            return;
        }

        // The spinner is shown before the task starts, so any callback that follows always finds
        // the form hidden.
        showProgress();
        // The account is identified by its username; the activity is passed for both of the last
        // two arguments, and as the TaskCallback it receives onTaskCompleted.
        new SocialUserUpdateTask(getString(R.string.internal_app_id), account.getUsername(), fields,
                this, this).execute("");
    }

    @Override
    public void onTaskCompleted(Object response) {
        // The form comes back first in every case so the user can retry after an error; on success
        // the screen finishes anyway.
        showForm();
        // A profile entry completes the sign-in. An ErrorResponse becomes a field or dialog error.
        // Anything else, null included, shows the generic internal error.
        if (response instanceof ConsumerUserEntry) {
            completeSignIn((ConsumerUserEntry) response);
        } else if (response instanceof ErrorResponse) {
            showUpdateError((ErrorResponse) response);
        } else {
            Log.d(TAG, "Error occurred in the social user update task");
            AppPreferences.showInternalError(this);
        }
    }
}
