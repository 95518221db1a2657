package app.service;

import android.content.Context;
import android.text.TextUtils;

import app.consumer.ConsumerAccountService;
import app.errors.MobileVerificationErrors;

import io.jalrivik.basic.rest.response.MobileNumberVerificationResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Mobile number verification for the signed-in consumer: the server texts a code to the account's
 * number, the user types it back. A confirmed code marks the number verified in the preferences
 * (ConsumerAccountService).
 */
public class SessionManager {

  private final Context context;
  private final ConsumerAccountService sessionRepository;

  public SessionManager(Context context, ConsumerAccountService sessionRepository) {
    this.context = context;
    this.sessionRepository = sessionRepository;
  }

  /**
   * Asks the server to text a (new) code; msisdn is what a failure message names.
   */
  public Single<MobileNumberVerificationResponse> resendCode(String msisdn) {
    return sessionRepository.verifyMobileNumber(msisdn);
  }

  /**
   * An empty code fails as not valid without being sent.
   */
  public Completable verifyCode(String code) {
    if (TextUtils.isEmpty(code)) {
      return Completable.error(MobileVerificationErrors.notValidError(context));
    }
    return sessionRepository.confirmMobileVerification(code);
  }
}
