/*
 * Runs one Google sign-in round trip. initialize finds the separator, the button set and the
 * Google button, builds the sign-in client and binds the click to startSignIn. startSignIn hides
 * the social views and opens the account picker. handleActivityResult turns the picked account's
 * ID token into an OauthUserLoginRequest and runs SignUpTask with this object as its callback, so
 * onTaskCompleted then stores the account and navigates, or shows a message. Each failure path
 * calls showSocialLoginViews, so views hidden by startSignIn come back; initialize must run first,
 * since it sets the click listener.
 */
package app.social;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.SocialUserUpdateActivity;
import io.jalrivik.basic.rest.domain.ConsumerNotificationChannel;
import io.jalrivik.basic.rest.request.OauthUserLoginRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.SignUpResponse;

import app.checkout.TaskCallback;
import app.task.SignUpTask;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Wires the Google sign-in button on the host activity (R.id.googleSignIn) to Google Sign-In and
 * exchanges the Google ID token through SignUpTask, as FacebookLoginHelper does for Facebook. The
 * result routes home, or to the profile-completion screen when the account lacks an email or a
 * mobile number. The host must forward its onActivityResult to handleActivityResult.
 */
public class SyncManager implements TaskCallback {

    private static final String logTag = "SyncManager";
    /**
     * Request code of the Google account picker; other results reaching handleActivityResult are
     * ignored.
     */
    static final int GOOGLE_SIGN_IN_REQUEST = 9001;

    private final Activity activity;
    /**
     * Stays null when initialize finds no Google button or no web client id; startSignIn checks it
     * before use.
     */
    private GoogleSignInClient signInClient;
    /**
     * Either view may be null when the host layout lacks it, so the show and hide helpers check
     * before touching them.
     */
    private View socialSeparator;
    private View buttonSet;

    public static SyncManager create(Activity activity) {
        return new SyncManager(activity);
    }

    public SyncManager(Activity activity) {
        this.activity = activity;
    }

    private void hideSocialLoginViews() {
        if (socialSeparator != null) {
            socialSeparator.setVisibility(View.GONE);
        }
        if (buttonSet != null) {
            buttonSet.setVisibility(View.GONE);
        }
    }

