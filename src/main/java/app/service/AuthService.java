package app.service;

import android.content.Context;
import android.text.TextUtils;

import app.auth.Credentials;
import app.auth.UserProfile;
import app.errors.PasswordRecoveryErrors;
import app.errors.SignUpErrors;
import app.util.AppPreferences;

import io.jalrivik.basic.rest.response.SignInResponse;
import io.jalrivik.basic.rest.response.SignUpResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sign-in, sign-up and account recovery as the screens call them: the form values are checked here
 * (an invalid value fails the call with the error the screen shows on that field, and nothing is
 * sent), then app.consumer.AuthService sends them and stores the session. Sign-in and sign-up
 * register the device's push token as the account's notification channel.
 */
public class AuthService {

  /**
   * Passwords need at least this many characters, with letters and digits.
   */
  private static final int MIN_PASSWORD_LENGTH = 8;

  private final app.consumer.AuthService authRepository;
  private final Context context;

  public AuthService(app.consumer.AuthService authRepository, Context context) {
    this.authRepository = authRepository;
    this.context = context;
  }

  public Single<SignInResponse> signIn(String email, String password) {
    return authRepository.signInWithChannel(new Credentials(email, password),
        AppPreferences.getGcmToken(context));
  }

  /**
   * birthday is "yyyy-MM-dd", or "" when the form has no birthday field (or its text could not be
   * read); it is required only when the business enables the field.
   */
  public Single<SignUpResponse> signUp(String firstName, String lastName, String email,
      String password, String msisdn, String birthday, boolean agreedToEmailPromotions,
      boolean agreedForRewardsEnrollment) {
    if (TextUtils.isEmpty(firstName)) {
      return Single.error(SignUpErrors.nameEmptyError(context));
    }
    if (TextUtils.isEmpty(email)) {
      return Single.error(SignUpErrors.emailEmptyError(context));
    }
    if (!BusinessHelper.StoreFrontConfigs.isEmailAddressAllowed(context, email)) {
      return Single.error(SignUpErrors.emailNotAllowedError(context));
    }
    if (TextUtils.isEmpty(password)) {
      return Single.error(SignUpErrors.passwordEmptyError(context));
    }
    if (!isStrongPassword(password)) {
      return Single.error(SignUpErrors.passwordWeakError(context));
    }
    if (TextUtils.isEmpty(msisdn)) {
      return Single.error(SignUpErrors.msisdnEmptyError(context));
    }
    if (BusinessHelper.StoreFrontConfigs.isSignUpBirthdayFieldEnabled(context)) {
      if (TextUtils.isEmpty(birthday)) {
        return Single.error(SignUpErrors.birthdayEmptyError(context));
      }
      if (!isPastDate(birthday)) {
        return Single.error(SignUpErrors.birthdayInvalidError(context));
      }
    }
    UserProfile profile = new UserProfile(firstName, lastName, msisdn, birthday,
        agreedToEmailPromotions, agreedForRewardsEnrollment);
    return authRepository.signUpWithChannel(new Credentials(email, password), profile,
        AppPreferences.getGcmToken(context));
  }

  /**
   * Sets a new password with the code from the recovery link and signs the user in.
   */
  public Single<SignInResponse> recoverAccount(String code, String email, String newPassword,
      String repeatedPassword) {
    if (TextUtils.isEmpty(newPassword)) {
      return Single.error(PasswordRecoveryErrors.emptyPasswordError(context));
    }
    if (!newPassword.equals(repeatedPassword)) {
      return Single.error(PasswordRecoveryErrors.mismatchPasswordError(context));
    }
    return authRepository.signIn(code, email, newPassword);
  }

  /**
   * Replaces a temporary password; token is the signed-in user's token.
   */
  public Completable recoverAccountWithToken(String newPassword, String repeatedPassword,
      String token) {
    if (TextUtils.isEmpty(newPassword)) {
      return Completable.error(PasswordRecoveryErrors.emptyPasswordError(context));
    }
    if (!newPassword.equals(repeatedPassword)) {
      return Completable.error(PasswordRecoveryErrors.mismatchPasswordError(context));
    }
    return authRepository.resetPassword(token, newPassword);
  }

  private static boolean isStrongPassword(String password) {
    boolean hasLetter = false;
    boolean hasDigit = false;
    for (char c : password.toCharArray()) {
      hasLetter |= Character.isLetter(c);
      hasDigit |= Character.isDigit(c);
    }
    return password.length() >= MIN_PASSWORD_LENGTH && hasLetter && hasDigit;
  }

  private static boolean isPastDate(String date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    format.setLenient(false);
    try {
      return format.parse(date).before(new Date());
    } catch (ParseException e) {
      return false;
    }
  }
}
