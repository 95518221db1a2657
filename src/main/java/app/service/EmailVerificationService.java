package app.service;

import android.content.Context;
import android.text.TextUtils;

import app.consumer.ConsumerAccountService;
import app.errors.PurchaseMobileErrors;

import io.jalrivik.basic.rest.response.EmailVerificationResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Email verification for the signed-in consumer: the server emails a code, the user types it back.
 * A confirmed code marks the email verified in the preferences (ConsumerAccountService).
 */
public class EmailVerificationService {

  private final Context context;
  private final ConsumerAccountService accountService;

  public EmailVerificationService(Context context, ConsumerAccountService accountService) {
    this.context = context;
    this.accountService = accountService;
  }

  /**
   * Asks the server to email a code; email is what a failure message names.
   */
  public Single<EmailVerificationResponse> requestVerification(String email) {
    return accountService.verifyEmail(email);
  }

  /**
   * An empty code fails as not valid without being sent.
   */
  public Completable verifyCode(String code) {
    if (TextUtils.isEmpty(code)) {
      return Completable.error(PurchaseMobileErrors.notValidError(context));
    }
    return accountService.confirmEmailVerification(code);
  }
}