    private void showSocialLoginViews() {
        if (socialSeparator != null) {
            socialSeparator.setVisibility(View.VISIBLE);
        }
        if (buttonSet != null) {
            buttonSet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Brings back the social views hidden by startSignIn, then shows the generic sign-up error
     * text.
     */
    private void showSignInFailed() {
        showSocialLoginViews();
        AppPreferences.showShortMessage(activity.getString(R.string.sign_up_default_error_message), activity);
    }

    /**
     * A multi-store business opens the store list so the user picks a store first; otherwise the
     * user goes straight to the main screen.
     */
    private void navigateToHome() {
        Intent navigation = AppPreferences.isMultiStoreBusiness(activity.getApplicationContext())
                ? new Intent(activity, BusinessStoresActivity.class)
                : new Intent(activity, MainActivity.class);
        // Finishing the sign-in screen first keeps Back from returning to it after a successful
        // login.
        activity.finish();
        activity.startActivity(navigation);
    }

    private void navigateToSocialUpdate(String token) {
        Intent intent = new Intent(activity, SocialUserUpdateActivity.class);
        // The sign-up token is handed to the profile-completion screen only through this extra; it
        // is not saved as the user token here.
        intent.putExtra("SOCIAL_OAUTH_USER_TOKEN_INTENT", token);
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * The Google client asks for an ID token for the backend's web client id. Without that id no
     * token can be had, so the button then only reports that sign-in failed.
     */
    public void initialize() {
        socialSeparator = activity.findViewById(R.id.socialSeparator);
        buttonSet = activity.findViewById(R.id.buttonSet);
        View googleButton = activity.findViewById(R.id.googleSignIn);
        // Without the button nothing is wired, so handleActivityResult never sees a Google request
        // from this screen.
        if (googleButton == null) {
            return;
        }
        String webClientId = activity.getString(R.string.google_sign_in_web_client_id);
        // With an empty id the listener is still set, but a click only reports failure.
        if (!TextUtils.isEmpty(webClientId)) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .requestEmail()
                    .build();
            signInClient = GoogleSignIn.getClient(activity, options);
        }
        googleButton.setOnClickListener(v -> startSignIn());
    }

    private void startSignIn() {
        if (signInClient == null) {
            Log.e(logTag, "Google sign-in has no web client id configured");
            showSignInFailed();
            return;
        }
        // The other login options stay hidden while the Google flow runs, as for Facebook.
        hideSocialLoginViews();
        // The picker's answer comes back through the host's onActivityResult with this request
        // code.
        activity.startActivityForResult(signInClient.getSignInIntent(), GOOGLE_SIGN_IN_REQUEST);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != GOOGLE_SIGN_IN_REQUEST) {
            return;
        }
        try {
            // getResult throws ApiException when Google reports a failure, so only a real account
            // reaches the next line.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                    .getResult(ApiException.class);
            String idToken = account != null ? account.getIdToken() : null;
            if (TextUtils.isEmpty(idToken)) {
                Log.d(logTag, "Google sign-in returned no ID token");
                showSignInFailed();
                return;
            }
            Log.d(logTag, "Google sign-in Success");
            OauthUserLoginRequest loginRequest = new OauthUserLoginRequest();
            loginRequest.setToken(idToken);
            loginRequest.setProvider(activity.getString(R.string.social_login_google));
            String gcmToken = AppPreferences.getGcmToken(activity);
            // The device's push token goes along as a notification channel only when one is
            // stored.
            if (!gcmToken.isEmpty()) {
                List<ConsumerNotificationChannel> channels = new ArrayList<>();
                channels.add(new ConsumerNotificationChannel(gcmToken));
                loginRequest.setConsumerNotificationChannels(channels);
            }
            // SignUpTask reports its outcome back to onTaskCompleted on this object.
            new SignUpTask(loginRequest, activity, this).execute("");
        } catch (ApiException e) {
            // Cancelling the account picker lands here too (status SIGN_IN_CANCELLED).
            Log.d(logTag, "Google sign-in failed, status " + e.getStatusCode());
            showSignInFailed();
        } catch (RuntimeException e) {
            // A failure of another kind reaches getResult wrapped as RuntimeExecutionException.
            Log.e(logTag, "Google sign-in failed", e);
            showSignInFailed();
        }
    }

    /**
     * Same outcome handling as FacebookLoginHelper: a token with a complete profile signs the
     * user in, a token with an incomplete one goes to profile completion unsaved.
     */
    @Override
    public void onTaskCompleted(Object response) {
        if (response instanceof SignUpResponse) {
            SignUpResponse signUpResponse = (SignUpResponse) response;
            // Both the token and the account are needed; a response missing either is shown as an
            // internal error.
            if (signUpResponse.getToken() != null && signUpResponse.getAccount() != null) {
                // The account details are saved in both branches, even when the profile is
                // incomplete.
                AppPreferences.setUserAccountDetails(activity, signUpResponse.getAccount());
                // For example, an account with an email but a null msisdn goes to profile
                // completion, and its token is not stored, so the user is not signed in yet.
                if (signUpResponse.getAccount().getMsisdn() != null && signUpResponse.getAccount().getEmail() != null) {
                    AppPreferences.setUserToken(activity, signUpResponse.getToken());
                    navigateToHome();
                } else {
                    navigateToSocialUpdate(signUpResponse.getToken());
                }
            } else {
                showSocialLoginViews();
                AppPreferences.showInternalError(activity);
            }
        } else if (response instanceof ErrorResponse) {
            ErrorResponse errorResponse = (ErrorResponse) response;
            // A null code becomes empty, so it matches none of the known codes and falls through
            // to the generic message.
            String code = errorResponse.getCode() != null ? errorResponse.getCode() : "";
            String message;
            if (code.equals("E1201")) {
                // For this code the server's own detail text is shown as it is, not a string
                // resource.
                message = errorResponse.getAdditionalErrorDetails();
            } else if (code.equals("E1102")) {
                message = activity.getString(R.string.already_have_account);
            } else if (code.equals("E1103")) {
                message = activity.getString(R.string.msisdn_already_exists);
            } else if (code.equals("E1114")) {
                message = activity.getString(R.string.msisdn_invalid);
            } else {
                message = activity.getString(R.string.sign_up_default_error_message);
            }
            showSocialLoginViews();
            AppPreferences.showShortMessage(message, activity);
        } else {
            // Reached for a null result or any other type, which means the sign-up request itself
            // failed.
            Log.d(logTag, "Error occurred in the Google sign-up task");
            showSocialLoginViews();
            AppPreferences.showInternalError(activity);
        }
    }
}
