/*
 * Copies the given AccountRepository into the activity's apiService field.
 */
package io.jalrivik.basic.activity.settings;

import app.service.AccountRepository;

public final class ChangePasswordActivityMembersInjector {
  /**
   * Injects a value into {@code ChangePasswordActivity#apiService}
   */
  public static void injectApiService(ChangePasswordActivity instance, AccountRepository apiService) {
    instance.apiService = apiService;
  }
}
