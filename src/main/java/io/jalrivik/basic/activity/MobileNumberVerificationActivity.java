package io.jalrivik.basic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.rest.response.MobileNumberVerificationResponse;

import app.util.AppPreferences;

import app.errors.AppException;
import app.errors.MobileVerificationErrors;

import app.di.MobileVerificationComponent;
import app.scheduling.SchedulerProvider;
import app.service.SessionManager;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Shows the mobile number of the signed-in account and asks the server to text a verification
 * code to it, then opens MobileNumberVerificationConfirmActivity to enter the code. Sign-up passes
 * the new account's number as MSISDN; checkout passes MOBILE_VERIFICATION_PURCHASE_SEND, which is
 * handed on so the confirm screen returns to the purchase.
 */
public class MobileNumberVerificationActivity extends BaseJalrivikActivity {

    private static final String TAG = "MobileNumberVerificationActivity";

    SessionManager verificationService;

    private String msisdn;
    private String purchaseSendFlag;
    private Button sendButton;
    private ProgressBar progressBar;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private MobileVerificationComponent mobileVerificationComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The component is fetched and injected before super.onCreate, so verificationService is
        // set before any click handler can reach it.
        JalrivikApp jalrivikApp = (JalrivikApp) getApplicationContext();
        mobileVerificationComponent = jalrivikApp.appComponent.
                verifyMobileInjector().build4();
        mobileVerificationComponent.injectMobileVerification(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.msisdn_verification_send);

        sendButton = (Button) findViewById(R.id.sendMobileVerificationRequest);
        progressBar = (ProgressBar) findViewById(R.id.progressCircle);
        TextView header = (TextView) findViewById(R.id.mobileVerificationSendHeaderText);
        TextView note = (TextView) findViewById(R.id.mobileVerificationSendNote);

        // Without an MSISDN extra (checkout) the number of the stored account is used.
        msisdn = getIntent().getStringExtra("MSISDN");
        if (TextUtils.isEmpty(msisdn)) {
            SessionAccount account = AppPreferences.getUserAccountDetails(this);
            msisdn = account != null ? account.getMsisdn() : null;
        }
        purchaseSendFlag = getIntent().getStringExtra("MOBILE_VERIFICATION_PURCHASE_SEND");

        if (purchaseSendFlag != null) {
            header.setText(R.string.purchase_mobile_number_not_verified_header);
        }
        // The number is put into the resource text and the result parsed as HTML, as on the
        // confirm screen.
        if (TextUtils.isEmpty(msisdn)) {
            note.setText(R.string.purchase_mobile_number_empty_error);
        } else {
            note.setText(Html.fromHtml(String.format(getString(R.string.mobile_verification_send_note), msisdn)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    /**
     * The server texts the code to the number held on the account; with no number there is
     * nothing to send to.
     */
    public void onSendMobileVerificationRequestClick(View view) {
        if (TextUtils.isEmpty(msisdn)) {
            handleError(MobileVerificationErrors.emptyNumberError(this));
            return;
        }
        showProgress();
        verificationService.resendCode(msisdn).
                subscribeOn(SchedulerProvider.getThirdScheduler()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new SendCodeObserver());
    }

    private void showProgress() {
        sendButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        sendButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The confirm screen reads both extras; the purchase flag is sent as "" when this screen was
     * not opened from checkout.
     */
    private void openConfirmScreen() {
        Intent intent = new Intent(this, MobileNumberVerificationConfirmActivity.class);
        intent.putExtra("MSISDN", msisdn);
        intent.putExtra("MOBILE_VERIFICATION_PURCHASE_SEND", purchaseSendFlag != null ? purchaseSendFlag : "");
        // finish() removes this screen, so Back on the confirm screen does not return here.
        finish();
        startActivity(intent);
    }

    /**
     * Any error that is not an AppException is replaced by a generic validation error.
     */
    private void showError(Throwable error) {
        AppException appError;
        if (error instanceof AppException) {
            appError = (AppException) error;
        } else {
            appError = MobileVerificationErrors.failedToValidateError(this, null);
        }
        handleError(appError);
    }

    private final class SendCodeObserver implements SingleObserver<MobileNumberVerificationResponse> {

        @Override
        public void onSuccess(MobileNumberVerificationResponse response) {
            hideProgress();
            openConfirmScreen();
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onError(Throwable error) {
            Log.e(TAG, "An error occurred while sending msisdn verification code", error);
            hideProgress();
            showError(error);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);
        }
    }
}
