/*
 * Lets a user set a new password from a recovery link. The link's query gives the user's email and
 * a code, and the form sends both with the two password entries to the auth service. The request
 * runs on an IO thread and reports on the main thread, and a spinner replaces the submit button
 * meanwhile. Success leads to the store list for multi-store businesses or to the main screen
 * otherwise, while errors go to handleError. onDestroy disposes any pending request.
 */
package io.jalrivik.basic.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.di.AuthComponent;
import app.errors.AppException;
import app.service.AuthService;
import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.response.SignInResponse;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RecoverAccountActivity extends BaseJalrivikActivity {
    /**
     * Holds each subscription made here so onDestroy can cancel a request still in flight and stop
     * its callbacks reaching a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private AuthComponent presenter;
    private EditText newPasswordInput;
    private EditText reEnterPasswordInput;
    private Button submitButton;
    private ProgressBar progressBar;
    AuthService accountService;
    private String newPassword;
    private String userEmail;
    private String code;



    /**
     * finish is called first but does not stop this method, so the main screen still starts and
     * this screen leaves the back stack.
     */
    private void openMainScreen(){
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    private void openStoresScreen(){
        Intent intent = new Intent(this, BusinessStoresActivity.class);
        // Carries a marker extra whose key and value are the same string.
        intent.putExtra("STORE_ACTIVITY_SIGN_IN_FRAG_INTENT", "STORE_ACTIVITY_SIGN_IN_FRAG_INTENT" );
        finish();
        startActivity(intent);
    }
    private void navigateAfterRecovery(){
        if( AppPreferences.isMultiStoreBusiness(getApplicationContext()) ){
            openStoresScreen();
        } else {
            openMainScreen();
        }
    }

    /**
     * Reads the input fields, so it must run after onCreate assigns them. When the theme string
     * equals "light", it applies light colours, the light image and input opacity; any other value
     * only loads the default image.
     */
    private void applyBackground(){
        ImageView recoverAccountScreenBackgroundImageView = (ImageView) findViewById(R.id.recover_account_screen_background);
        TextView welcomeTextView = (TextView)findViewById(R.id.welcomeTextView);
        TextView newPasswordTextVeiew = (TextView) findViewById(R.id.newPasswordTextView);
        TextView reEnterPasswordTextView = (TextView) findViewById(R.id.reEnterPasswordTextView);
        LinearLayout recoverAccountScreenLayout = (LinearLayout ) findViewById(R.id.recover_account_screen_layout);
        final String theme = getResources().getString(R.string.starter_screen_background);

        if(theme.equals("light")){
            int color_10_shade = ContextCompat.getColor(this, R.color.theme_dark_10_perc_shade_bg);
            int color_10_black = ContextCompat.getColor(this, R.color.light_theme_text_color);
            recoverAccountScreenLayout.setBackgroundColor(color_10_shade);
            welcomeTextView.setTextColor(color_10_black);
            newPasswordTextVeiew.setTextColor(color_10_black);
            reEnterPasswordTextView.setTextColor(color_10_black);

            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg_light, recoverAccountScreenBackgroundImageView );
            newPasswordInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            newPasswordInput.setTextColor(color_10_black);
            reEnterPasswordInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            reEnterPasswordInput.setTextColor(color_10_black);

        } else {
            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg, recoverAccountScreenBackgroundImageView);
        }
    }

    private void showForm() {
        submitButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injector receives this activity before super.onCreate, so injection is done before
        // any setup below.
        presenter = ((JalrivikApp)getApplicationContext()).appComponent.signInInjector().build2();
        presenter.injectRecoverAccount(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standlone_recover_account_screen);

        // Portrait is locked only below Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // Expects the intent to carry a data Uri. Its "user" and "code" query parameters are kept
        // for the submit call, and a missing parameter is stored as null.
        Uri data = intent.getData();
        userEmail = data.getQueryParameter("user");
        code = data.getQueryParameter("code");

        newPasswordInput = (EditText) findViewById(R.id.newPassword);
        reEnterPasswordInput = (EditText) findViewById(R.id.reEnterPassword);
        submitButton = (Button) findViewById(R.id.recoverAccountSubmitBtn);
        progressBar = (ProgressBar) findViewById(R.id.progressCircle);

        applyBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Both entries are trimmed before sending, and the spinner replaces the button until the
     * observer restores the form on success or error.
     */
    public void onRecoverLinkLogin(View v) {
        newPassword = newPasswordInput.getText().toString().trim();
        String repeatedPassword = reEnterPasswordInput.getText().toString().trim();
        showProgress();
        accountService.recoverAccount(code, userEmail, newPassword, repeatedPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SignInObserver());
    }

    private final class SignInObserver implements SingleObserver<SignInResponse> {

        @Override
        public void onSuccess(SignInResponse result) {
            // Restores the form, then picks the next screen by the multi-store setting.
            showForm();
            navigateAfterRecovery();
        }

        @Override
        public void onError(Throwable error) {
            Log.e("RecoverAccountActivity", "An error occurred while recovering password.", error);
            showForm();
            // Passes app errors through as they are and wraps any other throwable with this
            // activity as context, so handleError always gets an AppException.
            if(error instanceof AppException){
                handleError((AppException)error);
            }else{
                handleError(AppException.fromInternalError(error, RecoverAccountActivity.this));
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Added so onDestroy's dispose cancels the request and stops its callbacks.
            disposables.add(d);
        }
    }
}
