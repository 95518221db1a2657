package io.jalrivik.basic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.rest.response.ConsumerTermsResponse;
import io.jalrivik.basic.rest.response.SignInResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;

import app.di.AuthComponent;
import app.errors.AppException;
import app.errors.SignUpErrors;
import app.service.AccountRepository;
import app.service.AuthService;
import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Email and password sign-in. After the server accepts the credentials (the sign-in service saves
 * the session), the terms are checked, then the user goes on to the forced password change, email
 * verification, the store list or the main screen. A caller that wants the user back on a main
 * screen tab passes its name (AppPreferences.NavigationTab) as SIGN_IN_ACTIVITY_FRAG_INTENT;
 * ForgotPasswordV2Task passes the address a new password was sent to as RECOVERY_EMAIL.
 */
public class SignInActivity extends BaseJalrivikActivity {

    private static final String TAG = "SignInActivity";

    AuthService signInService;

    AccountRepository termsService;

    app.consumer.AuthService appHelper;

    private AuthComponent presenter;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private Activity activity;
    private EditText emailInput;
    private EditText passwordInput;
    private ImageView showPasswordIcon;
    private Button submitButton;
    private ProgressBar progressBar;
    /**
     * The main screen tab to return to, or null when the caller named none.
     */
    private String fragmentIntentExtra;

    /**
     * A token error while signing in must not open the starter error dialog, whose button signs
     * out and comes back to this screen.
     */
    @Override
    protected boolean isErrorDialogEnabled() {
        return false;
    }

    private void applyBackground() {
        ImageView backgroundImage = (ImageView) findViewById(R.id.sign_in_screen_background);
        LinearLayout signInLayout = (LinearLayout) findViewById(R.id.sign_in_screen_layout);

        // The light theme recolors the layout, labels and inputs and lowers the input background
        // opacity, as on the sign-up screen.
        if (getResources().getString(R.string.starter_screen_background).equals("light")) {
            int textColor = ContextCompat.getColor(this, R.color.light_theme_text_color);
            signInLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_dark_10_perc_shade_bg));
            ((TextView) findViewById(R.id.signInHeaderText)).setTextColor(textColor);
            ((TextView) findViewById(R.id.signInEmailLabel)).setTextColor(textColor);
            ((TextView) findViewById(R.id.signInPasswordLabel)).setTextColor(textColor);
            ((TextView) findViewById(R.id.signInForgotPasswordText)).setTextColor(textColor);
            ((TextView) findViewById(R.id.signInSignUpLinkText)).setTextColor(textColor);

            emailInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            emailInput.setTextColor(textColor);
            passwordInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            passwordInput.setTextColor(textColor);
            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg_light, backgroundImage);
        } else {
            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg, backgroundImage);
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

    /**
     * Errors about the account put focus and the message on the email field, errors about the
     * password on the password field. Any other AppException goes to handleError, and any other
     * throwable is wrapped as an internal error first.
     */
    private void handleSignInError(Throwable e) {
        if (!(e instanceof AppException)) {
            handleError(AppException.fromInternalError(e, this));
            return;
        }
        AppException appException = (AppException) e;
        switch (appException.getCode()) {
            case "SIN-E-1001":
            case "SI-E-1002":
                emailInput.requestFocus();
                emailInput.setError(appException.getDisplayMessage());
                break;
            case "SIN-E-1002":
            case "SI-E-1003":
                passwordInput.requestFocus();
                // The icon would sit under the error mark; tapping the field brings it back.
                showPasswordIcon.setVisibility(View.GONE);
                passwordInput.setError(appException.getDisplayMessage());
                break;
            default:
                handleError(appException);
                break;
        }
    }

    /**
     * A terms check that fails or is declined leaves the user signed out on this screen, so no
     * session stays behind without accepted terms.
     */
    private void abandonSignIn(String message) {
        resetSessionAndCart();
        AppPreferences.clearAuthToken(this);
        showForm();
        showErrorMessage(message);
    }

    private void checkTerms(SignInResponse response) {
        // Terms are checked only where the business asks consumers to re-accept changed terms,
        // as at start-up.
        if (!BusinessHelper.StoreFrontConfigs.isTermsConditionsReAcceptEnabled(getApplicationContext())) {
            navigateAfterSignIn(response);
            return;
        }
        termsService.getConsumerTermsStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TermsStatusObserver(response));
    }

    private void acceptTerms(SignInResponse response) {
        termsService.acceptConsumerTerms(AppPreferences.buildConsumerTermsRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TermsAcceptObserver(response));
    }

    private void declineTerms() {
        abandonSignIn(getString(R.string.sign_in_terms_declined));
    }

    /**
     * A sign-in with a warning used a temporary password, which must be replaced first. Then an
     * unverified email is verified when the business requires it. Otherwise the user goes home.
     */
    private void navigateAfterSignIn(SignInResponse response) {
        SessionAccount account = response.getAccount();
        if (response.getWarnings() != null && !response.getWarnings().isEmpty()) {
            openScreen(new Intent(this, RecoverAccountV2Activity.class));
        } else if (BusinessHelper.isEmailVerificationEnabled(getApplicationContext())
                && account != null && !account.isEmailVerified()) {
            Intent intent = new Intent(this, EmailVerificationActivity.class);
            intent.putExtra("EMAIL", account.getUsername());
            intent.putExtra("EMAIL_VERIFICATION_TRIGGER_POINT", "EMAIL_VERIFICATION_FROM_STARTUP");
            openScreen(intent);
        } else {
            goToMainScreen();
        }
    }

    /**
     * A caller that named a tab came from the main screen, so the store is already chosen and the
     * main screen opens on that tab. Otherwise multi-store businesses pick a store first.
     */
    private void goToMainScreen() {
        Intent intent;
        if (fragmentIntentExtra == null && AppPreferences.isMultiStoreBusiness(getApplicationContext())) {
            intent = new Intent(this, BusinessStoresActivity.class);
            intent.putExtra("STORE_ACTIVITY_SIGN_IN_FRAG_INTENT", "STORE_ACTIVITY_SIGN_IN_FRAG_INTENT");
        } else {
            intent = new Intent(this, MainActivity.class);
            if (fragmentIntentExtra != null) {
                intent.putExtra("MAIN_ACTIVITY_FRAG_INTENT", fragmentIntentExtra);
            }
        }
        openScreen(intent);
    }

    /**
     * The signed-in user starts a new task, so Back does not return to the guest screens (or to a
     * main screen opened as a guest) below this one.
     */
    private void openScreen(Intent intent) {
        showForm();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the services are set before the base class's
        // setup.
        presenter = ((JalrivikApp) getApplicationContext()).appComponent.signInInjector().build2();
        presenter.injectSignIn(this);
        this.activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standalone_signin_screen);

        // Portrait is locked only below Android 8.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        emailInput = (EditText) findViewById(R.id.signInEmailEditText);
        passwordInput = (EditText) findViewById(R.id.signInPasswordEditText);
        showPasswordIcon = (ImageView) findViewById(R.id.signInShowPassword);
        submitButton = (Button) findViewById(R.id.signInSubmitBtn);
        progressBar = (ProgressBar) findViewById(R.id.progressCircle);
        fragmentIntentExtra = getIntent().getStringExtra("SIGN_IN_ACTIVITY_FRAG_INTENT");

        applyBackground();

        // After ForgotPasswordV2 the address is filled in and the user is told where the new
        // password went.
        String recoveryEmail = getIntent().getStringExtra("RECOVERY_EMAIL");
        if (!TextUtils.isEmpty(recoveryEmail)) {
            emailInput.setText(recoveryEmail);
            passwordInput.requestFocus();
            showErrorMessage(String.format(getString(R.string.sign_in_recovery_email_sent), recoveryEmail));
        }

        emailInput.setOnClickListener(v -> emailInput.setError(null));
        passwordInput.setOnClickListener(v -> {
            showPasswordIcon.setVisibility(View.VISIBLE);
            passwordInput.setError(null);
        });

        showPasswordIcon.setImageResource(R.drawable.visibility_off_passwords);
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            private boolean passwordShown = false;

            @Override
            public void onClick(View view) {
                passwordShown = !passwordShown;
                if (passwordShown) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordIcon.setImageResource(R.drawable.visible_passwords);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordIcon.setImageResource(R.drawable.visibility_off_passwords);
                }
                // setInputType resets the cursor, so it is put back at the end of the text.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Both values are trimmed. An empty field is reported on the field and nothing is sent.
     */
    public void onSignInSubmit(View view) {
        SignUpActivity.hideKeyboard(this);
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (email.isEmpty()) {
            handleSignInError(SignUpErrors.emailEmptyError(this));
            return;
        }
        if (password.isEmpty()) {
            handleSignInError(SignUpErrors.passwordEmptyError(this));
            return;
        }
        showProgress();
        signInService.signIn(email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SignInObserver());
    }

    /**
     * Opens the screen that emails a temporary password or the one that emails a recovery link,
     * as the app is configured. This screen stays, so Back returns here.
     */
    public void onForgotPasswordClick(View view) {
        Intent intent;
        if (getResources().getBoolean(R.bool.sign_in_forgot_password_sends_password)) {
            intent = new Intent(this, ForgotPasswordV2Activity.class);
        } else {
            intent = new Intent(this, ForgotPasswordActivity.class);
        }
        startActivity(intent);
    }

    /**
     * The tab to return to travels on to sign-up, which reads the same extra.
     */
    public void onSignUpClick(View view) {
        Intent intent = new Intent(this, SignUpActivity.class);
        if (fragmentIntentExtra != null) {
            intent.putExtra("SIGN_IN_ACTIVITY_FRAG_INTENT", fragmentIntentExtra);
        }
        finish();
        startActivity(intent);
    }

    private final class SignInObserver implements SingleObserver<SignInResponse> {
        @Override
        public void onSuccess(SignInResponse response) {
            Log.d(TAG, "Sign in complete");
            checkTerms(response);
        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "An error occurred while signing in", e);
            showForm();
            handleSignInError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }
    }

    /**
     * Terms that are current let the user in. Otherwise the terms dialog asks again: accepting
     * sends the acceptance, declining signs the user out here.
     */
    private final class TermsStatusObserver implements SingleObserver<ConsumerTermsResponse> {
        private final SignInResponse signInResponse;

        TermsStatusObserver(SignInResponse signInResponse) {
            this.signInResponse = signInResponse;
        }

        @Override
        public void onSuccess(ConsumerTermsResponse value) {
            if (value.isUpdatedToLatest()) {
                navigateAfterSignIn(signInResponse);
            } else {
                AppPreferences.showTermsDialog(activity, v -> acceptTerms(signInResponse), v -> declineTerms());
            }
        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "An error occurred while checking the consumer terms", e);
            abandonSignIn(toAppException(e).getDisplayMessage());
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }
    }

    private final class TermsAcceptObserver implements SingleObserver<ConsumerTermsResponse> {
        private final SignInResponse signInResponse;

        TermsAcceptObserver(SignInResponse signInResponse) {
            this.signInResponse = signInResponse;
        }

        @Override
        public void onSuccess(ConsumerTermsResponse value) {
            if (value.isUpdatedToLatest()) {
                navigateAfterSignIn(signInResponse);
            } else {
                declineTerms();
            }
        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "An error occurred while accepting the consumer terms", e);
            abandonSignIn(toAppException(e).getDisplayMessage());
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }
    }

    private AppException toAppException(Throwable e) {
        return e instanceof AppException ? (AppException) e : AppException.fromInternalError(e, this);
    }
}
