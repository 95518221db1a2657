/*
 * Declares injection methods for the mobile number verification activity and its confirm step,
 * with a nested Factory whose build4 returns the component.
 */
package app.di;

import io.jalrivik.basic.activity.MobileNumberVerificationActivity;
import io.jalrivik.basic.activity.MobileNumberVerificationConfirmActivity;

public interface MobileVerificationComponent {
  void injectMobileVerificationConfirm(MobileNumberVerificationConfirmActivity injectTarget);
  void injectMobileVerification(MobileNumberVerificationActivity injectTarget);

  interface Factory {
    MobileVerificationComponent build4();
  }
}
