/*
 * Lets the user confirm a mobile number by entering the code sent to it, or ask for a new code.
 * onCreate gets the session service from the application's injection component, then reads the
 * number and a purchase flag from the launching intent. Both button handlers run the service call
 * on a background scheduler and deliver the result on the main thread to an inner observer. Each
 * observer adds its subscription to one shared CompositeDisposable, which onDestroy clears. A
 * verified code opens either the store list or the main screen and passes the purchase flag on;
 * any failure is turned into an AppException and handed to handleError.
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
import io.jalrivik.basic.rest.response.MobileNumberVerificationResponse;

import app.util.AppPreferences;

import app.errors.AppException;
import app.errors.MobileVerificationErrors;

import app.di.MobileVerificationComponent;
import app.scheduling.SchedulerProvider;
import app.service.SessionManager;

import io.reactivex.CompletableObserver;
import app.observer.ResponseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class MobileNumberVerificationConfirmActivity extends BaseJalrivikActivity {

    /**
     * Nothing in this class assigns this field; the injection call in onCreate is the only step
     * here that can set it. Both click handlers call it without a null check.
     */
    SessionManager verificationService;

    private String msisdn;
    private Button sendCodeButton;
    private EditText codeInput;
    private LinearLayout resendLayout;
    private ProgressBar progressBar;
    /**
     * Holds the subscriptions of both observers, so clearing it in onDestroy disposes any call
     * still in flight and its callbacks no longer reach this screen's views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Passed on to the next screen only when its value is exactly the string used as its key.
     */
    private String purchaseSendFlag;

    private MobileVerificationComponent mobileVerificationComponent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The application object must be a JalrivikApp, or this cast throws ClassCastException.
        JalrivikApp jalrivikApp = (JalrivikApp)getApplicationContext();
        mobileVerificationComponent =  jalrivikApp.appComponent.
                verifyMobileInjector().build4();
        // Injection runs before super.onCreate, so the service is in place before any of the base
        // class's creation work.
        mobileVerificationComponent.injectMobileVerificationConfirm(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.msisdn_verification_confirm);

        sendCodeButton = (Button) findViewById(R.id.sendMobileVerificationCode);
        codeInput = (EditText) findViewById(R.id.mobileNumberVerificationCode);
        resendLayout = (LinearLayout) findViewById(R.id.resendVerificationCode);
        progressBar = (ProgressBar) findViewById(R.id.progressCircle);

        // The launching intent must carry extras; a missing MSISDN leaves msisdn null, and
        // String.format then prints it as "null" in the note.
        Bundle bundle = this.getIntent().getExtras();
        msisdn = bundle.getString("MSISDN");
        purchaseSendFlag = bundle.getString("MOBILE_VERIFICATION_PURCHASE_SEND");

        TextView verificationNote = (TextView) findViewById(R.id.verificationNote);
        // The string resource is used as a format string with the number filled in, and the result
        // is parsed as HTML so markup in the resource is rendered.
        verificationNote.setText(Html.fromHtml(String.format(getString(R.string.mobile_verification_confirm_note),
                msisdn)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    public void onMobileNumberVerificationCodeClick(View view) {
        codeInput.setHint("");
    }

    public void onResendVerificationCodeClick(View view) {
        // Unlike verification, a resend shows no progress indicator, and the observer gets the
        // number as it was at the time of the click.
        verificationService.resendCode(msisdn).
                subscribeOn(SchedulerProvider.getThirdScheduler()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new MsisdnResendListener(msisdn));
    }

    public void onSendMobileVerificationCodeClick(View view) {
        String code = codeInput.getText().toString();

        // The progress circle is shown before the call and is hidden again by VerifyCodeObserver
        // on both success and error. The code is sent as typed, empty text included.
        showProgress();

        verificationService.
                verifyCode(code).
                subscribeOn(SchedulerProvider.getThirdScheduler()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new VerifyCodeObserver());
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void openNextScreen() {
        Intent intent;
        // With a multi-store business the user goes to the store list; otherwise the user goes
        // straight to MainActivity.
        if (AppPreferences.isMultiStoreBusiness(this)) {
            intent = new Intent(this, BusinessStoresActivity.class);
        }
        else {
            intent = new Intent(this, MainActivity.class);
        }
        // The flag is forwarded only for that exact value; null or any other value is dropped.
        if("MOBILE_VERIFICATION_PURCHASE_SEND".equals(purchaseSendFlag)){
            intent.putExtra("MOBILE_VERIFICATION_PURCHASE_SEND",purchaseSendFlag);
        }
        // finish() takes this screen off the back stack, so pressing Back on the next screen does
        // not return to code entry.
        finish();
        startActivity(intent);
    }

    private void showError(Throwable error) {
        AppException appError;
        // Any other throwable, for example a network error, is replaced by a generic validation
        // failure, so the user never sees the original message; the callers have already logged
        // it.
        if (error instanceof AppException) {
            appError = (AppException) error;
        } else {
            appError = MobileVerificationErrors.
                    failedToValidateError(this, null);
        }
        handleError(appError);
    }

    private final class MsisdnResendListener
            implements ResponseObserver<MobileNumberVerificationResponse> {

        private final String msisdn;

        MsisdnResendListener(String msisdn) {
            this.msisdn = msisdn;
        }

        @Override
        public void onSuccess(MobileNumberVerificationResponse response) {
            String successMessage = String.format(getString(
                    R.string.consumer_verification_resend_success), msisdn);
            // The success text goes through the same message method that is used for errors.
            showErrorMessage(successMessage);
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onError(Throwable error) {
            Log.e("MobileNumberVerificationConfirmActivity",
                    "An error occurred while resending msisdn verification code",
                    error);
            showError(error);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);
        }
    }

    private final class VerifyCodeObserver implements CompletableObserver {

        @Override
        public void onComplete() {
            // Hides progress first, then shows the message, then navigates; openNextScreen
            // finishes this activity.
            hideProgress();
            showErrorMessage(getString(R.string.mobile_number_verifiy_success));
            openNextScreen();
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onError(Throwable error) {
            Log.e("MobileNumberVerificationConfirmActivity",
                    "An error occurred while verifying msisdn",
                    error);
            hideProgress();
            showError(error);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);
        }
    }
}
