/*
 * Drives Facebook sign-in from a login screen by showing a Facebook button in the host activity
 * and starting a read-permission login when it is tapped. The returned access token, with the
 * device's push token when one is stored, goes to the backend through SignUpTask. The task reports
 * back through onTaskCompleted, which saves the account and opens either the home screen or a
 * profile-update screen, or else shows an error and restores the login buttons. setupFacebookLogin
 * must run first, after the activity's layout is set, because it creates the callback manager and
 * looks up the views. The activity must then forward onActivityResult to handleActivityResult and
 * call stopAccessTokenTracking when done.
 */
package app.social;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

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
import java.util.Arrays;
import java.util.List;

public class FacebookLoginHelper implements TaskCallback {

    private static final String logTag = "a";
    private static FacebookLoginHelper instance;

    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private AccessToken accessToken;
    private Activity activity;
    private LinearLayout socialLoginView;
    private LinearLayout socialSeparator;
    private LinearLayout buttonSet;

    private void clearInstance() {
        instance = null;
    }

    /**
     * Returns a new helper on each call; it does not set the static instance.
     */
    public static FacebookLoginHelper create(Activity activity){
        return new FacebookLoginHelper(activity);
    }

    public FacebookLoginHelper(Activity activity) {
        this.activity = activity;
    }
    /**
     * Restores the button set and separator that the click handler hides; both fields are assigned
     * in setupFacebookLogin, so that must have run.
     */
    private void showSocialLoginViews() {
        buttonSet.setVisibility(View.VISIBLE);
        socialSeparator.setVisibility(View.VISIBLE);
    }

    /**
     * Multi-store businesses go to the store list and all others to the main screen; the flag is
     * read through the Facebook SDK's application context.
     */
    private void navigateToHome(){
        Intent navigation =
            AppPreferences.isMultiStoreBusiness(FacebookSdk.getApplicationContext()) ? new Intent(activity, BusinessStoresActivity.class) : new Intent(activity, MainActivity.class);
        // finish() only schedules the activity's destruction, so startActivity still works from
        // it, and the login screen leaves the back stack.
        activity.finish(); //finish activity
        activity.startActivity(navigation);
    }

    /**
     * Used when the account lacks a phone number or email; the sign-up token travels only in the
     * intent extra and is not saved as the user token here.
     */
    private void navigateToSocialUpdate(String token){
        Intent mainIntent = new Intent(activity, SocialUserUpdateActivity.class);
        mainIntent.putExtra("SOCIAL_OAUTH_USER_TOKEN_INTENT", token);
        activity.finish(); //finish activity
        activity.startActivity(mainIntent);
    }

