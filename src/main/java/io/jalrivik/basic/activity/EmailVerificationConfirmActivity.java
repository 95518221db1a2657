/*
 * Screen where the user types the code emailed to them. onCreate reads the email and trigger point
 * from the extras and shows a note naming the email. The send handler shows the spinner and
 * verifies the code; on success it shows a message and moves to the multi-store list or the main
 * screen, finishing this one. The resend handler asks for a new email and reports the address it
 * went to. Both subscriptions are kept in one CompositeDisposable that onDestroy disposes.
 */
package io.jalrivik.basic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.response.EmailVerificationResponse;

import app.util.AppPreferences;
import app.errors.AppException;
import app.errors.PurchaseMobileErrors;
import app.service.EmailVerificationService;
import app.di.EmailVerificationInjector;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EmailVerificationConfirmActivity extends BaseJalrivikActivity {
    private static final String logTag = EmailVerificationConfirmActivity.class.getSimpleName();
    private Button sendButton;
    private EditText codeInput;
    private LinearLayout resendArea;
    private ProgressBar progressBar;
    private String email;
    private EmailVerificationInjector injector;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private String triggerPoint;

    EmailVerificationService verificationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        injector = ((JalrivikApp) getApplicationContext()).appComponent
                .verifyEmailInjector()
                .build();
        injector.injectEmailConfirm(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_verification_confirm);

        sendButton = findViewById(R.id.sendEmailVerificationCode);
        codeInput = findViewById(R.id.emailVerificationCode);
        resendArea = findViewById(R.id.resendVerificationCode);
        progressBar = findViewById(R.id.progressCircle);

        Bundle b = getIntent().getExtras();
        email = b.getString("EMAIL");
        triggerPoint = b.getString("EMAIL_VERIFICATION_TRIGGER_POINT");
        TextView verificationNote = findViewById(R.id.verificationNote);
        String note = String.format(getString(R.string.email_verification_confirm_note), email);
        verificationNote.setText(Html.fromHtml(note));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }


    /**
     * Clears the hint when the input is tapped so it does not sit under the typed code.
     */
    public void onMobileNumberVerificationCodeClick(View v) {
        codeInput.setHint("");
    }

    /**
     * The multi-store flag chooses the store list or the main screen. Only the checkout trigger
     * point is forwarded. triggerPoint must be non-null here; EmailVerificationActivity always
     * passes one of its three resolved values.
     */
    private void navigateAfterVerify() {
        Intent homeActivity;
        if (AppPreferences.isMultiStoreBusiness(this)) {
            homeActivity = new Intent(this, BusinessStoresActivity.class);
        } else {
            homeActivity = new Intent(this, MainActivity.class);
        }

        if (triggerPoint.equals("EMAIL_VERIFICATION_FROM_CHECKOUT")) {
            homeActivity.putExtra("EMAIL_VERIFICATION_TRIGGER_POINT", triggerPoint);
        }

        finish();
        startActivity(homeActivity);
    }

    private void handleVerificationError(Throwable error) {
        // Any other error becomes a generic validation failure.
        AppException e = error instanceof AppException
                ? (AppException) error
                : PurchaseMobileErrors.failedToValidateError(this, null);

        handleError(e);
    }

    /**
     * Unlike the send handler, resending shows no spinner; the result appears only as a message.
     */
    public void onResendVerificationCodeClick(View v) {
        verificationService
                .requestVerification(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResendCodeObserver(email));
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void onSendEmailVerificationCodeClick(View v) {
        // The code is sent as typed, with no trimming or empty check; checking it is left to the
        // service.
        String code = codeInput.getText().toString();
        showProgress();
        verificationService
                .verifyCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VerifyCodeObserver());
    }

    private final class ResendCodeObserver implements SingleObserver<EmailVerificationResponse> {
        private final String email;

        ResendCodeObserver(String email) {
            this.email = email;
        }

        @Override
        public void onSuccess(EmailVerificationResponse response) {
            final String message = String.format(getString(R.string.consumer_verification_resend_success),
                    email);
            // showErrorMessage is used here to show a success notice naming the address.
            showErrorMessage(message);
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onError(Throwable error) {
            Log.e(logTag, "An error occurred while resending email verification code", error);
            handleVerificationError(error);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);
        }
    }

    private final class VerifyCodeObserver implements CompletableObserver {
        @Override
        public void onComplete() {
            // The spinner is hidden and the success message shown before this screen finishes and
            // the next one starts.
            hideProgress();
            showErrorMessage(getString(R.string.email_verifiy_success));
            navigateAfterVerify();
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onError(Throwable error) {
            Log.e(logTag, "An error occurred while verifying msisdn", error);
            // The spinner is hidden before the error is shown, so the user can enter a code again.
            hideProgress();
            handleVerificationError(error);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);

        }
    }

}
