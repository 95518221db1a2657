/*
 * Screen that asks the signed-in user to request a verification email. onCreate reads the trigger
 * point extra and uses it to choose the header and the note, which names the account's username.
 * The confirm button handler resolves the trigger point and requests verification for that
 * username. On success VerificationObserver either shows a resend notice or opens
 * EmailVerificationConfirmActivity with the email and trigger point. Failures are logged and
 * turned into an AppException for handleError.
 */
package io.jalrivik.basic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.rest.response.EmailVerificationResponse;

import app.util.AppPreferences;
import app.errors.AppException;
import app.errors.PurchaseMobileErrors;
import app.service.EmailVerificationService;
import app.di.EmailVerificationInjector;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EmailVerificationActivity extends BaseJalrivikActivity {

    private static final String logTag = EmailVerificationActivity.class.getSimpleName();
    /**
     * Taken from the stored account, or "" when none is stored, in which case the request is sent
     * with an empty username.
     */
    private String username;
    private String triggerPoint;
    private final CompositeDisposable disposables = new CompositeDisposable();

    EmailVerificationService verificationService;
    EmailVerificationInjector injector;

    /**
     * Checkout and startup values pass through unchanged; any other value, null included, becomes
     * "MOBILE_VERIFICATION_SEND".
     */
    private String resolveTriggerPoint() {
        if (triggerPoint != null
                && (triggerPoint.equals("EMAIL_VERIFICATION_FROM_CHECKOUT"))) {
            return "EMAIL_VERIFICATION_FROM_CHECKOUT";
        } else if (triggerPoint != null
                && (triggerPoint.equals("EMAIL_VERIFICATION_FROM_STARTUP"))) {
            return "EMAIL_VERIFICATION_FROM_STARTUP";
        } else {
            return "MOBILE_VERIFICATION_SEND";
        }
    }

    private void openConfirmScreen(String email, String triggerPoint) {
        Intent intent = new Intent(this, EmailVerificationConfirmActivity.class);
        intent.putExtra("EMAIL", email);
        intent.putExtra("EMAIL_VERIFICATION_TRIGGER_POINT", triggerPoint);
        // Finishing first drops this screen from the back stack, so back from the confirm screen
        // does not return here.
        finish();
        startActivity(intent);
    }

    private void handleVerificationError(Throwable error) {
        // Any other error becomes a generic verification error; the original throwable is only
        // logged by the observer.
        AppException e = error instanceof AppException
                ? (AppException) error
                : PurchaseMobileErrors.verifySuccessError(this, null);
        handleError(e);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so verificationService is set before the click
        // handler can use it.
        injector = ((JalrivikApp) getApplicationContext()).appComponent
                .verifyEmailInjector()
                .build();
        injector.injectEmailVerification(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_verification_selector_layout);

        Button confirmButton = findViewById(R.id.confirmEmailNumberVerification);
        TextView emailConfirmNote = findViewById(R.id.emailConfirmNote);
        TextView verificationHeader = findViewById(R.id.emailVerificationHeaderText);
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        SessionAccount sessionAccount = AppPreferences.getUserAccountDetails(this);
        this.username = sessionAccount != null ? sessionAccount.getUsername() : "";

        // May be null when the extra is absent; resolveTriggerPoint and the branch below both
        // allow for that.
        triggerPoint = bundle.getString("EMAIL_VERIFICATION_TRIGGER_POINT");

        String confirmEmailText = getString(R.string.email_verification_initiate_note);
        String emailConfirmNoteText;
        // For checkout or startup the "not verified" header is shown and the account is read again
        // without a null check, so these trigger points expect a stored account.
        if (triggerPoint != null
                && (triggerPoint.equals("EMAIL_VERIFICATION_FROM_CHECKOUT") || triggerPoint
                .equals("EMAIL_VERIFICATION_FROM_STARTUP"))) {
            verificationHeader.
                    setText(getString(R.string.purchase_email_not_verified_header));
            emailConfirmNoteText = String.format(confirmEmailText, AppPreferences.getUserAccountDetails(getApplicationContext()).getUsername());
        } else {
            verificationHeader.setText(getString(R.string.email_verification_account_create_success));
            emailConfirmNoteText = String.format(confirmEmailText, username);
        }
        // The formatted note is parsed as HTML, so markup in the string resource is rendered.
        emailConfirmNote.setText(Html.fromHtml(emailConfirmNoteText));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }


    /**
     * Resolved at click time; the observer keeps its own copy of the trigger point and email.
     */
    public void onEmailNumberVerifyClick(View v) {
        String triggerPointFinal = resolveTriggerPoint();

        verificationService
                .requestVerification(username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VerificationObserver(triggerPointFinal, username));
    }

    private final class VerificationObserver
            implements SingleObserver<EmailVerificationResponse> {

        private final String triggerPoint;
        private final String email;

        private VerificationObserver(String triggerPoint, String email) {
            this.triggerPoint = triggerPoint;
            this.email = email;
        }

        @Override
        public void onSuccess(EmailVerificationResponse response) {
            // Compares the observer's resolved trigger point, not the activity field; every other
            // value opens the confirm screen.
            if (triggerPoint.equals("RESEND")) {
                final String message = String.format(getString(R.string.consumer_verification_resend_success),
                        email);
                showErrorMessage(message);
            } else {
                openConfirmScreen(email, triggerPoint);
            }
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onError(Throwable error) {
            Log.e(logTag, "Error occurred while sending verification code", error);
            handleVerificationError(error);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);
        }
    }
}