    /**
     * The activity must forward its onActivityResult here so the Facebook login result reaches the
     * callback registered on callbackManager; this depends on setupFacebookLogin having created
     * that manager.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setupFacebookLogin(){

        callbackManager = CallbackManager.Factory.create();
        // Keeps the newest non-null token; a null current token, as after logout, leaves the
        // previous one in place. Only the token's presence and the user ID are logged, never the
        // token value.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken != null) {
                    accessToken = currentAccessToken;
                    Log.d(logTag, accessToken.getToken() != null ? "token is set" : "token is null");
                    Log.d(logTag, accessToken.getUserId() != null ? accessToken.getUserId() : "UserId is null");
                }
            }
        };

        // Initial facebook login setup
        accessToken = AccessToken.getCurrentAccessToken();

        // Views come from the activity's current content view, so the layout holding these IDs
        // must be set before this call.
        RelativeLayout loginButton = activity.findViewById(R.id.facebookLoginBtn);
        socialLoginView = activity.findViewById(R.id.social_login_view);
        socialSeparator = activity.findViewById(R.id.socialSeparator);
        buttonSet = activity.findViewById(R.id.buttonSet);
        loginButton.setVisibility(View.VISIBLE);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons stay hidden while login runs and are shown again on cancel, on error, or
                // when the sign-up task reports back.
                socialSeparator.setVisibility(View.GONE);
                buttonSet.setVisibility(View.GONE);
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
                // The callback is registered after login starts; this works because the result
                // arrives later, through handleActivityResult.
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(logTag, "Facebook login Success");
                        clearInstance();
                        String token = loginResult.getAccessToken().getToken();
                        OauthUserLoginRequest loginRequest = new OauthUserLoginRequest();
                        loginRequest.setToken(token);
                        loginRequest.setProvider(activity.getString(R.string.social_login_facebook));
                        String gcmToken = AppPreferences.getGcmToken(activity);
                        // A notification channel is attached only when a push token is stored;
                        // with an empty token the request goes without one.
                        if(!gcmToken.isEmpty()){
                            List<ConsumerNotificationChannel> consumerNotificationChannels = new ArrayList<>();
                            ConsumerNotificationChannel consumerNotificationChannel = new ConsumerNotificationChannel(gcmToken);
                            consumerNotificationChannels.add(consumerNotificationChannel);
                            loginRequest.setConsumerNotificationChannels(consumerNotificationChannels);
                        }
                        // Passes this helper as the callback, so the sign-up result arrives in
                        // onTaskCompleted.
                        new SignUpTask(loginRequest, activity, FacebookLoginHelper.this).execute("");
                    }

                    @Override
                    public void onCancel() {
                        Log.d(logTag, "Facebook login cancelled");
                        socialSeparator.setVisibility(View.VISIBLE);
                        buttonSet.setVisibility(View.VISIBLE);
                        // Cancelling is reported with the same default sign-up message as an
                        // error.
                        AppPreferences.showShortMessage(activity.getString(R.string.sign_up_default_error_message), activity);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d(logTag, "Facebook login failed");
                        Log.e(logTag, e.getMessage());
                        socialSeparator.setVisibility(View.VISIBLE);
                        buttonSet.setVisibility(View.VISIBLE);
                        AppPreferences.showShortMessage(activity.getString(R.string.sign_up_default_error_message), activity);
                    }
                });
            }
        });
    }

    public void stopAccessTokenTracking(){
        accessTokenTracker.stopTracking();
    }

    @Override
    public void onTaskCompleted(Object response) {
        if (response != null) {
            if (response instanceof SignUpResponse) {

                SignUpResponse signUpResponse = (SignUpResponse) response;
                Log.d(logTag, "Sign Up Token Received >> " + (signUpResponse.getToken() != null));
                if (signUpResponse.getToken() != null) {

                    // Account details are saved whether or not the profile is complete.
                    AppPreferences.setUserAccountDetails(activity, signUpResponse.getAccount());

                    // The user token is stored, and home opened, only when both phone number and
                    // email are present. For example, an account with an email but a null msisdn
                    // goes to SocialUserUpdateActivity instead, carrying the token.
                    if (signUpResponse.getAccount().getMsisdn() != null && signUpResponse.getAccount().getEmail() != null){
                        AppPreferences.setUserToken(activity, signUpResponse.getToken());
                        navigateToHome();
                    }
                    else {
                        navigateToSocialUpdate(signUpResponse.getToken());
                    }

                } else {
                    AppPreferences.showInternalError(activity);
                }

            } else {
                String message;
                ErrorResponse errorResponse = (ErrorResponse) response;
                // E1201 shows the server's own detail text, the other listed codes map to string
                // resources, and any unlisted code gets the default sign-up message.
                if (errorResponse.getCode().equals("E1201")) {
                    message = errorResponse.getAdditionalErrorDetails();
                } else if (errorResponse.getCode().equals("E1102")) {
                    message = activity.getString(R.string.already_have_account);
                } else if (errorResponse.getCode().equals("E1103")) {
                    message = activity.getString(R.string.msisdn_already_exists);
                } else if (errorResponse.getCode().equals("E1114")) {
                    message = activity.getString(R.string.msisdn_invalid);
                } else {
                    message = activity.getString(R.string.sign_up_default_error_message);
                }
                AppPreferences.showShortMessage(message, activity);
            }
            // Runs after both success and error, so the login buttons reappear; on the navigation
            // paths the activity is already finishing.
            showSocialLoginViews();
        } else {
            // A null response also restores the buttons, then shows the internal-error message.
            Log.d(logTag, "Error occurred Sign Up Aync Task");
            showSocialLoginViews();
            AppPreferences.showInternalError(activity);
        }
    }
}
