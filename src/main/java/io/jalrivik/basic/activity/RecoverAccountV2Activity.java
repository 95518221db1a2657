/*
 * Lets a signed-in user set a new password. It sends the two trimmed entries with the user token
 * stored in preferences to the auth service, instead of a code from a link. Requests run on an IO
 * thread and report on the main thread, and while one runs a spinner replaces the submit button.
 * Completion opens the main screen, and onDestroy disposes any pending request through the
 * composite.
 */
package io.jalrivik.basic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RecoverAccountV2Activity extends BaseJalrivikActivity {
    /**
     * Holds each subscription so onDestroy can cancel a request still running and keep its
     * callbacks from reaching a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private AuthComponent presenter;
    private EditText newPasswordInput;
    private EditText reEnterPasswordInput;
    private Button submitButton;
    private ProgressBar progressBar;
    AuthService accountService;
    private String newPassword;

    /**
     * Restores the form, then finishes and starts the main screen; finish does not stop the
     * method, so the start still happens.
     */
    private void openMainScreen(){
        showForm();
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Must run after onCreate assigns the two input fields, which it reads in the light theme;
     * other theme values only load the default background image.
     */
    private void applyBackground(){
        ImageView recoverAccountScreenBackgroundImageView = (ImageView) findViewById(R.id.recover_account_v2_screen_background);
        TextView welcomeTextView = (TextView)findViewById(R.id.welcomeTextView);
        TextView newPasswordTextVeiew = (TextView) findViewById(R.id.newPasswordTextView);
        TextView reEnterPasswordTextView = (TextView) findViewById(R.id.reEnterPasswordTextView);
        LinearLayout recoverAccountScreenLayout = (LinearLayout ) findViewById(R.id.recover_account_screen_v2_layout);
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
        // injectRecoverAccountV2 runs before super.onCreate, so injection is done before any setup
        // below.
        presenter = ((JalrivikApp)getApplicationContext()).appComponent.signInInjector().build2();
        presenter.injectRecoverAccountV2(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_account_v2);

        // Portrait lock applies only below Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Assigned before applyBackground, which reads the two inputs.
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
     * Unlike the link version, no email or code is sent; the stored token identifies the user.
     */
    public void onRecoverLinkLogin(View v) {
        newPassword = newPasswordInput.getText().toString().trim();
        String repeatedPassword = reEnterPasswordInput.getText().toString().trim();
        // The token is read when the button is pressed, so it is whatever is stored at that
        // moment.
        String token = AppPreferences.getUserToken(this);
        // The spinner stays until CompletionObserverImpl restores the form on error or through
        // openMainScreen on completion.
        showProgress();
        accountService.recoverAccountWithToken(newPassword, repeatedPassword, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletionObserverImpl());
    }

    /**
     * Completion opens the main screen. Errors show the form again and go to handleError, with
     * other throwables first wrapped as AppException.
     */
    private final class CompletionObserverImpl implements CompletableObserver {

        @Override
        public void onComplete() {
            openMainScreen();
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onError(Throwable error) {
            // The long sentence is the log tag and the error's text is the message; SuppressLint
            // silences the lint check on tag length.
            Log.e("An error occurred while recovering password", error.toString());
            showForm();
            if(error instanceof AppException){
                handleError((AppException)error);
            }else{
                handleError(AppException.fromInternalError(error, RecoverAccountV2Activity.this));
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Added so onDestroy's dispose cancels the request and stops its callbacks.
            disposables.add(d);
        }
    }
}
